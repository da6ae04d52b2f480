/*
 * Brand reference, an id and a title, that Gson reads from search JSON and that travels between
 * Android components as a Parcelable. writeToParcel and readFromParcel must keep the same order,
 * id then title, because a parcel stores no field names.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchBrand implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Used only by CREATOR when rebuilding an instance from a parcel.
     */
    private SearchBrand(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
    }

    public static final Creator<SearchBrand> CREATOR = new Creator<SearchBrand>() {
        public SearchBrand createFromParcel(Parcel in) {
            return new SearchBrand(in);
        }

        public SearchBrand[] newArray(int size) {
            return new SearchBrand[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel wrote them.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
    }
}
