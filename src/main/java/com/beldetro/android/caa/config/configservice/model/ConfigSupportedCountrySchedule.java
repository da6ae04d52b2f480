/*
 * Schedule settings for one country: two lookup flags, a default setup, per-timezone defaults and
 * per-master-provider entries. Both ForMasterprovider lookups scan the master-provider list in
 * order and return data from the first entry whose id matches case-insensitively, so later
 * duplicates are ignored. The setters replace either list by reference.
 */
package com.beldetro.android.caa.config.configservice.model;

import java.util.List;

public class ConfigSupportedCountrySchedule {
    private boolean find_provider_by_zip_code;
    private boolean filter_by_region;
    private ConfigCommonScheduleDefaults defaults;
    private List<ConfigCommonScheduleDefaults> defaults_by_timezone;
    private List<ConfigCommonScheduleProviderDefaults> defaults_by_masterprovider;

    public ConfigCommonScheduleDefaults getDefaults() {
        return defaults;
    }

    public boolean isFilterByRegion() {
        return filter_by_region;
    }

    public boolean isFindProviderByZipCode() {
        return find_provider_by_zip_code;
    }

    public List<ConfigCommonScheduleDefaults> getDefaultsByTimezone() {
        return defaults_by_timezone;
    }

    public void setDefaults_by_timezone(List<ConfigCommonScheduleDefaults> defaultsByTimezone) {
        this.defaults_by_timezone = defaultsByTimezone;
    }

    public List<ConfigCommonScheduleProviderDefaults> getDefaultsByMasterProvider() {
        return defaults_by_masterprovider;
    }

    public void setDefaults_by_masterprovider(List<ConfigCommonScheduleProviderDefaults> defaultsByMasterprovider) {
        this.defaults_by_masterprovider = defaultsByMasterprovider;
    }

    /**
     * Matches case-insensitively, so "ABC" matches an entry with "abc". Entries with a null id are
     * skipped. A null list, a null argument or no match returns null, and a matched entry without
     * defaults also returns null.
     */
    public ConfigCommonScheduleDefaults getDefaultsForMasterprovider(String masterprovider) {
        if (defaults_by_masterprovider != null) {
            for (ConfigCommonScheduleProviderDefaults providerDefaults : defaults_by_masterprovider) {
                if (providerDefaults.getMasterProvider() != null
                    && providerDefaults.getMasterProvider().equalsIgnoreCase(masterprovider)) {
                    return providerDefaults.getDefaults();
                }
            }
        }
        return null;
    }

    /**
     * Uses the same matching as getDefaultsForMasterprovider but returns the first matching
     * entry's per-timezone list.
     */
    public List<ConfigCommonScheduleDefaults> getDefaultsByTimezoneForMasterprovider(
        String masterprovider) {
        if (defaults_by_masterprovider != null) {
            for (ConfigCommonScheduleProviderDefaults providerDefaults : defaults_by_masterprovider) {
                if (providerDefaults.getMasterProvider() != null
                    && providerDefaults.getMasterProvider().equalsIgnoreCase(masterprovider)) {
                    return providerDefaults.getDefaultsByTimezone();
                }
            }
        }
        return null;
    }
}
