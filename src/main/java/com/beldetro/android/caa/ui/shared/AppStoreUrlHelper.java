/*
 * Picks the store link and store display name for the partner the build targets, reading
 * BuildConfig.PARTNER on every call; the context supplies the package name and the string
 * resources.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.Partner;

public class AppStoreUrlHelper {
    private Context context;

    private static final String AMAZON_APP_STORE_INTENT_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    private static final String SAMSUNG_APP_STORE_INTENT_URL = "samsungapps://ProductDetail/";

    public AppStoreUrlHelper(Context context) {
        this.context = context;
    }

    /**
     * BELDETRO returns the address unchanged; AMAZON and SAMSUNG replace it with their constant
     * prefix followed by the app's package name; any other partner keeps the passed address.
     */
    public String getUriString(String googlePlayIntentAddress) {
        Partner partner = BuildConfig.PARTNER;
        if (partner != Partner.BELDETRO) {
            String packageName = context.getPackageName();
            String partnerUrl = googlePlayIntentAddress;
            if (partner == Partner.AMAZON)
                partnerUrl = AMAZON_APP_STORE_INTENT_URL + packageName;

            if (partner == Partner.SAMSUNG)
                partnerUrl = SAMSUNG_APP_STORE_INTENT_URL + packageName;

            googlePlayIntentAddress = partnerUrl;
        }
        return googlePlayIntentAddress;
    }


    /**
     * BELDETRO maps to the Google Play string. Any partner not listed falls back to the
     * unknown-store string.
     */
    public String getTheStoreName() {
        Partner partner = BuildConfig.PARTNER;
        // Each call reads the string from resources, so the name follows the current locale.
        return (partner == Partner.BELDETRO ? context.getResources().getString(R.string.updatereminder_google_play)
                : partner == Partner.AMAZON ? context.getResources().getString(R.string.updatereminder_amazon_app_store)
                : partner == Partner.SAMSUNG ? context.getResources().getString(R.string.updatereminder_samsung_app_store)
                : context.getResources().getString(R.string.updatereminder_unknown_app_store));
    }

}
