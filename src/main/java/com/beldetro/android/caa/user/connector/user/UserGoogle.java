/*
 * Holds the id, name, picture and token-expired flag of a linked Google account. It can be built
 * from code or parcelled across components. The flag is kept as the string "0" or "1", and
 * isTokenExpired reads it.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Google account linked to a user, as the connector gives it.
 */
public class UserGoogle implements Parcelable {


    /**
     * Rebuilds a UserGoogle by reading the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<UserGoogle> CREATOR = new Parcelable.Creator<UserGoogle>() {
        @Override
        public UserGoogle createFromParcel(Parcel in) {
            return new UserGoogle(in);
        }

        @Override
        public UserGoogle[] newArray(int size) {
            return new UserGoogle[size];
        }
    };
    private String id;
    private String name;
    private String profile_pic;
    /**
     * "1" when the server holds no valid token for this account any more.
     */
    private String access_token_expired = "0";

    public UserGoogle() {
    }

    protected UserGoogle(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The token flag keeps its default of "0", so an account built this way is not expired.
     */
    public UserGoogle(String id, String name, String profilePic) {
        this.id = id;
        this.name = name;
        this.profile_pic = profilePic;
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

    public boolean isTokenExpired() {
        boolean expired = false;
        // "1" gives true and "0" gives false. A null or non-numeric value throws
        // NumberFormatException, which is caught, so the result is false.
        try {
            expired = Integer.parseInt(access_token_expired) == 1;
        }
        catch (Exception e) {
            // no action
        }
        return expired;
    }

    public void setTokenExpired(boolean expired) {
        access_token_expired = expired ? "1" : "0";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly. If one changes without the other,
        // every later field is read into the wrong place.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(profile_pic);
        dest.writeString(access_token_expired);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.profile_pic = in.readString();
        // This can read null if the writer wrote null, and isTokenExpired then returns false.
        this.access_token_expired = in.readString();
    }

}
