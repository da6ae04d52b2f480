/*
 * Holds a country's list of allowed app names and an account to follow. Both are returned as
 * stored and stay null until set.
 */
package com.beldetro.android.caa.config.configservice.model;

import java.util.List;

public class ConfigSupportedCountryTwitter {

    private List<String> apps;

    private String follow_user;

    public List<String> getWhitelistedTwitterApps() {
        return apps;
    }

    public String getTwitterFollowUser() {
        return follow_user;
    }

}
