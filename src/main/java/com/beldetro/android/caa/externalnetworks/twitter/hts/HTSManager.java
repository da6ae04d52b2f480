/*
 * Drives the hashtag-tweet feed for the programme currently on air. checkAvailability asks the
 * server whether the feature applies to the current episode and stores the returned metadata,
 * which later requests read for their timing. startPolling sends one prepopulate request and then
 * poll requests, and each request posts mPoller so another poll follows after poll_refresh_window
 * seconds, until stopPolling cancels queued requests and the pending callback. Responses are
 * filtered by family mode and dispatched to the registered listeners, while mPollerInProgress
 * stops a new tweet request from being sent while one is pending.
 */
package com.beldetro.android.caa.externalnetworks.twitter.hts;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.DateUtilsISO8601;
import misc.Listeners;

@Singleton
public class HTSManager {

    public static final String TAG = HTSManager.class.getSimpleName();

    /**
     * In milliseconds: a first showing must start more than this long before the current
     * programme's start for HTS to be offered.
     */
    private static final int HTS_THRESHOLD = 180000; // 3 mins

    private final VolleyRequestQueue mVolleyRequestQueue;

    private final Listeners<HTSTweetsListener> mListeners;

    private final ServiceUrls mServiceUrls;

    private final CurrentProgrammeManager mCurrentProgrammeManager;

    private final AppPreferences mAppPreferences;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the manager, and mPoller runs on that thread.
     */
    private final Handler mHandler;

    private final Runnable mPoller;

    /**
     * Decides whether startPolling sends the prepopulate request; stopPolling resets it so that a
     * restart prepopulates again.
     */
    private boolean mHasPrepopulated;

    /**
     * True from just before a tweet request is queued until its response or error arrives; while
     * it is set, getTweets skips sending.
     */
    private boolean mPollerInProgress;

    /**
     * Set only by a successful availability response. computeRevealTime and scheduleGetTweets
     * dereference it, so checkAvailability must succeed before polling starts.
     */
    private HTSResponse.Metadata mMetadata;

    private TimeReference mTimeReference;

    /**
     * The last clamped offset, returned when no programme is current; it is 0 before the first
     * computation.
     */
    private long mLastOffsetIntoCurrentBroadcast;

    @Inject
    public HTSManager(VolleyRequestQueue volleyRequestQueue, CurrentProgrammeManager currentProgrammeManager,
                      ServiceUrls serviceUrls, AppPreferences appPreferences) {
        mVolleyRequestQueue = volleyRequestQueue;
        mCurrentProgrammeManager = currentProgrammeManager;
        mServiceUrls = serviceUrls;
        mAppPreferences = appPreferences;

        mListeners = new Listeners<HTSTweetsListener>();
        mHandler = new Handler();
        mPoller = new Runnable() {

            @Override
            public void run() {
                getPollTweets();
            }
        };

        // Defaults to server time; setTimeReference replaces it, which changes the offsets used
        // for reveal times.
        mTimeReference = ServerTime.getInstance();
    }

    public void addPollListener(HTSTweetsListener listener) {
        if (listener != null) {
            mListeners.add(listener, Listeners.REFTYPE_WEAK);
        }
    }

    public void removePollListener(HTSTweetsListener listener) {
        mListeners.remove(listener);
    }

    public void setTimeReference(TimeReference timeReference) {
        mTimeReference = timeReference;
    }

