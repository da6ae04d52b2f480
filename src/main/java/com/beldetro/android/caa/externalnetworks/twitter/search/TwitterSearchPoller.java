/*
 * Polls a Twitter search URL for tweets, overriding TwitterPoller hooks. setSearchUrl, setQuery or
 * setHashtag choose the search, and each resets the poller first. fetchTweets requests the URL
 * with since_id set to the highest max_id seen so far, waits on a RequestFuture, and turns either
 * the parsed tweets or the Volley error into a TwitterPollerResponse. shouldAddTweet filters
 * tweets by SearchType, and stop() cancels whichever fetch is waiting.
 */
package com.beldetro.android.caa.externalnetworks.twitter.search;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPoller;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPollerListener;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterSearchUrlFactory;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeyword;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

/**
 * This class can be used to allow a consumer to easily receive a
 * stream of tweets for a search query. e.g. #hashtag e.g. #voice.
 * The highest tweet id received so far is remembered and passed as since_id
 * on the next fetch, so that only newer tweets are requested.
 */
public class TwitterSearchPoller extends TwitterPoller {

    public enum ResultType {
        MIXED,
        RECENT,
        POPULAR
    }

    public enum SearchType {
        ALL,
        HASHTAG
    }

    private static final String TAG = TwitterSearchPoller.class.getSimpleName();

    /**
     * Only setHashtag sets this; the other setters clear it to null.
     */
    private String hashtag;

    private final SearchType searchType;

    /**
     * -1 means no fetch has succeeded since the last reset, so no since_id is sent.
     */
    private long maxId;
    private String searchUrl;

    /**
     * A new future per fetch serves as both listener and error listener for that fetch. stop()
     * cancels the current one.
     */
    private volatile RequestFuture<TwSearchResponse> mFuture;

    public TwitterSearchPoller(TwitterPollerListener pollMgr, TweetSource tweetSource, SearchType searchType, CurrentUserManager currentUserManager) {
        super(pollMgr, tweetSource, currentUserManager);
        this.searchType = searchType;
        // An initial future exists so stop() has something to cancel before the first fetch.
        this.mFuture = RequestFuture.newFuture();
        checkForManuallyAddedTweets();
    }

    public void setSearchUrl(String searchUrl) {
        // Resetting first drops the old maxId, so the new search does not carry over a since_id
        // from the previous one.
        this.reset();
        this.searchUrl = searchUrl;
        this.hashtag = null;
    }

    public void setQuery(String query) {
        this.reset();
        this.searchUrl = TwitterSearchUrlFactory.createSearchUrlForHashtag(query);
        this.hashtag = null;
    }

    public void setHashtag(String hashtag) {
        this.reset();
        this.searchUrl = TwitterSearchUrlFactory.createSearchUrlForHashtag(hashtag);
        this.hashtag = hashtag;
    }


    @Override
    public void reset() {
        super.reset();
        this.maxId = -1L;
    }

    @Override
    protected void stop() {
        this.mFuture.cancel(true);
    }

    @Override
    protected boolean shouldAddTweet(Tweet tweet) {
        if (tweet != null) {
            switch (this.searchType) {
                case ALL:
                    return true;
                case HASHTAG:
                    if (this.hashtag != null && tweet.getHashtags() != null) {
                        for (TwitterKeyword hash : tweet.getHashtags()) {
                            if (this.hashtag.equals(hash.getText())) {
                                return true;
                            }
                        }
                    }
            }
        }


        return false;
    }

    @Override
    protected TwitterPollerResponse fetchTweets() {
        String searchUrl = this.searchUrl;
        // searchUrl must already contain a query string, since this appends with '&'. Example:
        // maxId 100 appends &since_id=100.
        if (this.maxId > -1) {
            searchUrl += "&since_id=" + this.maxId;
        }

        RequestFuture<TwSearchResponse> future = RequestFuture.newFuture();
        // Stored in the volatile field so that a stop() on another thread cancels this fetch's
        // future and not an earlier one.
        this.mFuture = future;

        TwitterGsonZeeRequest<TwSearchResponse> request =
                new TwitterGsonZeeRequest<TwSearchResponse>(
                        this.currentUserManager,
                        TAG,
                        Request.Priority.HIGH,
                        Request.Method.GET,
                        searchUrl,
                        TwSearchResponse.class,
                        future, future);
        request.registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());

        BeldetroApplication.get(VolleyRequestQueue.class).add(request);

        try {
            // Blocks the calling thread until Volley delivers the parsed response or an error
            // through the future.
            TwSearchResponse response = future.get();
            List<Tweet> tweets = new ArrayList<Tweet>();

            if (response != null) {
                // maxId only grows, so a response with a lower or missing max_id (-1) keeps the
                // previous value. Example: 100 then 150 gives 150.
                if (response.getMaxId() > this.maxId) {
                    this.maxId = response.getMaxId();
                }

                if (response.getTweets() != null) {
                    for (TwSearchTweet t : response.getTweets()) {
                        Tweet tweet = Tweet.parse(t);
                        if (tweet != null) {
                            tweets.add(tweet);
                        }
                    }
                }
            }
            return new TwitterPollerResponse(tweets);
        } catch (InterruptedException e) {
            // handled by the halted response below
        } catch (ExecutionException e) {
            // The future wraps the Volley error as the cause, so the cast recovers the status
            // code.
            VolleyError volleyError = (VolleyError) e.getCause();
            if (volleyError instanceof NoConnectionError) {
                // A lost connection sets the first flag and leaves halted false.
                return new TwitterPollerResponse(true, false);
            }

            if (volleyError.networkResponse != null) {
                int statusCode = volleyError.networkResponse.statusCode;

                if (TwitterGsonZeeRequest.rateLimited(statusCode)) {
                    // A rate-limited status halts polling, unlike the bad-request and server-error
                    // cases below.
                    return new TwitterPollerResponse(false, true /* halted */, true);
                } else if (TwitterGsonZeeRequest.badRequest(statusCode)) {
                    return new TwitterPollerResponse(
                            false
                            , false /* halted */
                            , false /* rateLimited */
                            , true /* badRequest */
                            , false
                    );
                } else if (TwitterGsonZeeRequest.serverError(statusCode)) {
                    return new TwitterPollerResponse(
                            false
                            , false /* halted */
                            , false /* rateLimited */
                            , false /* badRequest */
                            , true/*serverError*/
                    );
                }
            }
        }
        // Reached after an interrupt, a cancelled future, or an error status that none of the
        // checks above matched; it returns a halted response.
        return new TwitterPollerResponse(false, true);
    }
}
