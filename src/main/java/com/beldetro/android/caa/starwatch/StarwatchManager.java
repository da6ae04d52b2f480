/*
 * Polls a now-viewing service about once a minute on a background thread and groups the returned
 * stars by the broadcast event ids named in their tweets. The grouped map is shared between the
 * poll thread and callers and guarded by synchronizing on the map itself. After each rebuild,
 * listeners are notified through a Handler on the thread that built the manager. Listeners are
 * held weakly, either per event id or for the whole map. start, stop and reset control the thread,
 * and start replays the last data once a response has arrived.
 */
package com.beldetro.android.caa.starwatch;

import android.os.Handler;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingResponse;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingTweet;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import misc.Listeners;
import misc.Utils;

@Singleton
public class StarwatchManager {

    private static final String TAG = StarwatchManager.class.getSimpleName();

    /**
     * Given to per-event listeners that ask for immediate notification when their event has no
     * stars yet. Every such listener receives this same list instance.
     */
    private static List<StarwatchNowViewingStar> s_emptyStarsList = new ArrayList<>();

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final ServiceUrls mServiceUrls;
    /**
     * This is volatile because the poll thread replaces it each cycle while stop cancels it from
     * the caller's thread.
     */
    private volatile RequestFuture<StarwatchNowViewingResponse> mNowviewingFuture;
    private PollThread pollThread;
    private final Map<String, List<StarwatchNowViewingStar>> broadcastEventStarsMap = new HashMap<>();
    private final Listeners<BroadcastEventStarsListener> broadcastEventStarsListenersMap = new Listeners<>();
    private final Listeners<AllStarsListener> allListeners = new Listeners<>();
    /**
     * The no-argument Handler binds to the constructing thread's Looper. The manager must be built
     * on a thread that has one, and notifications run on that thread.
     */
    private final Handler handler;
    /**
     * Set true after a handled response and false again by reset. start only replays data while it
     * is true.
     */
    private boolean loaded = false;

    @Inject
    public StarwatchManager(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls) {
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
        mNowviewingFuture = RequestFuture.newFuture();
        handler = new Handler();
    }

    /**
     * Register a listener.
     *
     * @param broadcastEventId The broadcast event this listener is interested in.
     * @param listener The listener.
     * @param notifyCurrentStars True to dispatch the current stars immediately.
     */
    public void addStarsListener(String broadcastEventId, BroadcastEventStarsListener listener, boolean notifyCurrentStars) {
        // The listener is held weakly, so the caller must keep its own reference to go on
        // receiving updates.
        broadcastEventStarsListenersMap.add(broadcastEventId, listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentStars) {
            List<StarwatchNowViewingStar> stars;
            synchronized (broadcastEventStarsMap) {
                stars = broadcastEventStarsMap.get(broadcastEventId);
            }
            if (stars == null) {
                // Unlike notifyListeners, which skips events with no stars, immediate notification
                // always calls back, with an empty list if nothing is known.
                stars = s_emptyStarsList;
            }
            listener.onGotStars(broadcastEventId, stars);
        }
    }

    /**
     * Remove a listener.
     */
    public void removeStarsListener(String broadcastEventId, BroadcastEventStarsListener listener) {
        broadcastEventStarsListenersMap.remove(broadcastEventId, listener);
    }

    /**
     * Register a listener.
     *
     * @param listener The listener.
     * @param notifyCurrentStars True to dispatch the current stars immediately.
     */
    public void addAllStarsListener(AllStarsListener listener, boolean notifyCurrentStars) {
        allListeners.add(listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentStars) {
            synchronized (broadcastEventStarsMap) {
                // The live map is passed, not a copy, while the lock is held. The poll thread
                // later clears and refills this same map.
                listener.onAllStarsUpdated(broadcastEventStarsMap);
            }
        }
    }

    /**
     * Remove a listener.
     */
    public void removeAllStarsListener(AllStarsListener listener) {
        allListeners.remove(listener);
    }

