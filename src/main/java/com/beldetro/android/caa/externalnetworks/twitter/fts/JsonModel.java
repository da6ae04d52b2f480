/*
 * Gson-deserialized body of one search response, with field names matching the JSON keys.
 * refresh_url and refresh_in drive the next poll, reveal_time feeds the drift, and results holds
 * the tweets.
 */
package com.beldetro.android.caa.externalnetworks.twitter.fts;

import java.util.List;

public class JsonModel {
    private String refresh_url;
    /**
     * Seconds; FTSModel multiplies by 1000.
     */
    private long refresh_in;
    private long count;
    private int period;
    private boolean not_searching_yet;
    /**
     * Seconds, compared with programme running time.
     */
    private long reveal_time;
    private List<JsonTweetResult> results;

    public long getCount() {
        return count;
    }
    public int getPeriod() {
        return period;
    }
    public String getRefresh_url() {
        return refresh_url;
    }
    public long getRefresh_in() {
        return refresh_in;
    }
    public long getReveal_time() {
        return reveal_time;
    }
    public List<JsonTweetResult> getResults() {
        return results;
    }

    public boolean isNotSearchingYet() {
        return not_searching_yet;
    }
}
