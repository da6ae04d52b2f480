/*
 * Gson model carrying the feed_count value, which defaults to 0 when omitted.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class FeedSummary {

    @SerializedName("feed_count")
    private int mFeedCount;

    public int getFeedCount() {
        return mFeedCount;
    }
}
