/*
 * Gson model pairing a feed id with the user's status object and a list of permission strings, as
 * found in the feed_statuses array.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedStatusExtended {

    @SerializedName("feed_id")
    private String mFeedId;

    @SerializedName("status")
    private FeedStatus mStatus;

    @SerializedName("permissions")
    private List<String> mPermissions;

    public String getFeedId() {
        return mFeedId;
    }

    public FeedStatus getStatus() {
        return mStatus;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    /**
     * A missing status object counts as not subscribed instead of throwing.
     */
    public boolean isSubscribed() {
        return mStatus != null && mStatus.isSubscribed();
    }
}
