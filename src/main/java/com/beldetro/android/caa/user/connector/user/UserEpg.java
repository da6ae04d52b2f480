/*
 * Holds a provider, a region and a country as strings and returns them as ints, falling back to a
 * default when a value is null or not a number. Parceling writes and reads the three strings in
 * the same order.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEpg implements Parcelable {


    public static final Parcelable.Creator<UserEpg> CREATOR = new Parcelable.Creator<UserEpg>() {
        @Override
        public UserEpg createFromParcel(Parcel in) {
            return new UserEpg(in);
        }

        @Override
        public UserEpg[] newArray(int size) {
            return new UserEpg[size];
        }
    };

    private String provider;
    private String region;
    private String country;

    public UserEpg() {
    }

    public UserEpg(String provider, String region, String country) {
        this.provider = provider;
        this.region = region;
        this.country = country;
    }

    protected UserEpg(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns 3 when provider is null or fails Integer.parseInt; for example "12" gives 12 and
     * "abc" gives 3.
     */
    public int getProvider() {
        int p = 3;
        try {
            p = Integer.parseInt(provider);
        }
        catch (Exception e) {
            // no action
        }
        return p;
    }

    /**
     * Defaults to 1 when region is null or cannot be parsed; getCountry follows the same rule for
     * country.
     */
    public int getRegion() {
        int r = 1;
        try {
            r = Integer.parseInt(region);
        }
        catch (Exception e) {
            // no action
        }
        return r;
    }
    
    public int getCountry() {
        int c = 1;
        try {
            c = Integer.parseInt(country);
        }
        catch (Exception e) {
            // no action
        }
        return c;
    }

    /**
     * Stores the long as text, but getProvider parses an int, so a value beyond the int range,
     * such as 5000000000, reads back as the default 3.
     */
    public void setProvider(long provider) {
        this.provider = Long.toString(provider);
    }

    public void setRegion(long region) {
        this.region = Long.toString(region);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(region);
        dest.writeString(country);
    }

    private void readFromParcel(Parcel in) {
        provider = in.readString();
        region = in.readString();
        country = in.readString();
    }

}
