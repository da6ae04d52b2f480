/*
 * Parcelable pair of counts, the following count and the followed-by count. writeToParcel and
 * readFromParcel use the same field order, following then followedBy, and must stay in step.
 * CREATOR rebuilds instances through the protected Parcel constructor. Only the followers count
 * has a setter, so following stays 0 unless it is read from a parcel.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserNetworkCounts implements Parcelable {
    private int following;

    private int followedBy;

    public UserNetworkCounts() {
        super();
    }

    protected UserNetworkCounts(Parcel in) {
        readFromParcel(in);
    }

    public int getFollowingCount() {
        return following;
    }

    public int getFollowersCount() {
        return followedBy;
    }

    public void setFollowersCount(int followersCount) {
        this.followedBy = followersCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(following);
        dest.writeInt(followedBy);
    }

    private void readFromParcel(Parcel in) {
        following = in.readInt();
        followedBy = in.readInt();
    }

    public static final Parcelable.Creator<UserNetworkCounts> CREATOR = new Parcelable.Creator<UserNetworkCounts>() {
        public UserNetworkCounts createFromParcel(Parcel in) {
            return new UserNetworkCounts(in);
        }

        public UserNetworkCounts[] newArray(int size) {
            return new UserNetworkCounts[size];
        }
    };
}
