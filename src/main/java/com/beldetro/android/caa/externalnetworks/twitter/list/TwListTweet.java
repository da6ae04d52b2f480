/*
 * Read-only holder for one tweet from the list timeline response, filled from the JSON by field
 * name. created_at is parsed by the date deserializer that the poller registers on its request.
 */
package com.beldetro.android.caa.externalnetworks.twitter.list;

import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwEntities;

import java.util.Date;

public class TwListTweet {

	private long id;
	private Date created_at;

	private TweetUser user;
	private String text;
	private TwEntities entities;
	private String source;

	public long getId() {
		return id;
	}

	public Date getCreatedAt() {
		return created_at;
	}

	public TweetUser getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public TwEntities getEntities() {
		return entities;
	}

	public String getSource() {
		return source;
	}

}
