/*
 * Holds a tweet's mention, hashtag, url and media lists. There are no setters, so the fields are
 * filled directly, and the getters return the lists as stored, possibly null.
 */
package com.beldetro.android.caa.externalnetworks.twitter.entities;

import java.util.List;

public class TwEntities {

    private List<TwUsermention> user_mentions;
    private List<TwHashtag> hashtags;
    private List<TwUrl> urls;
    private List<TwUrl> media;

    public List<TwUsermention> getUserMentions() {
        return user_mentions;
    }

    public List<TwHashtag> getHashtags() {
        return hashtags;
    }

    public List<TwUrl> getUrls() {
        return urls;
    }

    public List<TwUrl> getMedia() {
        return media;
    }

}
