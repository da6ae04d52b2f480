/*
 * Holds one tweet from the Starwatch tweets reply. TwitterStarwatchPoller deserializes it with
 * Gson, reads created_at through StarwatchDateDeserializer, compares its numeric id to find
 * duplicates and passes it to Tweet.parse.
 */
package com.beldetro.android.caa.starwatch.tweets;

import java.util.Date;

public class StarwatchTweet {

    private long id;
    private String id_str;
    private Date created_at;
    private StarwatchTweetUser user;
    private String text;
    private boolean retweeted;
    private StarwatchTweetEntities entities;

    public long getId() {
        return id;
    }

    public String getIdString() {
        return id_str;
    }


    public Date getCreatedAt() {
        return created_at;
    }

    public StarwatchTweetUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public boolean isRetweeted() {
        return retweeted;
    }

    public StarwatchTweetEntities getEntities() {
        return entities;
    }

}
