/*
 * Top-level reply that the poller deserializes: a tweet list, possibly null, and a date read with
 * StarwatchDateDeserializer.
 */
package com.beldetro.android.caa.starwatch.tweets;

import java.util.Date;
import java.util.List;

public class StarwatchTweetsResponse {

    private List<StarwatchTweet> tweets;

    private Date last_updated;

    public List<StarwatchTweet> getTweets() {
        return tweets;
    }

    public Date getLastUpdated() {
        return last_updated;
    }

}
