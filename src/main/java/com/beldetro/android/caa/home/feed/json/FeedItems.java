/*
 * Gson model for one page of feed rows: the row list, a flag telling whether more rows exist, and
 * the paging marker. Fields missing from the JSON stay null or false.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedItems {

    @SerializedName("rows")
    private List<FeedDescriptor> mItems;

    @SerializedName("hasMore")
    private boolean mHasMore;

    @SerializedName("marker")
    private String mMarker;

    public List<FeedDescriptor> getItems() {
        return mItems;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public String getMarker() {
        return mMarker;
    }
}
