/*
 * One search hit. Gson reads it from JSON, and it is passed between components as a Parcelable. It
 * also acts as an Entity and a UserLabelHost. Its brand and feed ids come from
 * SearchResultsHelper, and its image URL is the image field. The parent section is not written to
 * the parcel, so after unparcelling it is null until setParentSection is called. writeToParcel and
 * readFromParcel must keep the same twelve fields in the same order, because the parcel holds
 * values only and any mismatch shifts every later read.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.entity.ui.Entity;
import com.beldetro.android.caa.user.connector.user.UserLabel;
import com.beldetro.android.caa.user.connector.user.UserLabelHost;

import java.util.ArrayList;

public class SearchResult implements Parcelable, Entity, UserLabelHost {

    public static final String SEARCH_ENTITY_JSON_NAME = "entity";

    /**
     * Each constant's JSON value and its toString are the same code, so a TVC can be written
     * straight into the tvc URL parameter; for example UK prints uk.
     */
    public enum TVC {
        @SerializedName("us")
        US("us"),
        @SerializedName("uk")
        UK("uk"),
        @SerializedName("au")
        AU("au");

        private final String mTVC;

        private TVC(String tvc) {
            mTVC = tvc;
        }

        @Override
        public String toString() {
            return mTVC;
        }
    }

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image")
    private String mImage;

    /**
     * If the JSON has no followers field, this stays at the int default of 0.
     */
    @SerializedName("followers")
    private int mFollowersCount;

    @SerializedName("tvc")
    private TVC mTVC;

    @SerializedName(SEARCH_ENTITY_JSON_NAME)
    private SearchEntity mEntity;

    @SerializedName("brands")
    private ArrayList<SearchBrand> mBrands;

    @SerializedName("tags")
    private ArrayList<String> mTags;

    @SerializedName("display_type")
    private String mDisplayType;

    @SerializedName("label_id")
    private String mLabelId;

    @SerializedName("label")
    private UserLabel mLabel;

    /**
     * This field is not in the parcel, so it has to be set again after unparcelling.
     */
    private SearchSection mParentSection;

    private SearchResult(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public TVC getTVC() {
        return mTVC;
    }

    public SearchEntity getEntity() {
        return mEntity;
    }

    public ArrayList<SearchBrand> getBrands() {
        return mBrands;
    }

    public ArrayList<String> getTags() {
        return mTags;
    }

    public String getDisplayType() {
        return mDisplayType;
    }

    public SearchSection getParentSection() {
        return mParentSection;
    }

    public void setParentSection(SearchSection parentSection) {
        this.mParentSection = parentSection;
    }

    @Override
    public String toString() {
        // Returns the name, which can be null if the JSON had none.
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mImage);
        dest.writeInt(mFollowersCount);
        dest.writeSerializable(mTVC);
        // The entity and the label are nested Parcelables. Brands and tags are written with
        // writeList.
        dest.writeParcelable(mEntity, flags);
        dest.writeList(mBrands);
        dest.writeList(mTags);
        dest.writeString(mDisplayType);
        dest.writeString(mLabelId);
        dest.writeParcelable(mLabel, flags);
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };


    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
        mFollowersCount = in.readInt();
        mTVC = (TVC) in.readSerializable();
        mEntity = in.readParcelable(SearchEntity.class.getClassLoader());
        mBrands = in.readArrayList(SearchBrand.class.getClassLoader());
        // The list holds plain strings, so the String class loader is enough to read it.
        mTags = in.readArrayList(String.class.getClassLoader());
        mDisplayType = in.readString();
        mLabelId = in.readString();
        mLabel = in.readParcelable(UserLabel.class.getClassLoader());
    }

    /**
     * Returns the id of the first brand, or null when there are no brands.
     */
    @Override
    public String getBrandId() {
        return SearchResultsHelper.getBrandId(this);
    }

    @Override
    public String getFeedId() {
        // Returns the entity id only when the entity's type is FEED, otherwise null.
        return SearchResultsHelper.getFeedId(this);
    }

    @Override
    public String getImageUrl() {
        return mImage;
    }

    @Override
    public boolean hasUserLabel() {
        // Both the label id and the label object must be present. Either one alone counts as no
        // label.
        return mLabelId != null && mLabel != null;
    }

    @Override
    public UserLabel getUserLabel() {
        return mLabel;
    }
}
