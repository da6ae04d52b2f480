/*
 * Link entry parsed by Gson from an entity's "links" array, exposing URL, title, type, href and
 * id, and able to travel in a Parcel through the AbstractLink contract.
 */
package com.beldetro.android.caa.entity.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BrandLink extends AbstractLink {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private BrandLinkType mType;

    @SerializedName("href")
    private String mHref;

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }

    public String getHref() {
        return mHref;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public BrandLinkType getType() {
        return mType;
    }

    /**
     * Used only by CREATOR; other instances come from Gson, which sets the fields directly.
     */
    private BrandLink(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<BrandLink> CREATOR = new Parcelable.Creator<BrandLink>() {
        public BrandLink createFromParcel(Parcel in) {
            return new BrandLink(in);
        }

        public BrandLink[] newArray(int size) {
            return new BrandLink[size];
        }
    };

    /**
     * Reads the four strings in exactly the order writeToParcel writes them (url, title, href,
     * id); changing one side without the other would shift every value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        mHref = in.readString();
        mId = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mHref);
        dest.writeString(mId);
    }
}
