package com.beldetro.android.caa.externalnetworks.twitter.posting;

import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwEntities;

import java.util.Date;

/**
 * The tweet returned by statuses/update. Gson fills the fields by name, so they keep the JSON key
 * names; created_at needs the Twitter date adapter the poster registers.
 */
public class TwPostResponse {

    private long id;
    private Date created_at;
    private String text;
    private String source;
    private TweetUser user;
    private TwEntities entities;

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public TweetUser getUser() {
        return user;
    }

    public TwEntities getEntities() {
        return entities;
    }
}
