/*
 * Holds one country's settings, each deserialized through the Gson context in
 * ConfigSupportedCountries. It covers naming, release and family-mode flags, and optional
 * sub-sections that stay null when unset.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigSupportedCountry {

    private String tvc;
    private String name;
    private boolean released;
    private boolean family_mode;
    private ConfigSupportedCountryFacebook facebook;
    private ConfigSupportedCountryTwitter twitter;
    private ConfigSupportedCountrySchedule schedule;
    private ConfigSupportedCountryRemoteControl remote_control;
    /**
     * Boxed so an unset value stays null, which isSearchServiceEnabled reads as enabled. The
     * primitive flags above default to false instead.
     */
    private Boolean search_service;

    public String getCountryTVC() {
        return tvc;
    }

    public ConfigSupportedCountryFacebook getFacebook() {
        return facebook;
    }

    public boolean isFamilyMode() {
        return family_mode;
    }

    public String getName() {
        return name;
    }

    public boolean isReleased() {
        return released;
    }

    public ConfigSupportedCountryRemoteControl getRemoteControl() {
        return remote_control;
    }

    public ConfigSupportedCountrySchedule getSchedule() {
        return schedule;
    }

    public ConfigSupportedCountryTwitter getTwitter() {
        return twitter;
    }

    public boolean isSearchServiceEnabled() {
        // Only an explicit false turns search off, and null counts as true.
        return search_service == null ? true : search_service.booleanValue();
    }

}
