/*
 * One bucket of a facet: a SearchEntity.Type read from the JSON name field, and the number of
 * results with that value. In a parcel, the type is written as a Serializable and then the count
 * as an int.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchFacetCount implements Parcelable {

    @SerializedName("name")
    private SearchEntity.Type mType;

    /**
     * If the JSON has no count field, this keeps the int default of 0.
     */
    @SerializedName("count")
    private int mCount;

    private SearchFacetCount(Parcel in) {
        readFromParcel(in);
    }

    public SearchEntity.Type getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mType);
        dest.writeInt(mCount);
    }

    public static final Creator<SearchFacetCount> CREATOR = new Creator<SearchFacetCount>() {
        public SearchFacetCount createFromParcel(Parcel in) {
            return new SearchFacetCount(in);
        }

        public SearchFacetCount[] newArray(int size) {
            return new SearchFacetCount[size];
        }
    };

    /**
     * Must read the type before the count, matching writeToParcel.
     */
    private void readFromParcel(Parcel in) {
        mType = (SearchEntity.Type) in.readSerializable();
        mCount = in.readInt();
    }
}
