/*
 * Polls one list's timeline. Each fetchTweets call builds a GET URL from listId and the highest
 * tweet id seen so far, queues the request on the shared Volley queue, and blocks on its future
 * until it finishes. Returned tweets are converted into Tweet objects, and failures are mapped to
 * TwitterPollerResponse flags by their kind. setListId clears maxId so that a newly chosen list
 * starts without since_id, and stop cancels the most recent future.
 */
package com.beldetro.android.caa.externalnetworks.twitter.list;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPoller;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPollerListener;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

public class TwitterListPoller extends TwitterPoller
{
	private static final String TAG = TwitterListPoller.class.getSimpleName();
	private String listId;
	/**
	 * Highest tweet id received; -1 means none yet, so the next URL leaves out since_id.
	 */
	private long maxId;
	/**
	 * The current fetch's future is both its success and error listener, so get() blocks until the
	 * request finishes. Stop cancels the current one.
	 */
	private volatile RequestFuture<List<TwListTweet>>	mFuture	= RequestFuture.newFuture();

	public TwitterListPoller(TwitterPollerListener pollMgr, TweetSource source, CurrentUserManager currentUserManager)
	{
		super(pollMgr, source, currentUserManager);
		checkForManuallyAddedTweets();
	}

	public void setListId(String listId)
	{
		// Resetting before the assignment keeps the old list's since_id out of the new list's
		// first URL.
		reset();
		this.listId = listId;
	}

	@Override
	public void reset()
	{
		super.reset();
		maxId = -1;
	}

	@Override
	protected void stop()
	{
		this.mFuture.cancel(true);
	}

	@Override
	protected boolean shouldAddTweet(Tweet tweet)
	{
		return false;
	}

	@Override
	protected TwitterPoller.TwitterPollerResponse fetchTweets()
	{
		RequestFuture<List<TwListTweet>> future = RequestFuture.newFuture();
		// The new future is published before the request is queued, so stop acts on this fetch.
		mFuture = future;
		// TypeToken keeps the generic element type, so the JSON array maps to a List of
		// TwListTweet.
		Type type = new TypeToken<List<TwListTweet>>() {}.getType();
		String theUrl = constructSearchUrl();
		TwitterGsonZeeRequest<List<TwListTweet>> request = new TwitterGsonZeeRequest<List<TwListTweet>>(currentUserManager, TAG, Request.Priority.HIGH, Request.Method.GET, theUrl, type, future, future);
		request.registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());
		BeldetroApplication.get(VolleyRequestQueue.class).add(request);
		try
		{
			// The future is both the success and the error listener, so this returns the list or
			// throws ExecutionException once the request ends.
			List<TwListTweet> tweets = future.get();
			if (tweets != null)
			{
				List<Tweet> tweetObjects = new ArrayList<Tweet>();
				for (TwListTweet tweet : tweets)
				{
					// A tweet that fails to parse is logged and skipped, so one bad item does not
					// drop the whole batch.
					try
					{
						// maxId tracks the largest id in any order, even for tweets that fail to
						// parse: ids 40, 55, 52 leave 55.
						if (tweet.getId() > maxId)
						{
							maxId = tweet.getId();
						}
	
						Tweet newItem = Tweet.parse(tweet);
						if (newItem != null) {
							tweetObjects.add(newItem);
						}
					}
					catch (Exception e)
					{
						Logger.e(TAG, "Error passing tweet", e);
					}
				}
				return new TwitterPollerResponse(tweetObjects);
			}
		}
		catch (InterruptedException e)
		{
			// ignore
		}
		catch (ExecutionException e)
		{
			// Volley's error arrives as the cause of the ExecutionException.
			VolleyError ve = (VolleyError) e.getCause();
			if (ve instanceof NoConnectionError)
			{
				// A missing connection gets its own flags. After that the status code picks
				// rate-limit, bad-request or server-error, and any other code, or a response with
				// no network data, falls through to the generic result.
				return new TwitterPollerResponse(true, false);
			}

			if (ve.networkResponse != null)
			{
				int errorCode = ve.networkResponse.statusCode;
				if (TwitterGsonZeeRequest.rateLimited(errorCode))
				{
					return new TwitterPollerResponse(false, true, true);
				}

				if (TwitterGsonZeeRequest.badRequest(errorCode))
				{
					return new TwitterPollerResponse(false, false, false, true, false);
				}

				if (TwitterGsonZeeRequest.serverError(errorCode))
				{
					return new TwitterPollerResponse(false, false, false, false, true);
				}
			}
		}

		// Reached on interruption, on a null list, and on errors that were not classified.
		return new TwitterPollerResponse(false, true);
	}

	private String constructSearchUrl()
	{
		String theUrl = "https://api.twitter.com/1.1/lists/statuses.json" + "?list_id=" + listId;
		theUrl += "&include_entities=true";
		if (maxId > -1) {
			// only fetch tweets newer than those already seen
			theUrl += "&since_id=" + maxId;
		}
		theUrl += "&lang=en";
		return theUrl;
	}
}
