/*
 * Adds a description and a URL string to TweetUser; Gson fills both from the user object of each
 * tweet's JSON.
 */
package com.beldetro.android.caa.starwatch.tweets;

import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;

public class StarwatchTweetUser extends TweetUser {

    private String description;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

}
