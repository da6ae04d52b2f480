/*
 * Builds asset paths for configuration files under config/, choosing file names by environment
 * tier or debug mode from AppPreferences and, for some files, inserting the zone directory. Each
 * getter reads the preferences at call time, so the returned path follows later environment or
 * debug changes. The paths are relative to the assets directory, the form
 * AssetManager.loadProperties expects.
 */
package com.beldetro.android.caa.config;

import com.beldetro.android.caa.AppModule;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalConfigManager {
    private final String mZone;
    private final AppPreferences mAppPreferences;

    @Inject
    public LocalConfigManager(@AppModule.Build_ZONE String zone, AppPreferences appPreferences) {
        mZone = zone;
        mAppPreferences = appPreferences;
    }

    /**
     * For example, with zone "i" and file "config_ua.properties", zone-specific gives
     * "config/i/config_ua.properties", otherwise "config/config_ua.properties".
     */
    private String getConfigPath(String file, boolean isZoneSpecific) {
        if (isZoneSpecific) {
            return String.format("config/%s/%s", mZone, file);
        } 
        return String.format("config/%s", file);
    }

    public String getDefaultCommonConfig() {
        return getConfigPath("config_default_common.json", true);
    }

    public String getUrbanAirshipConfig() {
        return getConfigPath("config_ua.properties", true);
    }

    public String getFacebookConfig() {
        // Any tier other than the three listed falls back to the live file, and a null environment
        // makes the switch throw NullPointerException.
        switch (mAppPreferences.getEnvironment()) {
            case LIVE:
                return getConfigPath("config_fb_live.properties", true);

            case STAGE:
                return getConfigPath("config_fb_stage.properties", true);

            case DEV:
                return getConfigPath("config_fb_dev.properties", true);
            default:
                return getConfigPath("config_fb_live.properties", true);
        }
    }

    public String getTwitterConfig() {
        // Twitter and Xfinity files are shared across zones, and an unmatched tier continues past
        // the switch to the live file.
        switch (mAppPreferences.getEnvironment()) {
            case LIVE:
                return getConfigPath("config_tw_live.properties", false);

            case STAGE:
                return getConfigPath("config_tw_stage.properties", false);

            case DEV:
                return getConfigPath("config_tw_dev.properties", false);
        }

        return getConfigPath("config_tw_live.properties", false);
    }

    public String getXfinityConfig() {
        switch (mAppPreferences.getEnvironment()) {
            case LIVE:
                return getConfigPath("config_xfinity_live.properties", false);

            case STAGE:
                return getConfigPath("config_xfinity_stage.properties", false);

            case DEV:
                return getConfigPath("config_xfinity_dev.properties", false);
        }

        return getConfigPath("config_xfinity_live.properties", false);
    }

    public String getGaConfig() {
        // Debug mode picks the debug file, so true gives "config/config_ga_debug.properties";
        // Swrve and Flurry follow the same rule.
        return getConfigPath(mAppPreferences.isDebugMode() ? "config_ga_debug.properties" : "config_ga_release.properties", false);
    }

    public String getSwrveConfig() {
        return getConfigPath(mAppPreferences.isDebugMode() ? "config_swrve_debug.properties" : "config_swrve_release.properties", false);
    }

    public String getFlurryConfig() {
        return getConfigPath(mAppPreferences.isDebugMode() ? "config_flurry_debug.properties" : "config_flurry_release.properties", false);
    }

    public String getHockeyConfig() {
        return getConfigPath("config_hockey_live.properties", true);
    }

    public String getGoogleConfig() {
        return getConfigPath("config_google_api.properties", true);
    }

    public String getUserVoiceConfig() {
        return getConfigPath("uservoice.properties", true);
    }

    public String getDebugUserConfig() {
        return getConfigPath("config_debug_user.properties", false);
    }
}
