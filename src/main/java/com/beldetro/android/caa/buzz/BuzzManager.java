/*
 * Polls a remote service for a list of BuzzItems and keeps the latest one for each broadcast event
 * id, then notifies listeners held by weak reference. start sets active and sends a request, and
 * each response or error posts buzzRunnable again after the poll period. That keeps one loop
 * running until stop clears active and cancels the requests tagged with TAG. reset drops any
 * pending poll and the stored data, then starts again. The Handler is bound to the looper of the
 * thread that constructs this object.
 */
package com.beldetro.android.caa.buzz;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.buzz.model.BuzzItem;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.CurrentProviderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Listeners;

@Singleton
public class BuzzManager {

    private static final String TAG = BuzzManager.class.getSimpleName();

    /**
     * Gates both sending and rescheduling, so once it is false the poll loop ends at the next
     * getBuzz or scheduleGetBuzz call.
     */
    private boolean active;
    /**
     * Set only after a non-null response has been stored; it gates the immediate delivery in both
     * add-listener methods.
     */
    private boolean buzzLoaded;
    /**
     * Recomputed from zero on each non-null response.
     */
    private int maxBuzz;
    /**
     * Replaced as a whole on each non-null response. If two items share an event id, the later one
     * wins.
     */
    private final Map<String, BuzzItem> buzzMap = Maps.newHashMap();
    private final Listeners<AllBuzzListener> allBuzzListenersList = new Listeners<AllBuzzListener>();
    /**
     * Listeners are registered under a broadcast event id key and held weakly.
     */
    private final Listeners<BuzzListener> buzzListenersMap = new Listeners<BuzzListener>();

    //cache of buzz words texts for quick access
    private String[] buzzWords = null;

    // the app context
    private final Context mContext;

    // the volley request queue
    private final VolleyRequestQueue mVolleyRequestQueue;

    //just keep reposting same runnable so that don't have to create new one every time
    private Runnable buzzRunnable = new Runnable() {
        @Override
        public void run() {
            // The same instance is always posted, so removeCallbacks(buzzRunnable) in reset can
            // find and remove the pending poll.
            getBuzz();
        }
    };
    /**
     * Runs buzzRunnable on the looper of the thread that created this manager.
     */
    private final Handler mHandler = new Handler();
    private final ServiceUrls mServiceUrls;
    private final AppPreferences mAppPreferences;
    private final CurrentProviderManager mCurrentProviderManager;

    /**
     * Only stores its collaborators; no request is sent until start is called.
     */
    @Inject
    public BuzzManager(@AppModule.ForApplication Context context, VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls, AppPreferences appPreferences, CurrentProviderManager currentProviderManager) {
        mContext = context;
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
        mAppPreferences = appPreferences;
        mCurrentProviderManager = currentProviderManager;
    }

    /**
     * Each call starts its own request-and-reschedule chain, so pair it with stop.
     */
    public void start() {
        active = true;
        getBuzz();
    }

    public void stop() {
        active = false;
        // Cancelled requests deliver neither listener callback, so they don't reschedule. A
        // runnable that is already posted still runs, but getBuzz then returns early because
        // active is false.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void reset() {
        // Without this, the pending poll would fire alongside the request that start sends below.
        mHandler.removeCallbacks(buzzRunnable);
        stop();
        // Keeps the add-listener methods from delivering anything until the next response has been
        // stored.
        buzzLoaded = false;
        buzzMap.clear();
        start();
    }

    public BuzzItem getBuzz(String broadcastEventId) {
        // Logs -1 when the id is absent; the method then returns null.
        Logger.d("BuzzManager", String.format("%s: %d", broadcastEventId, buzzMap.containsKey(broadcastEventId) ? buzzMap.get(broadcastEventId).getCount() : -1));
        return buzzMap.get(broadcastEventId);
    }

    public void addAllBuzzListener(AllBuzzListener listener, boolean currentBuzz) {
        if (listener != null) {
            // Only a weak reference is kept, so the caller must hold the listener strongly or it
            // may stop receiving updates.
            allBuzzListenersList.add(listener, Listeners.REFTYPE_WEAK);
            if (buzzLoaded && currentBuzz) {
                // The listener receives a copy, so it cannot change buzzMap.
                listener.onGotAllBuzz(new HashMap<String, BuzzItem>(buzzMap));
            }
        }
    }

    public void removeAllBuzzListener(AllBuzzListener listener) {
        allBuzzListenersList.remove(listener);
    }

