/*
 * Parcelable holder of an id, a name, a screen name and a profile picture URL. writeToParcel and
 * readFromParcel move the four strings in the same order, so adding a field means changing both in
 * step.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEmail implements Parcelable {


    public static final Parcelable.Creator<UserEmail> CREATOR = new Parcelable.Creator<UserEmail>() {
        @Override
        public UserEmail createFromParcel(Parcel in) {
            return new UserEmail(in);
        }

        @Override
        public UserEmail[] newArray(int size) {
            return new UserEmail[size];
        }
    };
    private String id;
    private String name;
    private String screen_name;
    private String profile_pic;

    protected UserEmail(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves all four fields null, and no setter exists, so the getters return null unless the
     * fields are filled from outside.
     */
    public UserEmail() {

    }

    public UserEmail(String userId, String name, String screenName, String profilePic) {
        this.id = userId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(screen_name);
        dest.writeString(profile_pic);
    }

    /**
     * Reads the id, name, screen name and picture in write order; a mismatch would shift every
     * value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        screen_name = in.readString();
        profile_pic = in.readString();
    }

}
