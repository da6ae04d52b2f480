/*
 * Pairs one user with a list of tweets; with no setters, both fields stay null until reflection
 * such as Gson's fills them.
 */
package com.beldetro.android.caa.starwatch.nowviewing;

import java.util.List;

public class StarwatchNowViewingStar {

    private StarwatchNowViewingUser user;

    private List<StarwatchNowViewingTweet> tweets;

    public StarwatchNowViewingUser getUser() {
        return user;
    }

    public List<StarwatchNowViewingTweet> getTweets() {
        return tweets;
    }

}
