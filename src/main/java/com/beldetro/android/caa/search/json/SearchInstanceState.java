/*
 * Holds the search screen's state so it can pass through a Parcel: the last results, the query,
 * and a flag that keeps the suggestions drop-down hidden the first time. mSearchResults stands for
 * three outcomes. A list of sections means results arrived, an empty list means the search found
 * nothing, and null means an error or no search yet. Writing and reading use the same order: the
 * list, the query string, then one byte for the flag.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class SearchInstanceState  implements Parcelable {
	private ArrayList<SearchSection> mSearchResults;
	private String mSearchQuery;
	/*
	 * Default is false; true when the suggestions drop down should not be shown the first time
	 */
	private boolean mShouldSuppressDropDownFirstTime ;

	public void onSearchResults(ArrayList<SearchSection> searchSections) {
		mSearchResults = searchSections;
	}

	public ArrayList<SearchSection> getSearchResults() {
		return mSearchResults;
	}

	public void onNoResults() {
		mSearchResults =  new ArrayList<SearchSection>(0);   // 0 result
	}

	public void onError() {
		mSearchResults = null;  //null means Error
	}

	public void setSearchQuery(String searchQuery) {
		mSearchQuery = searchQuery;
	}

	public String getSearchQuery() {
		return mSearchQuery;
	}

	public void setShouldSuppressDropDownFirstTime(boolean shouldSuppress) {
		mShouldSuppressDropDownFirstTime = shouldSuppress;
	}

	public boolean shouldSuppressDropDownFirstTime() {
		return mShouldSuppressDropDownFirstTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the same CREATOR instance as the static field.
	 */
	public static Parcelable.Creator<SearchInstanceState> getCreator() {
		return CREATOR;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(mSearchResults);
		out.writeString(mSearchQuery);
		boolean shouldSuppressToByte = (mShouldSuppressDropDownFirstTime) ?  true : false;
		// The flag is stored as one byte, 1 for true and 0 for false.
		out.writeByte(shouldSuppressToByte ?  (byte) 1: (byte) 0);
	}

	public static final Parcelable.Creator<SearchInstanceState> CREATOR = new Parcelable.Creator<SearchInstanceState>() {
		@Override
		public SearchInstanceState createFromParcel(Parcel in) {
			return new SearchInstanceState(in);
		}

		@Override
		public SearchInstanceState[] newArray(int size) {
			return new SearchInstanceState[size];
		}
	};

	private SearchInstanceState(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Starts with null results, a null query and the flag set to false. Until onSearchResults or
	 * onNoResults is called, the state reads as the error case.
	 */
	public SearchInstanceState() {

	}

	private void readFromParcel(Parcel in) {
		// Uses the class loader of SearchSection so the list entries can be recreated. A null list
		// stays null, which keeps the error state across a parcel.
		mSearchResults = in.readArrayList(SearchSection.class.getClassLoader());
		mSearchQuery = in.readString();
		// Only the exact byte value 1 reads back as true.
		mShouldSuppressDropDownFirstTime = (in.readByte() == 1);
	}

}
