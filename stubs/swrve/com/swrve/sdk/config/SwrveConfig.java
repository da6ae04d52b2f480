// Stand-in for the Swrve SDK (not served): only the members the app calls.
package com.swrve.sdk.config;

public class SwrveConfig {

    private String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