    public void addBuzzListener(String broadcastEventId, BuzzListener listener, boolean currentBuzz) {
        if ((broadcastEventId != null) && (listener != null)) {
            buzzListenersMap.add(broadcastEventId, listener, Listeners.REFTYPE_WEAK);
            if (buzzLoaded && currentBuzz) {
                BuzzItem buzzItem = buzzMap.get(broadcastEventId);
                // If the event has no buzz yet, nothing is delivered now; the listener waits for
                // the next poll.
                if (buzzItem != null) {
                    listener.onGotBuzz(buzzItem);
                }
            }
        }
    }

    public void removeListener(String broadcastEventId, BuzzListener listener) {
        buzzListenersMap.remove(broadcastEventId, listener);
    }

    private void scheduleGetBuzz() {
        // The delay is BUZZ_SCHEDULE_POLL_PERIOD, which is 60 000 ms.
        if (active) mHandler.postDelayed(buzzRunnable, AppGlobals.BUZZ_SCHEDULE_POLL_PERIOD);
    }

    private void getBuzz() {

        if (active) {

            // The URL is rebuilt on every poll, so a change of macro region, provider or region
            // takes effect on the next request.
            String url = mServiceUrls.getBuzzUrl(mAppPreferences.getMacroRegion(), mCurrentProviderManager.getCurrentProviderId(),
                    mCurrentProviderManager.getCurrentRegionId());

            // The TAG tag lets stop cancel this request. The anonymous TypeToken captures the
            // generic type List<BuzzItem> for Gson.
            mVolleyRequestQueue.add(new GsonZeeRequest<List<BuzzItem>>(TAG, Request.Priority.NORMAL, Request.Method.GET, url, new TypeToken<List<BuzzItem>>() {
            }.getType(),
                    new Response.Listener<List<BuzzItem>>() {

                        @Override
                        public void onResponse(List<BuzzItem> response) {

                            // A null response leaves the old map and buzzLoaded untouched, yet
                            // still notifies listeners and reschedules.
                            if (response != null) {

                                // get new buzz
                                buzzMap.clear();
                                // Example: counts 3, 12 and 7 leave maxBuzz at 12.
                                maxBuzz = 0;
                                for (BuzzItem buzzItem : response) {
                                    // Null entries are skipped, so they never reach the map or
                                    // maxBuzz.
                                    if (buzzItem != null) {
                                        if (buzzItem.getCount() > maxBuzz) {
                                            maxBuzz = buzzItem.getCount();
                                        }
                                        buzzMap.put(buzzItem.getBroadcastEventId(), buzzItem);
                                    }
                                }
                                buzzLoaded = true;
                            }

                            // Listeners get the stored map even when this response was null.
                            notifyListeners();
                            scheduleGetBuzz();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the last data is kept and the request is retried after one
                            // poll period.
                            scheduleGetBuzz();
                        }
                    }
            )
            );
        }
    }

    private void notifyListeners() {
        // For each key that has listeners, the stored item is looked up; keys with no item get no
        // callback.
        buzzListenersMap.dispatchPerKey(new Listeners.EventPerKey<BuzzListener>() {
            @Override
            protected void dispatch(String key, List<BuzzListener> list) {
                BuzzItem buzzItem = buzzMap.get(key);
                if (buzzItem != null) {
                    for (BuzzListener listener : list) {
                        listener.onGotBuzz(buzzItem);
                    }
                }
            }
        });

        // One copy is shared by all all-buzz listeners, so a change made by one listener is seen
        // by the others.
        final Map<String, BuzzItem> buzzMapCopy = new HashMap<String, BuzzItem>(buzzMap);
        allBuzzListenersList.dispatch(new Listeners.Event<AllBuzzListener>() {
            @Override
            protected void dispatch(AllBuzzListener listener) {
                listener.onGotAllBuzz(buzzMapCopy);
            }
        });
    }

    public String getBuzzText(BuzzItem buzzItem) {

        if (buzzWords == null) {
            // The array is loaded once and cached. It needs at least six entries for the lookup
            // below.
            buzzWords = mContext.getResources().getStringArray(R.array.programme_info_buzz);
        }

        int cnt = buzzItem.getCount();
        // The bands are 0–9 for index 0, 10–29 for 1, 30–59 for 2, 60–149 for 3, 150–400 for 4 and
        // anything above 400 for 5. For example, a count of 45 gives buzzWords[2]. Negative counts
        // fall into index 0.
        return cnt <= 9 ? buzzWords[0] : cnt <= 29 ? buzzWords[1] : cnt <= 59 ? buzzWords[2] : cnt <= 149 ? buzzWords[3] : (cnt <= 400 ? buzzWords[4] : buzzWords[5]);
    }

    public interface BuzzListener {
        public void onGotBuzz(BuzzItem buzzItem);
    }

    public interface AllBuzzListener {
        public void onGotAllBuzz(Map<String, BuzzItem> buzzMap);
    }

}
