/*
 * Reads a visibility flag, width and height from the query string of a URL containing "show-hide";
 * parseUrl fills the fields and the getters return the last values set.
 */
package com.beldetro.android.caa.zeetags;

import android.net.Uri;

public class AdsShowHideParams {

    private boolean visible;
    private int width;
    private int height;

    /**
     * Returns true only if every value parsed; a missing or non-numeric width or height makes
     * parseInt throw, leaving ok false while earlier fields keep their new values.
     */
    public boolean parseUrl(final String sUrl) {
        boolean ok = false;
        if (sUrl.contains("show-hide")) {
            Uri uri = Uri.parse(sUrl);
            try {
                visible = Boolean.parseBoolean(uri.getQueryParameter("visible"));
                width = Integer.parseInt(uri.getQueryParameter("width"));
                height = Integer.parseInt(uri.getQueryParameter("height"));
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
