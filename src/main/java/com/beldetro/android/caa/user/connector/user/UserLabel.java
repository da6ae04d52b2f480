/*
 * Holds a label's text and color string; Gson fills them from the label_text and color keys, and
 * parceling carries the text and then the color.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserLabel implements Parcelable {

    public static final Parcelable.Creator<UserLabel> CREATOR = new Parcelable.Creator<UserLabel>() {
        @Override
        public UserLabel createFromParcel(Parcel in) {
            return new UserLabel(in);
        }

        @Override
        public UserLabel[] newArray(int size) {
            return new UserLabel[size];
        }
    };
    @SerializedName("label_text")
    private String mText;
    @SerializedName("color")
    private String mColor;

    /**
     * This package-private constructor is the only one, so code outside the package gets instances
     * from CREATOR or Gson rather than building them.
     */
    UserLabel(Parcel in) {
        readFromParcel(in);
    }

    public String getText() {
        return mText;
    }

    /**
     * Returned as the raw string from the source; no color parsing happens here.
     */
    public String getColor() {
        return mColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mColor);
    }

    private void readFromParcel(Parcel in) {
        mText = in.readString();
        mColor = in.readString();
    }
}
