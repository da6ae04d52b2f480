package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The feed (an entity's feed or a TV room) a piece of content was posted in, as the content's meta
 * names it.
 */
public class ParentFeed implements Parcelable {

    @SerializedName("id")
    private String mId;

    public ParentFeed() {
    }

    public ParentFeed(Parcel in) {
        mId = in.readString();
    }

    public String getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    public static final Parcelable.Creator<ParentFeed> CREATOR = new Parcelable.Creator<ParentFeed>() {
        public ParentFeed createFromParcel(Parcel in) {
            return new ParentFeed(in);
        }

        public ParentFeed[] newArray(int size) {
            return new ParentFeed[size];
        }
    };
}
