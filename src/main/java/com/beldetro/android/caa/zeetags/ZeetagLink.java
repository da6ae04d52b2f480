package com.beldetro.android.caa.zeetags;

/**
 * The page a zeetag opens when it has neither a topic nor a lightbox to show.
 */
public class ZeetagLink {

    private String url;

    public String getUrl() {
        return url;
    }
}
