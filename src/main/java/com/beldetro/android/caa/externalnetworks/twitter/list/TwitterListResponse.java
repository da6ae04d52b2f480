/*
 * Mutable wrapper around a list of list-timeline tweets; the list is stored as given and may be
 * null.
 */
package com.beldetro.android.caa.externalnetworks.twitter.list;

import java.util.List;

public class TwitterListResponse
{
	private List<TwListTweet>	tweets;

	public TwitterListResponse(List<TwListTweet> tweets)
	{
		super();
		this.tweets = tweets;
	}

	public void setTweets(List<TwListTweet> tweets)
	{
		this.tweets = tweets;
	}

	public List<TwListTweet> getTweets()
	{
		return tweets;
	}

}
