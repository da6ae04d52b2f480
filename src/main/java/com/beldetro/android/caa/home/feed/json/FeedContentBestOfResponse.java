/*
 * Extends the shared feed response with a paging marker and a polling timestamp, both read by Gson
 * and exposed read-only.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class FeedContentBestOfResponse extends FeedContentResponse {

    @SerializedName("marker")
    private String mMarker;

    @SerializedName("polling_timestamp")
    private long mPollingTimestamp;

    public FeedContentBestOfResponse() {
    }

    public String getMarker() {
        return mMarker;
    }

    public long getPollingTimestamp() {
        return mPollingTimestamp;
    }

}
