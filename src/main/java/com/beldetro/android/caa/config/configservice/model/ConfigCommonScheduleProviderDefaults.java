/*
 * Binds a master provider id and name to a default schedule setup and a list of per-timezone
 * defaults. ConfigSupportedCountrySchedule picks an entry by comparing this id case-insensitively.
 */
package com.beldetro.android.caa.config.configservice.model;

import java.util.List;

public class ConfigCommonScheduleProviderDefaults {
    /**
     * Kept as a string, unlike the long provider ids in ConfigCommonScheduleDefaults.
     */
    private String masterprovider;
    private String masterprovider_name;
    private ConfigCommonScheduleDefaults defaults;
    private List<ConfigCommonScheduleDefaults> defaults_by_timezone;
    
    public String getMasterProvider() {
        return masterprovider;
    }
    
    public String getMasterProviderName() {
        return masterprovider_name;
    }
    
    public ConfigCommonScheduleDefaults getDefaults() {
        return defaults;
    }
    
    public List<ConfigCommonScheduleDefaults> getDefaultsByTimezone() {
    	return defaults_by_timezone;
    }    
}
