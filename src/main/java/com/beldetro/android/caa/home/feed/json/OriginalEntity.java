/*
 * Id and type pair that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. The parcel holds two strings, id first and then type.
 */
package com.beldetro.android.caa.home.feed.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OriginalEntity implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private String mType;

    public OriginalEntity(){}

    /**
     * Reads in the same order that writeToParcel writes; swapping either side would exchange id
     * and type.
     */
    public OriginalEntity(Parcel in) {
        mId = in.readString();
        mType = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
    }

    /**
     * The Parcelable contract requires this static CREATOR field, which Android uses to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<OriginalEntity> CREATOR = new Parcelable.Creator<OriginalEntity>() {
        public OriginalEntity createFromParcel(Parcel in) {
            return new OriginalEntity(in);
        }

        public OriginalEntity[] newArray(int size) {
            return new OriginalEntity[size];
        }
    };
}
