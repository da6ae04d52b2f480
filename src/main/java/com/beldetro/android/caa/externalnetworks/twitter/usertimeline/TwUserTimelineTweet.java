/*
 * Holds one tweet from a Twitter user-timeline response as Gson fills it from JSON; the field
 * names, such as created_at, match the JSON keys, and the getters expose them read-only for
 * Tweet.parse.
 */
package com.beldetro.android.caa.externalnetworks.twitter.usertimeline;

import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwEntities;

import java.util.Date;

public class TwUserTimelineTweet {
    private long id;
    private Date created_at;
    private TwEntities entities;
    private String text;
    private TweetUser user;
    private String source;

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public TwEntities getEntities() {
        return entities;
    }

    public String getText() {
        return text;
    }

    public TweetUser getUser() {
        return user;
    }

    public String getSource() {
        return source;
    }
}
