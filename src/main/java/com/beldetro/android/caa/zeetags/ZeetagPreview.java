/*
 * Holds a preview's type and URL with getters only.
 */
package com.beldetro.android.caa.zeetags;

public class ZeetagPreview {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