    public void start() {
        // Replays stored data to listeners before any new poll. Repeated calls while a thread
        // exists start no second thread.
        if (loaded) {
            notifyListeners();
        }
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    public void stop() {
        // Cancels queued requests tagged TAG, ends the thread's loop and interrupts its wait.
        // Dropping the reference lets a later start create a fresh thread, which begins again from
        // the configured URL.
        mVolleyRequestQueue.cancelAll(TAG);
        if (pollThread != null) {
            pollThread.alive = false;
            pollThread.interrupt();
            pollThread = null;
            mNowviewingFuture.cancel(true);
        }
    }

    public void reset() {
        // Because the map and loaded are cleared between stop and start, listeners hear nothing
        // until the new thread's first response.
        stop();
        loaded = false;
        synchronized (broadcastEventStarsMap) {
            broadcastEventStarsMap.clear();
        }
        start();
    }

    private void notifyListeners() {
        synchronized (broadcastEventStarsMap) {
            // This runs under the map lock, so slow callbacks delay the poll thread's next update.
            // Per-event listeners are called only for events with at least one star.
            broadcastEventStarsListenersMap.dispatchPerKey(new Listeners.EventPerKey<BroadcastEventStarsListener>() {
                @Override
                protected void dispatch(String key, List<BroadcastEventStarsListener> listeners) {
                    List<StarwatchNowViewingStar> stars = broadcastEventStarsMap.get(key);
                    if (stars != null && stars.size() > 0) {
                        for (BroadcastEventStarsListener listener : listeners) {
                            listener.onGotStars(key, stars);
                        }
                    }
                }
            });
            allListeners.dispatch(new Listeners.Event<AllStarsListener>() {
                @Override
                protected void dispatch(AllStarsListener listener) {
                    listener.onAllStarsUpdated(broadcastEventStarsMap);
                }
            });
        }
    }

    private class PollThread extends Thread {

        private String nowViewingUrl;
        private boolean alive;

        public PollThread() {
            nowViewingUrl = mServiceUrls.getStarwatchNowViewingUrl();
            alive = true;
        }

        @Override
        public void run() {
            Thread.currentThread().setName(Utils.generateThreadName(null, StarwatchManager.this, this));
            // Each cycle sends one GET, blocks until it succeeds or fails, then waits 60000 ms
            // (one minute) before the next. Failures are dropped and the previous data stays in
            // place.
            while (alive) {
                // A future only completes once, so each poll needs a fresh one
                mNowviewingFuture = RequestFuture.newFuture();
                GsonZeeRequest<StarwatchNowViewingResponse> req = new GsonZeeRequest<StarwatchNowViewingResponse>(
                        TAG,
                        Request.Priority.NORMAL,
                        Request.Method.GET,
                        nowViewingUrl,
                        StarwatchNowViewingResponse.class,
                        mNowviewingFuture,
                        mNowviewingFuture);
                req.registerGsonTypeAdapter(Date.class, new StarwatchDateDeserializer());
                mVolleyRequestQueue.add(req);
                try {
                    // If the interrupt from stop lands here instead of in the sleep, this catch
                    // consumes it. The thread still sleeps a full minute before it sees alive is
                    // false and ends.
                    StarwatchNowViewingResponse response = mNowviewingFuture.get();
                    if (response != null) {
                        handleResponse(response);
                    }
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                }
                try {
                    sleep(60000);
                } catch (InterruptedException e) {
                    alive = false;
                }
            }
        }

        private void handleResponse(StarwatchNowViewingResponse response) {
            // A next-update URL from the server replaces the one polled from then on. It lasts
            // only for this thread.
            if (response.getNextUpdateUrl() != null) {
                nowViewingUrl = response.getNextUpdateUrl();
            }
            synchronized (broadcastEventStarsMap) {
                // The map is rebuilt from scratch, so an event missing from the latest response
                // loses its stars.
                broadcastEventStarsMap.clear();
                if (response.getStars() != null) {
                    for (StarwatchNowViewingStar star : response.getStars()) {
                        // Stars without a user or tweets are skipped. For example, a star whose
                        // tweets name events e1, and then e1 and e2, appears once in e1's list and
                        // once in e2's list because of the contains check.
                        if (star.getUser() != null && star.getTweets() != null) {
                            for (StarwatchNowViewingTweet tweet : star.getTweets()) {
                                if (tweet.getBroadcastEventIds() == null) {
                                    continue;
                                }
                                for (String broadcastEventId : tweet.getBroadcastEventIds()) {
                                    List<StarwatchNowViewingStar> currentStars = broadcastEventStarsMap.get(broadcastEventId);
                                    if (currentStars == null) {
                                        currentStars = new ArrayList<StarwatchNowViewingStar>();
                                        broadcastEventStarsMap.put(broadcastEventId, currentStars);
                                    }
                                    if (!currentStars.contains(star)){
                                        currentStars.add(star);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            loaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    public interface BroadcastEventStarsListener {
        public void onGotStars(String broadcastEventid, List<StarwatchNowViewingStar> stars);
    }

    public interface AllStarsListener {
        public void onAllStarsUpdated(Map<String, List<StarwatchNowViewingStar>> broadcastEventStarsMap);
    }
}
