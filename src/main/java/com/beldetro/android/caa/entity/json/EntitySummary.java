/*
 * Compact entity entry used in lists: Gson builds it from JSON, newInstance builds it from a
 * search result, and it can be written to and rebuilt from a Parcel. As a BmyListItem it supplies
 * a title and an image, and its subtitle is always null.
 */
package com.beldetro.android.caa.entity.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.ui.shared.lists.BmyListItem;

import search.SearchResult;

public class EntitySummary implements Parcelable, BmyListItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("type")
    private String mType;

    public String getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Private so that instances come only from Gson, newInstance or the Parcel creator.
     */
    private EntitySummary() {
    }

    /**
     * Copies the brand id, image and title from the search result; mType is not set and stays
     * null.
     */
    public static EntitySummary newInstance(SearchResult result){
        EntitySummary brand = new EntitySummary();

        brand.mId = result.getBrandId();
        brand.mImageUrl = result.getImageUrl();
        brand.mTitle = result.getTitle();

        return brand;
    }

    private EntitySummary(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<EntitySummary> CREATOR = new Parcelable.Creator<EntitySummary>() {
        public EntitySummary createFromParcel(Parcel in) {
            return new EntitySummary(in);
        }

        public EntitySummary[] newArray(int size) {
            return new EntitySummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, image, title and type must match readFromParcel exactly, since
        // Parcel values carry no names.
        dest.writeString(mId);
        dest.writeString(mImageUrl);
        dest.writeString(mTitle);
        dest.writeString(mType);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mImageUrl = in.readString();
        mTitle = in.readString();
        mType = in.readString();
    }


}
