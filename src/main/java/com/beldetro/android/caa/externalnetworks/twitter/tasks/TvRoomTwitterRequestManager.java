/*
 * Collects tweets from three sources (a search URL, a Twitter list and a per-broadcast-event tweet
 * service) into a separate list for each source, and tells an attached adapter whenever a list
 * grows. Nothing is sent until start is called. Each enqueue method is throttled per source, so a
 * request goes out only when more than five minutes have passed since the last one for that
 * source. Search and list requests are kept and re-sent while their URL or list id is unchanged,
 * so their stored since_id carries over between polls; the broadcast-event request is built afresh
 * on every call. Response listeners parse raw tweets into Tweet objects, append them to that
 * source's SyncTweetList and notify the adapter, while stop cancels every queued request tagged
 * with this class's simple name and leaves the lists as they are.
 */
package com.beldetro.android.caa.externalnetworks.twitter.tasks;

import android.widget.BaseAdapter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.list.TwListTweet;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchResponse;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchTweet;
import com.beldetro.android.caa.starwatch.StarwatchDateDeserializer;
import com.beldetro.android.caa.starwatch.tweets.StarwatchTweet;
import com.beldetro.android.caa.starwatch.tweets.StarwatchTweetsResponse;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A class used to manage and merge tweets from multiple sources search, lists, and starwatch
 * Notifies the attached adapter on change
 */
public class TvRoomTwitterRequestManager {

    private static final String TAG = TvRoomTwitterRequestManager.class.getSimpleName();
    /**
     * Throttle window in milliseconds: 1000 * 60 * 5 = 300000, that is five minutes.
     */
    private static final long MINIMUM_TIME_BETWEEN_REQUESTS = 1000 * 60 * 5; // 5mins

    /**
     * All three entries are created in the constructor and never replaced, so a list handed out by
     * getModel stays live as later responses append to it.
     */
    private final EnumMap<TweetSource.Type, SyncTweetList> mTwitterSearchModels;
    /**
     * Time of the last enqueue for each source; a source with no entry counts as due for a
     * refresh.
     */
    private final EnumMap<TweetSource.Type, Long> mLastRequest;
    /**
     * Shared queue for all three request kinds; every request carries TAG so that stop can cancel
     * them together.
     */
    private final VolleyRequestQueue mVolleyRequestQueue;

    /**
     * False until start is called and again after stop; while false, every enqueue call returns
     * without queueing anything.
     */
    private boolean mIsRunning;
    /**
     * Weak so the manager does not keep a detached adapter alive; once the adapter is collected,
     * notifications are skipped.
     */
    private WeakReference<BaseAdapter> mAdapterReference;
    /**
     * Kept between calls so its recorded highest id feeds the next since_id; replaced only when a
     * different search URL arrives.
     */
    private TwitterSearchRequest mTwitterSearchTask;
    /**
     * Kept between calls for the same reason as the search request; replaced only when the list id
     * changes.
     */
    private TwitterListRequest mTwitterListRequest;

    public TvRoomTwitterRequestManager(VolleyRequestQueue volleyRequestQueue) {
        this.mVolleyRequestQueue = volleyRequestQueue;
        mTwitterSearchModels = new EnumMap<>(TweetSource.Type.class);

        // create a SyncTweetList for each Tweet Source
        mTwitterSearchModels.put(TweetSource.Type.SEARCH, new SyncTweetList());
        mTwitterSearchModels.put(TweetSource.Type.LIST, new SyncTweetList());
        mTwitterSearchModels.put(TweetSource.Type.STARWATCH, new SyncTweetList());

        mLastRequest = new EnumMap<>(TweetSource.Type.class);
    }

    /**
     * Returns the backing list of that source itself, not a copy.
     */
    public List<Tweet> getModel(TweetSource.Type modelType) {
        return mTwitterSearchModels.get(modelType).getTweets();
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapterReference = new WeakReference<>(adapter);
    }

