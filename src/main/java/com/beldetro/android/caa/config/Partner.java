package com.beldetro.android.caa.config;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;

import java.util.Locale;

/**
 * Holds a Partner type. Partners, in this case, are groups of users that will use a particular version of our app.
 */
public enum Partner {
    BELDETRO("", "goog", "caa", R.string.updatereminder_google_play, "market://details?id={package}"),
    AMAZON("AZ", "amzn", "caa-amazon", R.string.updatereminder_amazon_app_store, "http://www.amazon.com/gp/mas/dl/android?p={package}"),
    SAMSUNG("S", "smsg", "caa-samsung", R.string.updatereminder_samsung_app_store, "samsungapps://ProductDetail/{package}"),

    ;

    public final String versionCode;
    public final String appStoreCode;
    public final String downloadsView;
    public final int storeNameResource;
    public final String storeTemplate;

    // A helper for finding the partner for a given name, ignoring case
    public static Partner parse(String code) {
        String caseInsensitiveCode = code.toUpperCase(Locale.getDefault());
        for (Partner flavour : values()) {
            if (flavour.name().equals(caseInsensitiveCode)) {
                return flavour;
            }
        }
        return BELDETRO;
    }

    Partner(String versionCode, String appStoreCode, String downsloadsView, int storeNameResource, String storeTemplate) {
        this.versionCode = versionCode;
        this.appStoreCode = appStoreCode;
        this.downloadsView = downsloadsView;
        this.storeNameResource = storeNameResource;
        this.storeTemplate = storeTemplate;
    }
    public String getStoreName() {
        return BeldetroApplication.getInstance().getString(this.storeNameResource);
    }
    public String getStoreUrl(String defaultPackageName) {
        // Only BELDETRO uses the given URL; other partners always use their own store template
        String resourceUrl = storeTemplate;
        if ((this==Partner.BELDETRO) && (defaultPackageName!=null)) {
            resourceUrl = defaultPackageName;
        }
        resourceUrl = resourceUrl.replaceAll("\\{package\\}", BeldetroApplication.getInstance().getPackageName());
        resourceUrl = resourceUrl.replaceAll("\\{lang\\}", Locale.getDefault().getLanguage());
        return resourceUrl;
    }
}
