/*
 * Remote-control flags for a country. General support is fixed at true, and the second flag comes
 * from the single field.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigSupportedCountryRemoteControl {
    private boolean xfinity;

    public boolean isRemoteControlSupported() {
        return true;// always supported, regardless of config
    }

    /**
     * False unless the field was set, since a boolean defaults to false.
     */
    public boolean isXfinityRemoteControlSupported() {
        return xfinity;
    }
}
