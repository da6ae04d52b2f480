/*
 * Describes a lightbox: its id, title, target URL, content size strings and display options. The
 * URL can be replaced by setUrl and extended once by addOpenBoxParams, and getOpenboxType falls
 * back to UNMANAGED when no type was given.
 */
package com.beldetro.android.caa.zeetags;

import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.utils.Logger;

public class ZeetagLightbox {
    private static final String TAG = ZeetagLightbox.class.getSimpleName();

    private String id;
    private String title;
    private String url;
    private String content_width;
    private String content_height;
    private String mobile_orientation;
    private String mobile_full_screen;
    private Openbox.OpenboxType openbox;
    private boolean hasOpenBoxParams;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContentWidth() {
        return content_width;
    }

    public String getContentHeight() {
        return content_height;
    }

    public boolean isMobileFullScreen() {
        // Only the exact lowercase string "true" counts; "TRUE" or null give false.
        return "true".equals(mobile_full_screen);
    }

    public Openbox.OpenboxType getOpenboxType() {
        return openbox == null ? Openbox.OpenboxType.UNMANAGED : openbox;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Appends params with "?" or "&" depending on whether the URL already has a query, e.g. "a/b"
     * becomes "a/b?x=1" and "a/b?y=2" becomes "a/b?y=2&x=1". Later calls only log a warning, even
     * if the URL was null the first time.
     */
    public void addOpenBoxParams(String params) {
        if (!hasOpenBoxParams) {
            hasOpenBoxParams = true;
            if (this.url != null) {
                if (this.url.indexOf('?') == -1) {
                    this.url += "?";
                } else {
                    this.url += "&";
                }
                this.url += params;
            }
        } else {
            Logger.w(TAG, "Attempt to overwrite Openbox params");
        }
    }

}