    /**
     * Reports availability through callback, which is ignored when null. It reports unavailable
     * when no programme is current or the request fails; otherwise it reports the result of
     * shouldOfferHTS on the response's broadcast event.
     */
    public void checkAvailability(final ProgrammeActivity activity, final HTSAvailabilityCallback callback) {
        Logger.v(TAG, "checkAvailability()");
        final EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgramme == null) {
            Logger.v(TAG, "checkAvailability() false (currentProgramme is null)");
            notifyAvailabilityCallback(callback, false);
        } else {
            int episodeId = currentProgramme.getEpisodeId();
            String url = mServiceUrls.getHTSAvailabilityUrl(episodeId);
            GsonZeeRequest<HTSResponse> request = new GsonZeeRequest<HTSResponse>(TAG,
                    Request.Priority.IMMEDIATE, Request.Method.GET, url, HTSResponse.class,
                    new Response.Listener<HTSResponse>() {

                        @Override
                        public void onResponse(HTSResponse response) {
                            // Metadata is stored before the decision, so the refresh window is
                            // available even when HTS is not offered.
                            mMetadata = response.metadata;
                            boolean shouldOfferHTS = shouldOfferHTS(activity, currentProgramme, response.broadcastevent);
                            notifyAvailabilityCallback(callback, shouldOfferHTS);
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyAvailabilityCallback(callback, false);
                }
            });
            // Registers the two-format date parser, so first_showing times become Dates, or null
            // when unparseable, which shouldOfferHTS treats as unavailable.
            request.registerGsonTypeAdapter(Date.class, new HTSDateDeserializer());
            request.setSuccessfulStatusCodes(200);
            mVolleyRequestQueue.add(request);
        }
    }

    /**
     * Both fetchers build their URL from the episode id and the reveal time, and do nothing when
     * no programme is current; in that case no further poll is scheduled either, so the loop ends
     * there.
     */
    private void getPrepopulateTweets() {
        Logger.v(TAG, "getPrepopulateTweets()");
        EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgramme != null) {
            int episodeId = currentProgramme.getEpisodeId();
            int revealTime = computeRevealTime();
            String url = mServiceUrls.getHTSPrepopulateUrl(episodeId, revealTime);
            getTweets(url, true);
        }
    }

    private void getPollTweets() {
        Logger.v(TAG, "getPollTweets()");
        EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgramme != null) {
            int episodeId = currentProgramme.getEpisodeId();
            int revealTime = computeRevealTime();
            String url = mServiceUrls.getHTSPollUrl(episodeId, revealTime);
            getTweets(url, false);
        }
    }

    /**
     * Schedules the next poll before checking mPollerInProgress, so the loop keeps running even
     * when this call skips its request because an earlier one is still pending.
     */
    private void getTweets(String url, final boolean isPrepopulateRequest) {
        scheduleGetTweets();
        if (!mPollerInProgress) {
            GsonZeeRequest<HTSResponse> request = new GsonZeeRequest<HTSResponse>(TAG,
                    Request.Priority.HIGH, Request.Method.GET, url, HTSResponse.class,
                    new Response.Listener<HTSResponse>() {

                        @Override
                        public void onResponse(HTSResponse response) {
                            mPollerInProgress = false;

                            List<Tweet> tweets = getFilteredTweets(response.tweets);

                            notifyPollListeners(tweets, isPrepopulateRequest);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mPollerInProgress = false;
                    notifyPollListenersError();
                }
            });
            request.registerGsonTypeAdapter(Date.class, new HTSDateDeserializer());
            request.setSuccessfulStatusCodes(200);
            // Set before queuing, so any getTweets call made before the response returns is
            // skipped.
            mPollerInProgress = true;
            mVolleyRequestQueue.add(request);
        }
    }

    /**
     * Converts raw entries to Tweets in response order. While family mode is on, it drops entries
     * not marked family friendly; with family mode off, every entry is kept.
     */
    private List<Tweet> getFilteredTweets(List<HTSResponse.SmeshTweet> smeshTweets) {
        boolean isFamilyFriendlyEnabled = mAppPreferences.isFamilyModeEnabled();
        List<Tweet> tweets = Lists.newArrayList();
        for (HTSResponse.SmeshTweet smeshTweet : smeshTweets) {
            if (!smeshTweet.smesh.family_friendly && isFamilyFriendlyEnabled) {
                continue;
            }
            Tweet tweet = Tweet.parse(smeshTweet.tweet);
            tweets.add(tweet);
        }
        return tweets;
    }

    /**
     * The first call after construction or after stopPolling fetches the prepopulate batch, and
     * later calls fetch a poll batch. Both paths reach getTweets, which also starts the handler
     * loop.
     */
    public void startPolling() {
        Logger.v(TAG, "startPolling()");
        if (mHasPrepopulated) {
            getPollTweets();
        } else {
            getPrepopulateTweets();
            mHasPrepopulated = true;
        }
    }

    public void stopPolling() {
        Logger.v(TAG, "stopPolling()");
        mHasPrepopulated = false;
        // Cleared here because a cancelled Volley request delivers neither a response nor an
        // error, so the flag would otherwise stay true and block every later request.
        mPollerInProgress = false;
        mVolleyRequestQueue.cancelAll(TAG);
        mHandler.removeCallbacks(mPoller);
    }

    private void scheduleGetTweets() {
        // poll_refresh_window is in seconds; for example, 30 posts mPoller 30000 ms later.
        mHandler.postDelayed(mPoller, mMetadata.poll_refresh_window * 1000);
    }

    private void notifyAvailabilityCallback(HTSAvailabilityCallback callback, boolean available) {
        if (callback != null) {
            if (available) {
                callback.onHTSAvailable();
            } else {
                callback.onHTSUnavailable();
            }
        }
    }

    /**
     * showAllInstantly is true only for the prepopulate batch, so listeners can tell it apart from
     * poll batches.
     */
    private void notifyPollListeners(final List<Tweet> tweets, final boolean showAllInstantly) {
        mListeners.dispatch(new Listeners.Event<HTSTweetsListener>() {

            @Override
            protected void dispatch(HTSTweetsListener listener) {
                listener.onNewHTSTweets(tweets, showAllInstantly);
            }
        });
    }

    private void notifyPollListenersError() {
        mListeners.dispatch(new Listeners.Event<HTSTweetsListener>() {
            @Override
            protected void dispatch(HTSTweetsListener listener) {
                listener.onHTSTweetsError();
            }
        });
    }

    /**
     * Offers HTS only when the broadcast event has a first showing with both times parsed, and
     * that showing started more than HTS_THRESHOLD before the current programme. For example, a
     * first showing four minutes earlier is offered, while one two minutes earlier, or this
     * showing itself, is not.
     */
    private boolean shouldOfferHTS(ProgrammeActivity activity, EpgProgramme currentProgramme,
            HTSResponse.BroadcastEvent broadcastEvent) {
        boolean shouldOffer = false;
        if (broadcastEvent == null || broadcastEvent.first_showing == null ||
                broadcastEvent.first_showing.start_time == null ||
                broadcastEvent.first_showing.end_time == null) {
            Logger.v(TAG, "shouldOfferHTS: false (first_showing is null)");
        } else {
            if (broadcastEvent.first_showing.start_time.before(
                    new Date(currentProgramme.getStartTime() - HTS_THRESHOLD))) {
                Logger.v(TAG, "First airing date is " +
                        DateUtilsISO8601.formatTime(broadcastEvent.first_showing.start_time.getTime()) +
                        ". This programme's start time is " + DateUtilsISO8601.formatTime(currentProgramme.getStartTime()));
                shouldOffer = true;
            } else {
                Logger.v(TAG, "shouldOfferHTS: false (fallback)");
            }
        }
        return shouldOffer;
    }

    /**
     * Rounds the offset down to a whole poll window, so requests within one window share a reveal
     * time. For example, 125000 ms with a 30-second window gives 125 s, remainder 5, so the result
     * is 120. poll_refresh_window must be nonzero for the remainder.
     */
    private int computeRevealTime() {
        long offsetInShowInSeconds = computeTimeOffsetInCurrentBroadcast() / 1000;
        long mod = offsetInShowInSeconds % mMetadata.poll_refresh_window;
        long revealTimeInSeconds = offsetInShowInSeconds - mod;
        return (int) revealTimeInSeconds;
    }

    /**
     * @return time offset in milliseconds.
     */
    public long computeTimeOffsetInCurrentBroadcast() {
        // current programme should never be null here
        // but in the case it is, we can fallback to using the last value
        EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgramme == null) {
            return mLastOffsetIntoCurrentBroadcast;
        } else {
            long now = mTimeReference.getCurrentTimeMillis();
            long startTime = currentProgramme.getStartTime();
            long endTime = currentProgramme.getEndTime();
            long duration = endTime - startTime;
            // The offset is clamped into [0, duration]: before the start it is 0, and for a
            // one-hour programme queried 70 minutes in it is 3600000.
            mLastOffsetIntoCurrentBroadcast = now - startTime;
            mLastOffsetIntoCurrentBroadcast = Math.max(0, mLastOffsetIntoCurrentBroadcast);
            mLastOffsetIntoCurrentBroadcast = Math.min(duration, mLastOffsetIntoCurrentBroadcast);
            return mLastOffsetIntoCurrentBroadcast;
        }
    }

    public interface HTSTweetsListener {
        void onNewHTSTweets(List<Tweet> tweets, boolean showAllInstantly);

        void onHTSTweetsError();
    }

    public interface HTSAvailabilityCallback {
        void onHTSAvailable();

        void onHTSUnavailable();
    }

    /**
     * createFromParcel indexes values() with the written ordinal, so writing and reading both rely
     * on the declaration order ON, OFF.
     */
    public enum State implements Parcelable {
        ON, OFF;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return State.values()[source.readInt()];
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };

    }

}
