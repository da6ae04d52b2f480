/*
 * Read-only holder for a download's id, title, merchant name and id, locale and a further link;
 * each getter returns its field as stored, null if never set.
 */
package com.beldetro.android.caa.zeetags;

public class ZeetagDownload {

    private String id;
    private String title;
    private String merchant;
    private String merchant_id;
    private String locale;
    private String more_href;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getMerchantId() {
        return merchant_id;
    }

    public String getLocale() {
        return locale;
    }

    public String getMoreHref() {
        return more_href;
    }
}
