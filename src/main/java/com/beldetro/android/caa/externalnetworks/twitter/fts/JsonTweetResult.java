/*
 * One entry in a response's results list; FTSModel reads only the tweet and passes it to
 * Tweet.parse.
 */
package com.beldetro.android.caa.externalnetworks.twitter.fts;

import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchTweet;

public class JsonTweetResult {
    private long reveal_time;
    private TwSearchTweet tweet;
    private boolean family_friendly;

    public TwSearchTweet getTweet() {
        return tweet;
    }
    public boolean isFamily_friendly() {
        return family_friendly;
    }
    public long getReveal_time() {
        return reveal_time;
    }
}
