/*
 * Gson wrapper for the "feed_statuses" array; the list is null when the key is absent.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedStatusesResponse {

    @SerializedName("feed_statuses")
    private List<FeedStatusExtended> mStatuses;

    public List<FeedStatusExtended> getStatuses() {
        return mStatuses;
    }
}
