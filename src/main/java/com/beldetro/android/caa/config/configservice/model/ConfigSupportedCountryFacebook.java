/*
 * Holds one country's fan page string, returned as stored.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigSupportedCountryFacebook {
    private String fan_page;

    public String getFanPage() {
        return fan_page;
    }
}
