package com.beldetro.android.caa.externalnetworks.twitter.search;

/**
 * Model object for the search_metadata part of the tweet search API response
 */
public class TwSearchResponseMetadata {

    /**
     * This max id is used to request tweets that are more recent than the
     * tweets in this response.
     */
    private long max_id;

    /**
     * Used to page tweets.
     */
    private String next_results;

    /**
     * Used to get newer tweets of the same search.
     */
    private String refresh_url;

    /**
     * 0 when the JSON omits max_id, since a missing primitive field keeps its default.
     */
    public long getMax_id() {
        return max_id;
    }

    public String getNext_results() {
        return next_results;
    }

    public String getRefresh_url() {
        return refresh_url;
    }
}
