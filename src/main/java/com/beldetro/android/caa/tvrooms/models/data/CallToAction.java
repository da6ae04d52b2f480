/*
 * Holds a call-to-action's display copy and its URI, filled by Gson from the JSON keys "copy" and
 * "uri" and passed between components as a Parcelable. The Parcel constructor reads the two
 * strings in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CallToAction extends Object implements Parcelable {

    @SerializedName("copy")
    private String mCopy;

    @SerializedName("uri")
    private String mUri;

    public CallToAction(Parcel in) {
        mCopy = in.readString();
        mUri = in.readString();
    }

    public String getCopy() {
        return mCopy;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCopy);
        dest.writeString(mUri);
    }

    /**
     * Android rebuilds instances through this creator, which hands the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CallToAction> CREATOR
            = new Parcelable.Creator<CallToAction>() {
        public CallToAction createFromParcel(Parcel in) {
            return new CallToAction(in);
        }

        public CallToAction[] newArray(int size) {
            return new CallToAction[size];
        }
    };
}
