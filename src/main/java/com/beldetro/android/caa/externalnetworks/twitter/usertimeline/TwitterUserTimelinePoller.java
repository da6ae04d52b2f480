/*
 * Polls one Twitter user's timeline, chosen by numeric id or by screen name. As a TwitterPoller
 * subclass, its fetchTweets blocks the calling thread until the Volley request finishes. Each
 * fetch builds a new request with a fresh RequestFuture, stores the future so stop can cancel it,
 * and turns the result or the failure into a TwitterPollerResponse. The highest tweet id seen is
 * sent as since_id on the next fetch, and setUserId and setScreenname reset that state before
 * switching user. shouldAddTweet keeps only tweets whose author matches the current id or name.
 */
package com.beldetro.android.caa.externalnetworks.twitter.usertimeline;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPoller;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPollerListener;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

public class TwitterUserTimelinePoller extends TwitterPoller {

    private final static String TAG = TwitterUserTimelinePoller.class.getSimpleName();

    /**
     * -1 when unset; when set, it takes priority over screenname in the URL.
     */
    private long userId;
    private String screenname;
    /**
     * Highest tweet id received so far; -1 leaves since_id out of the URL.
     */
    private long maxId;

    /**
     * Each fetch uses a new future, and stop cancels the current one.
     */
    private volatile RequestFuture<List<TwUserTimelineTweet>> mFuture = RequestFuture.newFuture();

    public TwitterUserTimelinePoller(TwitterPollerListener pollMgr, TweetSource twitterSearch,
                                     CurrentUserManager manager) {
        super(pollMgr, twitterSearch, manager);
        // Runs during construction, before setUserId or setScreenname can be called.
        checkForManuallyAddedTweets();
    }

    public void setUserId(long id) {
        // reset also clears maxId, so a new user starts with no since_id.
        reset();
        userId = id;
    }

    public void setScreenname(String screenname) {
        reset();
        // screenname must not be null; one leading @ is stripped, e.g. "@bob" becomes "bob".
        if (screenname.startsWith("@")) {
            this.screenname = screenname.substring(1);
        } else {
            this.screenname = screenname;
        }
    }

    /**
     * Resets the class to its default state
     */
    @Override
    public void reset() {
        super.reset();
        maxId = -1;
        userId = -1;
        screenname = null;
    }

    @Override
    protected boolean shouldAddTweet(Tweet tweet) {
        // Either match is enough; the name comparison is case-sensitive, although the URL sends
        // the name lowercased.
        return  (userId > -1 && userId == tweet.getUserId())
                || (screenname != null && screenname.equals(tweet.getName()));
    }

    @Override
    protected void stop() {
        // Cancels only the future of the most recent fetch.
        mFuture.cancel(true);
    }

    /**
     * Implementation of the abstract fetchtweets from the Base class
     * @return a massaged response from the rest call to the user timeline
     */
    @Override
    protected TwitterPollerResponse fetchTweets() {
        Type type = new TypeToken<List<TwUserTimelineTweet>>(){}.getType();
        RequestFuture<List<TwUserTimelineTweet>> future = RequestFuture.newFuture();
        // Stored before the request is queued, so a stop from another thread reaches this fetch.
        mFuture = future;
        // The future acts as both success and error listener, so get either returns the parsed
        // list or throws an ExecutionException whose cause is the VolleyError.
        TwitterGsonZeeRequest<List<TwUserTimelineTweet>> req = new TwitterGsonZeeRequest<List<TwUserTimelineTweet>>(currentUserManager, TAG, Request.Priority.HIGH, Request.Method.GET, constructSearchUrl(), type, future ,future);

        req.registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());

        BeldetroApplication.get(VolleyRequestQueue.class).add(req);

        try {
            // Blocks with no timeout until the request succeeds or fails.
            List<TwUserTimelineTweet> response = future.get();

            if (response != null) {
                List<Tweet> tweetList = new ArrayList<Tweet>();
                for (TwUserTimelineTweet tweet : response) {
                    // maxId rises even for tweets that Tweet.parse later rejects, so those are not
                    // fetched again.
                    if (tweet.getId() > maxId) {
                        maxId = tweet.getId();
                    }

                    Tweet parsedTweet = Tweet.parse(tweet);
                    if (parsedTweet != null) {
                        tweetList.add(parsedTweet);
                    }
                }

                return new TwitterPollerResponse(tweetList);
            }

        } catch (InterruptedException ie) {
            //fall through
        } catch (ExecutionException e) {
            // Relies on the future reporting every failure with a VolleyError as its cause.
            VolleyError ve = (VolleyError) e.getCause();
            if (ve instanceof NoConnectionError) {
                return new TwitterPollerResponse(true, false);
            }

            // Codes are checked in this order: rate limit, then bad request, then server error; an
            // error with no response or with an unmatched code falls through to the final return.
            if (ve.networkResponse != null) {
                int statusCode = ve.networkResponse.statusCode;
                if (TwitterGsonZeeRequest.rateLimited(statusCode)) {
                    return new TwitterPollerResponse(false, true, true);
                }

                if (TwitterGsonZeeRequest.badRequest(statusCode)) {
                    return new TwitterPollerResponse(false, false, false, true, false);
                }

                if (TwitterGsonZeeRequest.serverError(statusCode)) {
                    return new TwitterPollerResponse(false, false, false, false, true);
                }
            }
        }

        // Reached on interruption, on a null list, or on an error not classified above.
        return new TwitterPollerResponse(false, true);
    }

    /**
     * Example: userId 12 and maxId 99 give
     * ...user_timeline.json?user_id=12&include_entities=true&count=50&since_id=99&lang=en;
     * Math.min(50, 200) always gives 50.
     */
    private String constructSearchUrl() {
        String url = "https://api.twitter.com/1.1/statuses/user_timeline.json";
        if (userId > -1) {
            url += "?user_id=" + userId;
        } else if (screenname != null) {
            // Lowercased using the device's default locale.
            url += "?screen_name=" + screenname.toLowerCase(Locale.getDefault());
        }

        url += "&include_entities=true"
                + "&count=" + Math.min(50, 200)
                + (maxId > -1 ? "&since_id=" + maxId : "" )
                + "&lang=en";

        return url;
    }
}
