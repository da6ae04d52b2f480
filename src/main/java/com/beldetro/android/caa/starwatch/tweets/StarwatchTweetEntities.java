/*
 * Holds two TwUrl lists, urls and media, from a tweet's JSON; either one is null when its key is
 * absent.
 */
package com.beldetro.android.caa.starwatch.tweets;

import com.beldetro.android.caa.externalnetworks.twitter.entities.TwUrl;

import java.util.List;

public class StarwatchTweetEntities {

    private List<TwUrl> urls;

    private List<TwUrl> media;

    public List<TwUrl> getUrls() {
        return urls;
    }

    public List<TwUrl> getMedia() {
        return media;
    }

}
