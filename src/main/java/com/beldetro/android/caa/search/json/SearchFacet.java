/*
 * One facet of a search response: which field is being counted, type or tvc, plus the list of
 * counts for its values. Gson maps the JSON name string to an Id constant through @SerializedName.
 * In a parcel, the Id goes as a Serializable and the counts go through writeList, which stores
 * each SearchFacetCount as a Parcelable.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchFacet implements Parcelable {

    public enum Id {
        @SerializedName("type")
        TYPE,
        @SerializedName("tvc")
        TVC;
    }

    @SerializedName("name")
    private Id mId;

    @SerializedName("counts")
    private ArrayList<SearchFacetCount> mCounts;

    private SearchFacet(Parcel in) {
        readFromParcel(in);
    }

    public Id getId() {
        return mId;
    }

    public ArrayList<SearchFacetCount> getCounts() {
        return mCounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mId);
        dest.writeList(mCounts);
    }

    public static final Creator<SearchFacet> CREATOR = new Creator<SearchFacet>() {
        public SearchFacet createFromParcel(Parcel in) {
            return new SearchFacet(in);
        }

        public SearchFacet[] newArray(int size) {
            return new SearchFacet[size];
        }
    };

    private void readFromParcel(Parcel in) {
        mId = (Id) in.readSerializable();
        // The class loader of SearchFacetCount lets the list entries be recreated. A null list
        // written by writeList reads back as null.
        mCounts = in.readArrayList(SearchFacetCount.class.getClassLoader());
    }
}
