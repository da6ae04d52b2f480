/*
 * Holds one tweet from a search response, with fields named as the response keys. The author
 * getters read through the nested user and return null, or -1 for the id, when the user is absent.
 */
package com.beldetro.android.caa.externalnetworks.twitter.search;

import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwEntities;

import java.util.Date;

/**
 * Model object for a single tweet in the tweet search API response
 */
public class TwSearchTweet {

    /**
     * Filled by the TwitterDateDeserializer that the fetching request registers for Date.
     */
    private Date created_at;
    private long id;
    private String text;
    private TwEntities entities;
    private String source;
    private TweetUser user;

    public TwSearchTweet() {
        // intentionally do nothing
    }

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return this.created_at;
    }

    public String getText() {
        return this.text;
    }

    public String getFromUser() {
        return (this.user != null) ? this.user.getScreenName() : null;
    }

    public String getFromUsername() {
        return (this.user != null) ? this.user.getRealName() : null;
    }

    public long getFromUserId() {
        return (this.user != null) ? this.user.getId() : -1;
    }

    public String getProfileImageUrl() {
        return (this.user != null) ? this.user.getProfileImageUrl() : null;
    }

    public TwEntities getEntities() {
        return this.entities;
    }

    public String getSource() {
        return this.source;
    }

    public TweetUser getUser() {
        return this.user;
    }
}
