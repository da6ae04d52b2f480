/*
 * Polls the Starwatch tweets URL for one broadcast event and maps each reply to a
 * TwitterPollerResponse for the TwitterPoller base class. fetchTweets queues a Volley request and
 * blocks on its RequestFuture. The future is published in mFuture so that stop, running on another
 * thread, can cancel it. Only tweets whose ids are absent from allReceivedTweets are parsed and
 * returned, and errors map by HTTP status to distinct flag sets.
 */
package com.beldetro.android.caa.starwatch.tweets;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPoller;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterPollerListener;
import com.beldetro.android.caa.starwatch.StarwatchDateDeserializer;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

public class TwitterStarwatchPoller extends TwitterPoller {

    private final static String TAG = TwitterStarwatchPoller.class.getSimpleName();

    /**
     * The current request's future is both its success and its error listener, and stop
     * cancels it.
     */
    private volatile RequestFuture<StarwatchTweetsResponse> mFuture = RequestFuture.newFuture();

    private String broadcastEventId;

    public TwitterStarwatchPoller(TwitterPollerListener pollMgr,
                                  TweetSource source,
                                  CurrentUserManager currentUserManager) {
        super(pollMgr, source, currentUserManager);
        checkForManuallyAddedTweets();
    }

    public void setBroadcastEventId(String broadcastEventId) {
        // reset runs while the old id is still stored; later fetches then use the new id.
        reset();
        this.broadcastEventId = broadcastEventId;
    }

    @Override
    protected void stop() {
        // Cancels whichever future fetchTweets stored last; before the first fetch, mFuture has no
        // request attached.
        mFuture.cancel(true);
    }

    @Override
    protected boolean shouldAddTweet(Tweet tweet) {
        // Rejects every tweet offered through the base class's shouldAddTweet hook.
        return false;
    }

    @Override
    protected TwitterPollerResponse fetchTweets() {
        // The URL is built from whatever broadcastEventId holds at this moment, which is null
        // until setBroadcastEventId runs.
        final String url = BeldetroApplication.get(ServiceUrls.class).getStarwatchTweetsForBroadcastEventUrl(broadcastEventId);
        final RequestFuture<StarwatchTweetsResponse> future = RequestFuture.newFuture();
        final GsonZeeRequest<StarwatchTweetsResponse> request = new GsonZeeRequest<>(
                TAG, Request.Priority.NORMAL, Request.Method.GET,
                url, StarwatchTweetsResponse.class, future, future);
        // The request is attached to the future, and the future is published to mFuture before
        // queueing, so a stop that arrives after the request is queued can cancel it.
        future.setRequest(request);
        mFuture = future;
        // Registered before queueing, so every Date in the reply, created_at and last_updated, is
        // read with StarwatchDateDeserializer.
        request.registerGsonTypeAdapter(Date.class, new StarwatchDateDeserializer());
        BeldetroApplication.get(VolleyRequestQueue.class).add(request);

        try {
            // Blocks this thread with no timeout until Volley delivers a result or an error, or
            // the wait is interrupted.
            final StarwatchTweetsResponse response = future.get();
            if (response != null) {
                final List<Tweet> tweets = new ArrayList<>();
                if (response.getTweets() != null) {
                    for (StarwatchTweet stweet : response.getTweets()) {
                        boolean duplicate = false;
                        try {
                            // Scans all received tweets for each incoming one: 20 incoming against
                            // 500 received is up to 10,000 id comparisons, and tweets already
                            // delivered are skipped before parsing.
                            for (final Tweet tweet : allReceivedTweets) {
                                if (tweet.getId() == stweet.getId()) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (!duplicate) {
                                final Tweet tweet = Tweet.parse(stweet);
                                if (tweet != null) {
                                    tweets.add(tweet);
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one tweet is logged and the loop moves on to the next,
                            // so one bad tweet does not lose the rest.
                            Logger.e(TAG, "Error passing tweet", e);
                        }
                    }
                }
                return new TwitterPollerResponse(tweets);
            }
        } catch (InterruptedException e) {
            // Expected when polling is stopped while waiting for the response,
            // so it is not treated as an error here.
        } catch (ExecutionException e) {
            // RequestFuture wraps the VolleyError given to its error listener in an
            // ExecutionException, so the cause is a VolleyError.
            final VolleyError error = (VolleyError) e.getCause();
            if (error instanceof NoConnectionError) {
                // TODO: deeper checking is neccessary to determine if there is actually a connection or not
                return new TwitterPollerResponse(true, false);
            }
            if (error.networkResponse != null) {
                final int statusCode = error.networkResponse.statusCode;
                // The status checks run in this order, so a code that matches more than one
                // predicate gets the first matching flags.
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

        // Reached on a null reply, an interruption, an error without a network response, or a
        // status that no predicate matched; all of these share these flags.
        return new TwitterPollerResponse(false, true);
    }

}
