/*
 * Describes a default schedule setup keyed either by zip code or by region, each with a provider
 * id and name, plus an optional timezone. Equality and hashing cover provider, provider name,
 * region, region name and zip code, but not timezone. So two entries that differ only in timezone
 * compare equal and hash alike, and a list or set of these treats them as duplicates.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigCommonScheduleDefaults {
    private String zip_code;
    private long provider;
    private String provider_name;
    // might or might not be included, defaults to -1
    private long region = -1;
    // might or might not be included, defaults to null
    private String region_name;
    // might or might not be included, defaults to null
    private String timezone;

    /**
     * Leaves provider at 0, region at its -1 default and every string null.
     */
    public ConfigCommonScheduleDefaults() {
    }
    
    /**
     * Zip-based form: region keeps -1, and region_name and timezone stay null.
     */
    public ConfigCommonScheduleDefaults(String zip_code, long provider, String provider_name) {
    	this.zip_code = zip_code;
        this.provider = provider;
        this.provider_name = provider_name;
	}
    
    /**
     * Region-based form: zip_code and timezone stay null.
     */
    public ConfigCommonScheduleDefaults(long region, String region_name, long provider, String provider_name) {
    	this.region = region;
        this.region_name = region_name;
        this.provider = provider;
        this.provider_name = provider_name;
	}
    
    public String getZipCode() {
        return zip_code;
    }
    
    public long getProvider() {
        return provider;
    }
    
    public String getProviderName() {
        return provider_name;
    }
    
    public long getRegion() {
        return region;
    }
    
    public String getRegionName() {
        return region_name;
    }
    
    public String getTimezone() {
        return timezone;
    }
    
    /**
     * Must use the same fields as equals, so a field added to one belongs in the other too.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit provider into an int by XORing its high and low halves. Region gets the
        // same treatment below, so the -1 default hashes like any other value.
        result = prime * result + (int) (provider ^ (provider >>> 32));
        result = prime * result
                + ((provider_name == null) ? 0 : provider_name.hashCode());
        result = prime * result + (int) (region ^ (region >>> 32));
        result = prime * result
                + ((region_name == null) ? 0 : region_name.hashCode());
        result = prime * result
                + ((zip_code == null) ? 0 : zip_code.hashCode());
        return result;
    }
    
    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a base instance.
     * Each string field is compared null-safely, and two nulls count as a match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConfigCommonScheduleDefaults other = (ConfigCommonScheduleDefaults) obj;
        if (provider != other.provider)
            return false;
        if (provider_name == null) {
            if (other.provider_name != null)
                return false;
        } else if (!provider_name.equals(other.provider_name))
            return false;
        if (region != other.region)
            return false;
        if (region_name == null) {
            if (other.region_name != null)
                return false;
        } else if (!region_name.equals(other.region_name))
            return false;
        if (zip_code == null) {
            if (other.zip_code != null)
                return false;
        } else if (!zip_code.equals(other.zip_code))
            return false;
        return true;
    }  
}