    /**
     * Stops all active requests and sets a "mIsRunning" flag to false
     * Any active requests that are enqueued, will not run when triggered
     * This does not clear out the current model
     */
    public void stop() {
        mIsRunning = false;

        //TODO: need to determine whether we can cancel all with TAG??
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * Sets the "mIsRunning" flag so that requests can be enqueued
     */
    public void start() {
        mIsRunning = true;
    }

    /**
     * A source is due if it was never requested or if strictly more than five minutes have passed;
     * e.g. last request at 0 ms gives false at 300000 ms and true at 300001 ms.
     */
    private boolean needToRefreshRequest(TweetSource.Type modelType) {
        long currentTime = System.currentTimeMillis();
        boolean needToRefresh = true;
        if (mLastRequest.containsKey(modelType)) {
            long lastRequest = mLastRequest.get(modelType);
            needToRefresh = (currentTime - lastRequest) > MINIMUM_TIME_BETWEEN_REQUESTS;
        }

        return needToRefresh;
    }

    public void enqueueSearchRequest(String searchUrl) {

        final TweetSource.Type type = TweetSource.Type.SEARCH;
        if (mIsRunning && needToRefreshRequest(type)) {
            // Same URL, ignoring case, reuses the old request and its since_id; a new URL starts a
            // fresh request that has no since_id.
            if (mTwitterSearchTask == null || !mTwitterSearchTask.getBaseUrl().equalsIgnoreCase(searchUrl)) {
                mTwitterSearchTask = new TwitterSearchRequest(TAG, searchUrl, new Response.Listener<TwSearchResponse>() {
                    @Override
                    public void onResponse(TwSearchResponse response) {
                        // Missing or empty results leave the list untouched and send no
                        // notification.
                        if (response != null && response.getTweets() != null && !response.getTweets().isEmpty()) {
                            List<Tweet> tweetList = new ArrayList<>();
                            List<TwSearchTweet> tweets = response.getTweets();
                            for (TwSearchTweet searchTweet : tweets) {
                                // Tweets for which Tweet.parse returns null are dropped.
                                Tweet tweet = Tweet.parse(searchTweet);
                                if (tweet != null) {
                                    tweetList.add(tweet);
                                }
                            }
                            // New tweets are appended at the end; there is no duplicate check
                            // here.
                            mTwitterSearchModels.get(type).addAll(tweetList);
                            notifyDataSetChanged();
                        }
                    }
                }, null);
            }

            // Stamped at enqueue time rather than on response, so even a failed request holds this
            // source back for five minutes.
            mLastRequest.put(type, System.currentTimeMillis());
            // On later polls the same request object is added to the queue again.
            mVolleyRequestQueue.add(mTwitterSearchTask);
        }
    }

    public void enqueueListRequest(String listId) {
        final TweetSource.Type type = TweetSource.Type.LIST;
        if (mIsRunning && this.needToRefreshRequest(type)) {
            // The list id is compared ignoring case, as the search URL is.
            if (mTwitterListRequest == null || !mTwitterListRequest.getListId().equalsIgnoreCase(listId)) {
                mTwitterListRequest = new TwitterListRequest(TAG, new Response.Listener<List<TwListTweet>>() {
                    @Override
                    public void onResponse(List<TwListTweet> response) {
                        if (response != null && !response.isEmpty()) {
                            List<Tweet> tweetList = new ArrayList<>();
                            for (TwListTweet twTweet : response) {
                                // Each tweet is parsed in its own try, so one bad entry is logged
                                // and skipped without losing the rest of the batch.
                                try {
                                    Tweet tweet = Tweet.parse(twTweet);
                                    if (tweet != null) {
                                        tweetList.add(tweet);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "Error passing tweet", e);
                                }
                            }
                            mTwitterSearchModels.get(type).addAll(tweetList);
                            notifyDataSetChanged();
                        }
                    }
                }, null);
                // Set after construction because the constructor takes no list id; getUrl reads it
                // when the request is sent.
                mTwitterListRequest.setListId(listId);
            }

            mLastRequest.put(type, System.currentTimeMillis());
            mVolleyRequestQueue.add(mTwitterListRequest);
        }
    }

    public void enqueueStarwatchRequest(String broadcastEventId) {
        final TweetSource.Type type = TweetSource.Type.STARWATCH;
        if (mIsRunning && needToRefreshRequest(type)) {
            // The URL is looked up for the given broadcast event id on every call.
            ServiceUrls serviceUrls = BeldetroApplication.get(ServiceUrls.class);
            String url = serviceUrls.getStarwatchTweetsForBroadcastEventUrl(broadcastEventId);
            // A new request each time means no since_id is carried over, so every call fetches
            // that event's tweets again, and they are appended in full.
            GsonZeeRequest<StarwatchTweetsResponse> request = new GsonZeeRequest<>(TAG, Request.Priority.HIGH, Request.Method.GET, url, StarwatchTweetsResponse.class,
                    new Response.Listener<StarwatchTweetsResponse>() {
                        @Override
                        public void onResponse(StarwatchTweetsResponse response) {
                            if (response != null && response.getTweets() != null && !response.getTweets().isEmpty()) {
                                List<Tweet> tweetList = new ArrayList<>();
                                List<StarwatchTweet> tweets = response.getTweets();
                                for (StarwatchTweet webhookTweet : tweets) {
                                    try {
                                        Tweet tweet = Tweet.parse(webhookTweet);
                                        if (tweet != null) {
                                            tweetList.add(tweet);
                                        }
                                    } catch (Exception e) {
                                        Logger.e(TAG, "Error passing tweet", e);
                                    }
                                }
                                mTwitterSearchModels.get(type).addAll(tweetList);
                                notifyDataSetChanged();
                            }
                        }
                    }, null);

            // Registers its own date deserializer rather than the TwitterDateDeserializer used by
            // the search and list requests.
            request.registerGsonTypeAdapter(Date.class, new StarwatchDateDeserializer());

            mLastRequest.put(type, System.currentTimeMillis());
            mVolleyRequestQueue.add(request);
        }
    }

    /**
     * Does nothing if no adapter was set or if it has already been garbage-collected.
     */
    private void notifyDataSetChanged() {
        if (mAdapterReference != null) {
            BaseAdapter adapter = mAdapterReference.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A wrapper used for thread safe updating of the Tweet List
     */
    public static class SyncTweetList {
        /**
         * Every method locks on the wrapper instance, but getTweets returns this list itself, so
         * reads made through it happen outside that lock.
         */
        private final List<Tweet> mTweets;

        public SyncTweetList() {
            mTweets = new ArrayList<>();
        }

        public synchronized List<Tweet> getTweets() {
            return mTweets;
        }

        public synchronized void addAll(Collection<? extends Tweet> collection) {
            mTweets.addAll(collection);
        }

        /**
         * Inserts at index and shifts later tweets; index must be between 0 and the size, or
         * ArrayList throws IndexOutOfBoundsException.
         */
        public synchronized void addAll(int index, Collection<? extends Tweet> collection) {
            mTweets.addAll(index, collection);
        }
    }
}
