package com.beldetro.android.caa.externalnetworks.twitter.fts;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetsListener;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes tweets from the FTS model on to tweet listeners and falls back
 * to default polling when FTS is not available
 */
public class FTSModelHandler {

    private static final String TAG = FTSModelHandler.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Milliseconds within which if FTS model didn't return valid data
     * then it gets disabled and falls back to default polling
     */
    private static final int FTS_TWEET_TIME_OUT_IN_MILLIS = 5 * 1000;

    private FTSModel fTSModel;
    private FTSDataListener fTSDataListener;
    private FTSTweetsListener fTSTweetsListener;
    private List<TweetsListener> tweetsListeners;
    private boolean noTweetsYet = true;

    /**
     * Notified when FTS answers without tweets or is not available,
     * so that default polling can take over
     */
    public interface FTSTweetsListener {
        void onNoFTSAvailable();

        void onFTSAnsweringButNoTweets();
    }

    public FTSModelHandler(FTSTweetsListener fTSTweetsListener,
                           TweetsListener tweetListener) {
        this.fTSTweetsListener = fTSTweetsListener;
        tweetsListeners = new ArrayList<>();
        tweetsListeners.add(tweetListener);
    }

    public FTSModelHandler(FTSTweetsListener ftsTweetsListener, List<TweetsListener>
            tweetsListeners) {
        this.fTSTweetsListener = ftsTweetsListener;
        this.tweetsListeners = tweetsListeners;
    }

    public void start(String episodeId, long startTime) {
        if (DEBUG) Logger.d(TAG, "FTSModelHandler start");
        if (fTSModel == null) {
            fTSModel = new FTSModel(
                    BeldetroApplication.get(VolleyRequestQueue.class),
                    BeldetroApplication.get(ServiceUrls.class),
                    BeldetroApplication.get(FamilyModeManager.class).getTwitterProfanityMatcher());
        }
        // Binding before setEpisodeID means listeners are told of the reset. UNKNOWN has no case
        // in onDataChanged, so that call does nothing.
        fTSModel.bind(getFTSDataListener());
        fTSModel.setEpisodeID(episodeId);
        // in TIME_OUT milliseconds if we don't receive tweets back then we will fall back to
        // default polling
        BeldetroApplication.handler.postDelayed(fTSModelTimeOutRunnable,
                FTS_TWEET_TIME_OUT_IN_MILLIS);
        fTSModel.start(startTime);
    }

    public void stop() {
        if (fTSModel != null) {
            fTSModel.stop();
            BeldetroApplication.handler.removeCallbacks(fTSModelTimeOutRunnable);
            fTSModel.unbind(fTSDataListener);
        }
    }

    /**
     * For manual tweeting
     *
     * @return false if the FTS model has not been started
     */
    public boolean addTweetManually(Tweet manualTweet) {
        if (fTSModel == null) {
            return false;
        }
        fTSModel.addManuallly(manualTweet);
        return true;
    }

    private class FTSDataListener implements DataSource.DataListener {

        @Override
        public boolean onDataChanged() {
            // FTS_UNKNOWN is not handled and leaves listeners untouched.
            switch (fTSModel.getState()) {
                case FTS_PENDING:
                    if (DEBUG) Logger.d(TAG, "FTS pending");
                    fTSTweetsListener.onFTSAnsweringButNoTweets();
                    break;
                case FTS_AVAILABLE:
                    // only the latest batch of tweets is passed on
                    LatestTweets tweets = fTSModel.getLatestTweets();
                    for (TweetsListener tweetsListener : tweetsListeners) {
                        // noTweetsYet is true only for the first batch passed on since this
                        // handler was created.
                        tweetsListener.onNewTweets(tweets, noTweetsYet);
                    }
                    noTweetsYet = false;
                    break;
                case FTS_NOT_SEARCHING_YET:
                case FTS_UNAVAILABLE:
                case FTS_NO_INITIAL_TWEETS_CHANCES_EXCEEDED:
                    fallBackToDefaultPolling();
                    break;
            }
            return true;
        }
    }

    private FTSDataListener getFTSDataListener() {
        if (fTSDataListener == null) {
            fTSDataListener = new FTSDataListener();
        }
        return fTSDataListener;
    }

    /**
     * Once tweets have been passed on, FTS failures and the timeout are ignored and no fallback
     * happens.
     */
    private void fallBackToDefaultPolling() {
        if (noTweetsYet) {
            if (DEBUG) Logger.d(TAG, "FTS fall back");
            fTSTweetsListener.onNoFTSAvailable();
            // stop() must run before the listener is nulled, because it unbinds fTSDataListener.
            stop();
            fTSDataListener = null;
        } else {
            if (DEBUG) Logger.d(TAG, " tweets before time out");
        }
    }

    private Runnable fTSModelTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // TIME_OUT seconds over and no new tweets from FTS then fall back to polling
            Logger.w(TAG, "FTS timeout");
            fallBackToDefaultPolling();
        }
    };

    public void clear() {
        if (fTSModel != null) {
            fTSModel = null;
        }
        if (tweetsListeners != null) {
            tweetsListeners.clear();
            tweetsListeners = null;
        }
        if (fTSTweetsListener != null) {
            fTSTweetsListener = null;
        }
        if (fTSDataListener != null) {
            fTSDataListener = null;
        }
    }
}
