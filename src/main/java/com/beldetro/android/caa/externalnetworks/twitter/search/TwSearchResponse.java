package com.beldetro.android.caa.externalnetworks.twitter.search;

import java.util.List;

/**
 * Model object for the tweet search API response
 */
public class TwSearchResponse {

    /**
     * Search metadata provided by the search API e.g. the max_id
     */
    private TwSearchResponseMetadata search_metadata;

    /**
     * The tweets.
     */
    private List<TwSearchTweet> statuses;

    /**
     * Returns -1 when search_metadata is absent, which the poller's forward-only check never
     * adopts.
     */
    public long getMaxId() {
        if (this.search_metadata != null) {
            return this.search_metadata.getMax_id();
        }
        return -1;
    }

    public List<TwSearchTweet> getTweets() {
        return this.statuses;
    }
}
