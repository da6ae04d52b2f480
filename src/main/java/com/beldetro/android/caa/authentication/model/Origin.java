package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a login or signup comes from: the domain and platform of the app, the TV country code and
 * the macro region.
 */
public class Origin {

    private String domain;

    private String platform;

    private String tvc;

    @SerializedName("macro_region")
    private String macroRegion;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTvc() {
        return tvc;
    }

    public void setTvc(String tvc) {
        this.tvc = tvc;
    }

    public String getMacroRegion() {
        return macroRegion;
    }

    public void setMacroRegion(String macroRegion) {
        this.macroRegion = macroRegion;
    }
}
