/*
 * Holds the read-only text of one upgrade prompt: a maximum version, a message and a URL. All
 * three are plain strings with no parsing or checks.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigCaaMessage {

    private String max_version;
    private String message;
    private String URL;

    public String getMaximumVersion() {
        return max_version;
    }

    public String getMessage() {
        return message;
    }

    public String getURL() {
        return URL;
    }
}
