/*
 * Polls a tweet search service for one episode, keeping a rolling cache of at most 100 tweets and
 * notifying bound data listeners after each change. setEpisodeID must be called before start or
 * fetch, or prepareUrl throws. start cancels earlier work, records the programme start and fetches
 * the episode's base URL. Each response goes through handleResponse, which parses, dedupes and
 * filters tweets, updates the drift and the state machine, then schedules the next fetch via the
 * returned refresh_url or a resync to the base URL. A request error sets FTS_UNAVAILABLE and
 * schedules nothing further.
 */
package com.beldetro.android.caa.externalnetworks.twitter.fts;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.TwitterProfanityMatcher;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FTSModel extends DataSource {
    private static final String TAG = FTSModel.class.getSimpleName();

    /**
     * handleResponse moves between these states; PENDING, AVAILABLE and UNKNOWN keep polling,
     * while the other three set mStopPolling.
     */
    public enum FTSModelState {
        FTS_UNKNOWN,
        FTS_NOT_SEARCHING_YET,
        FTS_PENDING,
        FTS_AVAILABLE,
        FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED,
        FTS_UNAVAILABLE
    }

    private static final boolean DEBUG = false;
    /**
     * With a value of 1, the first empty response received while in FTS_PENDING already moves the
     * state to FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED.
     */
    public static final int FTS_NO_INITIAL_TWEETS_CHANCES = 1;

    /**
     * Cap on mTweets; prune drops from index 0, so the oldest appended tweets go first.
     */
    private static final int MAX_ITEMS = 100;
    private String episodeID;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final ServiceUrls mServiceUrls;
    /**
     * Wall-clock millis when the last request was sent, used as the base for the next refresh
     * time.
     */
    private long mLastFetchAt;
    private long mStartedAt;
    /**
     * Compared against ServerTime millis, not the device clock, when computing running time.
     */
    private long mProgrammeStartTime;
    /**
     * Seconds the programme's running time is ahead of the reveal_time of the latest response; a
     * value above refresh_in forces a resync.
     */
    private long mDrift;
    /**
     * Kept so stop() can remove the pending fetch from the handler.
     */
    private Runnable ftsPoller;
    private boolean mStopPolling;
    private List<Tweet> mTweets;

    /**
     * How many times Twitter FTS can return without a tweet
     * if it exceeds this then the FTS disabled and falls back
     * to default TwitterPolling
     */
    private int mInitialNoTweetsCount = 0;
    private final TwitterProfanityMatcher twitterProfanityMatcher;
    private final ServerTime mServerClock;
    private FTSModelState state = FTSModelState.FTS_UNKNOWN;
    private LatestTweets latestTweets = new LatestTweets();

    public FTSModelState getState() {
        return state;
    }

    public FTSModel(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls,
                    TwitterProfanityMatcher twitterProfanityMatcher) {
        super("FTSModel");
        mTweets = new ArrayList<Tweet>();
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
        this.twitterProfanityMatcher = twitterProfanityMatcher;
        mServerClock = ServerTime.getInstance();
    }

    /**
     * The manual tweet becomes the whole latest batch and is appended to the cache without dedupe
     * or profanity filtering; the state is left unchanged.
     */
    public void addManuallly(Tweet manualTweet) {
        latestTweets.clear();
        latestTweets.add(0, manualTweet);
        mTweets.addAll(latestTweets);
        prune(mTweets);
        dispatchDataListeners();
    }

    public void handleResponse(JsonModel info) {
        if (info.isNotSearchingYet()) {
            state = FTSModelState.FTS_NOT_SEARCHING_YET;
        } else {
            final List<Tweet> filteredAndDedupedTweets = extractTweets(info);
            latestTweets.clear();
            latestTweets.addAll(filteredAndDedupedTweets);
            mTweets.addAll(latestTweets);
            prune(mTweets);
            // Example: programme start 1,000,000 ms and server time 1,120,000 ms give 120 s
            // running; a reveal_time of 100 gives a drift of 20.
            long currentProgrammeRunningTime = (mServerClock.getCurrentTimeMillis() - mProgrammeStartTime) / 1000;
            mDrift = currentProgrammeRunningTime - info.getReveal_time();
            Logger.d(TAG, "FTS: " +
                    latestTweets.size() + " : " +
                    currentProgrammeRunningTime + " : " +
                    info.getReveal_time() + " : " +
                    mDrift);
            // mTweets is the whole cache, so any tweet kept from an earlier response keeps the
            // state at AVAILABLE even when this batch is empty.
            if (mTweets.size() == 0) {
                switch (state) {
                    case FTS_PENDING:
                        if (++mInitialNoTweetsCount >= FTS_NO_INITIAL_TWEETS_CHANCES) {
                            state = FTSModelState.FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED;
                        }
                        break;
                    case FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED:
                        Logger.e(TAG, "Unexpected FTS return");
                        break;
                    case FTS_NOT_SEARCHING_YET:
                    case FTS_UNAVAILABLE:
                    case FTS_UNKNOWN:
                        // The empty-response counter is not reset here, so chances used earlier
                        // still count after a later return to PENDING.
                        state = FTSModelState.FTS_PENDING;
                        break;
                    default:
                        break;
                }
            } else {
                state = FTSModelState.FTS_AVAILABLE;
            }

            // A missing refresh_url or a non-positive refresh_in calls stop(), which sets
            // mStopPolling so scheduleNextFetch below does nothing even in a polling state.
            if (!validRefreshParameters(info)) {
                Logger.e(TAG, "Invalid response from FTS");
                stop();
            }
        }
        switch (state) {
            case FTS_PENDING:
            case FTS_AVAILABLE:
            case FTS_UNKNOWN:
                scheduleNextFetch(info);
                break;
            case FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED:
            case FTS_NOT_SEARCHING_YET:
            case FTS_UNAVAILABLE:
                mStopPolling = true;
                break;
            default:
                break;
        }
        // Listeners run after the state is settled, so they read the final state for this
        // response.
        dispatchDataListeners();
    }

    private void scheduleNextFetch(JsonModel info) {
        if (!mStopPolling) {
            long refreshIn = info.getRefresh_in();
            final String refreshUrl = info.getRefresh_url();
            // Example: sent at T with refresh_in 10 and handled at T+3000 gives timeToWait 7000;
            // handled at T+12000 gives -2000, which forces a resync after 10000 ms.
            long wantedRefreshTime = mLastFetchAt + refreshIn * 1000;
            int timeToWait = (int) (wantedRefreshTime - System.currentTimeMillis());
            // A resync fetches the base episode URL instead of refresh_url, to recover from late
            // handling or a large drift.
            final boolean resyncNeeded = timeToWait < 0 || mDrift > refreshIn;
            ftsPoller = new Runnable() {
                @Override
                public void run() {
                    fetch(resyncNeeded ? null : refreshUrl);
                }
            };
            BeldetroApplication.getInstance().postWhenRunning(ftsPoller, resyncNeeded ? refreshIn * 1000 : timeToWait);
        }
    }

    private boolean validRefreshParameters(JsonModel info) {
        return info.getRefresh_url() != null &&
                info.getRefresh_in() > 0;
    }

    /**
     * Parses each result, drops unparseable ones, removes tweets already cached, then applies the
     * profanity filter to what remains.
     */
    private List<Tweet> extractTweets(JsonModel info) {
        List<JsonTweetResult> results = info.getResults();
        List<Tweet> filteredAndDedupedTweets = new ArrayList<Tweet>();
        for (JsonTweetResult result : results) {
            Tweet tweet = Tweet.parse(result.getTweet());
            if (tweet != null)
                filteredAndDedupedTweets.add(tweet);
        }
        filteredAndDedupedTweets = removeTweetsWeAlreadyHave(filteredAndDedupedTweets);
        filteredAndDedupedTweets = twitterProfanityMatcher.filterProfanities(
                filteredAndDedupedTweets);
        return filteredAndDedupedTweets;
    }

    /**
     * A copy, so callers cannot change the cache or the prune order.
     */
    public List<Tweet> getAllTweets() {
        return new ArrayList<Tweet>(mTweets);
    }

    /**
     * Returns the live list, which the next response or manual tweet replaces; getIteration tells
     * batches apart.
     */
    public LatestTweets getLatestTweets() {
        return latestTweets;
    }

    /**
     * A null URL means the base episode URL from ServiceUrls.
     */
    public void fetch(String desiredUrl) {
        String url = prepareUrl(desiredUrl);
        Logger.d(TAG, String.format("[%d] Fetch from %s", secondsFromStart(), url));
        // Stamped when the request is sent, so response latency counts against refresh_in.
        mLastFetchAt = System.currentTimeMillis();
        GsonZeeRequest request = new GsonZeeRequest<JsonModel>(TAG, Request.Priority.HIGH,
                Request.Method.GET, url, JsonModel.class, new Response.Listener<JsonModel>() {
            @Override
            public void onResponse(JsonModel response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No fetch is scheduled after an error, so polling ends here until start is called
                // again.
                state = FTSModelState.FTS_UNAVAILABLE;
                dispatchDataListeners();
            }
        });
        // Lets Gson read the tweet dates inside the results.
        request.registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());
        mVolleyRequestQueue.add(request);
    }

    private String prepareUrl(String desiredUrl) {
        String url;
        if (desiredUrl == null) {
            if (episodeID == null)
                throw new IllegalStateException("setEpisodeID() must be called before fetch() or start()");
            url = mServiceUrls.getFTSUrl(episodeID);
        } else {
            url = desiredUrl;
        }
        return url;
    }

    public void start(long beldetroProgrammeStartTime) {
        Logger.d(TAG, "Starting FTSModel");
        // Cancels any earlier poller and in-flight requests tagged TAG, so a restart does not run
        // two polling loops.
        stop();
        mProgrammeStartTime = beldetroProgrammeStartTime;
        mStartedAt = System.currentTimeMillis();
        mStopPolling = false;
        fetch(null);
    }

    /**
     * Used for the fetch log line.
     */
    private long secondsFromStart() {
        return (System.currentTimeMillis() - mStartedAt) / 1000;
    }

    public void stop() {
        mStopPolling = true;
        BeldetroApplication.handler.removeCallbacks(ftsPoller);
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * Clears both tweet lists and resets the state but does not stop polling already running.
     */
    public void setEpisodeID(String episodeID) {
        mTweets.clear();
        latestTweets.clear();
        this.episodeID = episodeID;
        state = FTSModelState.FTS_UNKNOWN;
        dispatchDataListeners();
    }

    public int count() {
        return mTweets.size();
    }

    /**
     * Remove tweets which are already in cache
     *
     * @param tweetsThatHaveCome - tweets from new fetch call
     * @return tweets from tweetsThatHaveCome that are not in the cache yet
     */
    private List<Tweet> removeTweetsWeAlreadyHave(List<Tweet> tweetsThatHaveCome) {
        // Relies on Tweet equality through List.contains, a linear scan of up to 100 cached tweets
        // per incoming tweet.
        List<Tweet> returnedTweets = new ArrayList<>();
        for (Tweet tweet : tweetsThatHaveCome) {
            if (!mTweets.contains(tweet)) {
                returnedTweets.add(tweet);
            }
        }
        return returnedTweets;
    }

    private void prune(List<Tweet> listToPrune) {
        while (listToPrune.size() > MAX_ITEMS) {
            listToPrune.remove(0);
        }
    }
}
