/*
 * Groups the upgrade prompts, a per-version flag map, the A/B test entries and a boolean switch
 * into one config section. ConfigResponse hands out one instance per partner.
 */
package com.beldetro.android.caa.config.configservice.model;

import java.util.Map;

public class ConfigCaa {
    private ConfigCaaUpgrades upgrades;
    /**
     * Keys are version codes written as decimal strings. A missing key or a null value counts as
     * false.
     */
    private Map<String, Boolean> whats_new_available;
    private ConfigABTest[] abtests;
    private boolean ua_enabled;

    public ConfigCaaUpgrades getUpgrades() {
        return upgrades;
    }

    public void setUpgrades(ConfigCaaUpgrades upgrades) {
        this.upgrades = upgrades;
    }

    /**
     * Looks up the int code by its decimal text, so 42 checks key "42". A null map, an absent key
     * or a null value all give false.
     */
    public boolean isWhatsNewAvailable(int versionCode) {
        boolean whatsNewAvailable = false;
        boolean isAvailableString = false;

        if (whats_new_available != null) {
            String key = String.valueOf(versionCode);
            Boolean value = whats_new_available.get(key);
            if (value != null) {
                isAvailableString = value;
            }
        }

        if (isAvailableString) {
            whatsNewAvailable = true;
        }

        return whatsNewAvailable;
    }

    /**
     * Same lookup, but the key is used exactly as given, so "042" does not match an entry stored
     * under "42".
     */
    public boolean isWhatsNewAvailable(String versionCode) {
        boolean whatsNewAvailable = false;
        boolean isAvailableString = false;

        if (whats_new_available != null) {
            Boolean value = whats_new_available.get(versionCode);
            if (value != null) {
                isAvailableString = value;
            }
        }

        if (isAvailableString) {
            whatsNewAvailable = true;
        }

        return whatsNewAvailable;
    }

    /**
     * Returns the held array itself, not a copy, and null when it was never set.
     */
    public ConfigABTest[] getABTests() {
        return abtests;
    }

    public boolean isUrbanAirshipEnabled() {
        return ua_enabled;
    }

}
