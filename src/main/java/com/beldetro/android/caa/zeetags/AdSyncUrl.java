/*
 * Parses a URL string once, at construction, and keeps three of its query parameters: the ad URL,
 * a JSONP callback name and a maximum height, each null when absent.
 */
package com.beldetro.android.caa.zeetags;

import android.net.Uri;

public class AdSyncUrl {

    private String maxHeight;
    private String jsonCallback;
    private String adUrl;

    public AdSyncUrl(String sUrl) {
        Uri uri = Uri.parse(sUrl);
        this.adUrl = uri.getQueryParameter("ad-url");
        this.jsonCallback = uri.getQueryParameter("jsonp-callback");
        this.maxHeight = uri.getQueryParameter("max-height");
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getJsonCallback() {
        return jsonCallback;
    }

    public String getMaxHeight() {
        return maxHeight;
    }
}
