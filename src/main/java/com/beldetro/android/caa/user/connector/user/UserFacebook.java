/*
 * Parcelable holder of a Facebook id, name and picture URL, plus a token-expired flag kept as the
 * string "0" or "1". isTokenExpired parses that string on each read, and parceling carries all
 * four strings in one fixed order.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFacebook implements Parcelable {


    public static final Parcelable.Creator<UserFacebook> CREATOR = new Parcelable.Creator<UserFacebook>() {
        @Override
        public UserFacebook createFromParcel(Parcel in) {
            return new UserFacebook(in);
        }

        @Override
        public UserFacebook[] newArray(int size) {
            return new UserFacebook[size];
        }
    };
    private String id;
    private String name;
    private String profile_pic;
    /**
     * Starts as "0", so a freshly built object reports a valid token; reading from a parcel
     * overwrites it, possibly with null.
     */
    private String access_token_expired = "0";

    public UserFacebook() {
    }

    protected UserFacebook(Parcel in) {
        readFromParcel(in);
    }

    public UserFacebook(String id, String name, String profile_pic) {
        this.id = id;
        this.name = name;
        this.profile_pic = profile_pic;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    /**
     * True only when the string parses to 1, so "1" and "01" give true, while "0", "true", null or
     * any non-number give false.
     */
    public boolean isTokenExpired() {
        boolean expired = false;
        try {
            expired = Integer.parseInt(access_token_expired) == 1;
        }
        catch (Exception e) {
            // no action
        }
        return expired;
    }

    /**
     * Writes "1" or "0", the two values isTokenExpired reads back as true and false.
     */
    public void setTokenExpired(boolean expired) {
        access_token_expired = expired ? "1" : "0";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(profile_pic);
        dest.writeString(access_token_expired);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.profile_pic = in.readString();
        this.access_token_expired = in.readString();
    }

}
