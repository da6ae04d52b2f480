/*
 * Holds the id, name, screen name, picture, description and token-expired flag of a linked Twitter
 * account. It can be built from code or parcelled across components. The flag is kept as the
 * string "0" or "1", and isTokenExpired turns it into a boolean. Parcelling writes and reads the
 * six strings in one fixed order.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Twitter account linked to a user, as the connector gives it.
 */
public class UserTwitter implements Parcelable {


    /**
     * Rebuilds a UserTwitter through the protected constructor, which reads the fields in writing
     * order.
     */
    public static final Parcelable.Creator<UserTwitter> CREATOR = new Parcelable.Creator<UserTwitter>() {
        @Override
        public UserTwitter createFromParcel(Parcel in) {
            return new UserTwitter(in);
        }

        @Override
        public UserTwitter[] newArray(int size) {
            return new UserTwitter[size];
        }
    };
    private String id;
    private String name;
    private String screen_name;
    private String profile_pic;
    private String description;
    /**
     * "1" when the server holds no valid token for this account any more.
     */
    private String access_token_expired = "0";

    public UserTwitter() {
    }

    protected UserTwitter(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The description stays null and the token flag stays "0" for accounts built here.
     */
    public UserTwitter(String id, String name, String screenName, String profilePic) {
        this.id = id;
        this.name = name;
        this.screen_name = screenName;
        this.profile_pic = profilePic;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screen_name;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    /**
     * Null unless the object came from a parcel or the connector filled it in.
     */
    public String getDescription() {
        return description;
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
        // Parcel.writeString accepts null, so a missing description is written and read back as
        // null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(screen_name);
        dest.writeString(profile_pic);
        // The description sits between the picture and the flag. readFromParcel must keep this
        // same order, or the flag would be read from the wrong slot.
        dest.writeString(description);
        dest.writeString(access_token_expired);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.screen_name = in.readString();
        this.profile_pic = in.readString();
        this.description = in.readString();
        // A null read here makes isTokenExpired return false.
        this.access_token_expired = in.readString();
    }

}
