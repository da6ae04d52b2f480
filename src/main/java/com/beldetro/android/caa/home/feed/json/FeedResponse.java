/*
 * Gson wrapper for the "feeds" object of a feed response. It exposes the page and a helper that
 * reads the first row's id.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedResponse {

    @SerializedName("feeds")
    private FeedItems mFeedItems;

    public FeedItems getFeedItems() {
        return mFeedItems;
    }

    /**
     * Returns null when the page, its row list or the list contents are missing, and otherwise the
     * id of row zero.
     */
    public String getFirstItemId(){
        String firstId = null;
        if(mFeedItems != null){
            List<FeedDescriptor> items = mFeedItems.getItems();
            if(items != null && !items.isEmpty()) {
                firstId = items.get(0).getId();
            }
        }
        return firstId;
    }
}
