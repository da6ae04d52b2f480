/*
 * Holds banner and interstitial ad URLs and passes them through a Parcel by flattening each Ad to
 * its URL string. A missing Ad and an Ad with a null URL are both written as null and both come
 * back as no Ad, so the getters return null either way.
 */
package com.beldetro.android.caa.showtime.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorshipConfig implements Parcelable {

    private Ad banner;
    private Ad interstitial;

    /**
     * Leaves both ads null, so both URL getters return null.
     */
    public SponsorshipConfig() {
    }

    /**
     * Reads banner then interstitial, the order writeToParcel writes them.
     */
    public SponsorshipConfig(Parcel in) {
        String banner = in.readString();
        if (banner != null) {
            this.banner = new Ad();
            this.banner.url = banner;
        }
        String interstitial = in.readString();
        if (interstitial != null) {
            this.interstitial = new Ad();
            this.interstitial.url = interstitial;
        }
    }

    public static final Parcelable.Creator<SponsorshipConfig> CREATOR
            = new Parcelable.Creator<SponsorshipConfig>() {
        public SponsorshipConfig createFromParcel(Parcel in) {
            return new SponsorshipConfig(in);
        }

        public SponsorshipConfig[] newArray(int size) {
            return new SponsorshipConfig[size];
        }
    };

    public String getBannerAdUrl() {
        return (banner == null) ? null : banner.url;
    }

    public String getIntersitialAdUrl() {
        return (interstitial == null) ? null : interstitial.url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getBannerAdUrl());
        dest.writeString(getIntersitialAdUrl());
    }

    /**
     * Wraps a single URL; other code reaches it only through the URL getters.
     */
    public static class Ad {
        private String url;
    }

}
