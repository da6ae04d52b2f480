/*
 * Polls a trending-statistics endpoint for the current macro region, keeps the latest trend per
 * masterbrand id, and pushes updates to two sets of listeners. start sets the active flag, sends
 * the first request and registers on the bus. Each response or error schedules the next request
 * one interval later through the handler, so polling runs as a chain that only continues while
 * active is true. A location change event resets the cache and restarts the chain. trendingMap and
 * trendsLoaded are written in the response callback and read when a listener is added or notified.
 */
package com.beldetro.android.caa.zstats;

import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.config.LocationChangedEvent;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.zstats.trending.ZStatsTrend;
import com.beldetro.android.caa.zstats.trending.ZStatsTrendingResponse;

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
public class ZStatsManager {

    private static final String TAG = ZStatsManager.class.getSimpleName();

    private final ServiceUrls mServiceUrls;
    private final AppPreferences mAppPreferences;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Bus mBus;
    /**
     * Handler() binds to the looper of the thread that runs the constructor, so the manager must
     * be created on a thread that has a looper, and polls are posted back to that thread.
     */
    private final Handler handler;

    /**
     * Gates both sending a request and scheduling the next one. Clearing it in stop means a late
     * callback does not restart the chain.
     */
    private boolean active;
    /**
     * Set only after a non-null response, so new listeners get no replay before the first
     * successful load.
     */
    private boolean trendsLoaded;

    private final Map<String, ZStatsTrend> trendingMap = new HashMap<>();

    private Listeners<AllTrendsListener> allListenersList  = new Listeners<>();
    /**
     * Listeners here are stored under a masterbrand id, so each one is only told about that id's
     * trend.
     */
    private Listeners<MasterbrandTrendListener> masterbrandListenersMap = new Listeners<>();

    @Inject
    public ZStatsManager(VolleyRequestQueue volleyRequestQueue,
                         AppPreferences appPreferences,
                         ServiceUrls serviceUrls,
                         Bus bus) {
        this.mAppPreferences = appPreferences;
        this.mServiceUrls = serviceUrls;
        this.mBus = bus;
        handler = new Handler();
        this.mVolleyRequestQueue = volleyRequestQueue;
    }

    public void start() {
        active = true;
        getTrending();

        // Registered after the first request is queued. Until stop, any LocationChangedEvent on
        // the bus triggers reset.
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
        active = false;
        handler.removeCallbacks(trendingRunnable);
        // Cancels in-flight requests tagged with TAG. Together with active being false, this keeps
        // any pending poll from scheduling another.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void reset() {
        handler.removeCallbacks(trendingRunnable);
        stop();
        // The cache is cleared between stop and start, so listeners are not replayed data from the
        // previous region before the new request answers.
        trendsLoaded = false;
        trendingMap.clear();
        start();
    }

    @Subscribe
    @SuppressWarnings("UnusedDeclaration")
    public void onLocationChangedEvent(LocationChangedEvent locationChangedEvent) {
        // need to reset to refresh the Currently Trending info
        reset();
    }

    public void addListener(AllTrendsListener listener, boolean callbackOnExistingTrends) {
        if (listener != null) {
            allListenersList.add(listener, Listeners.REFTYPE_WEAK);
            // The replay hands over a copy, so a listener that changes its map cannot alter the
            // cache.
            if (trendsLoaded && callbackOnExistingTrends) {
                // Dispatch on creation of existing trends, if they exist
                listener.onGotTrends(new HashMap<>(trendingMap));
            }
        }
    }

    public void removeListener(AllTrendsListener listener) {
        allListenersList.remove(listener);
    }

    public void addListener(String masterbrandId, MasterbrandTrendListener listener, boolean callbackOnExistingTrend) {
        if (masterbrandId != null && listener != null) {
            masterbrandListenersMap.add(masterbrandId, listener, Listeners.REFTYPE_WEAK);
            if (trendsLoaded && callbackOnExistingTrend) {
                // Dispatch on creation of existing trend for the given masterbrand, if it exists
                ZStatsTrend trend = trendingMap.get(masterbrandId);
                // No callback is made when the loaded trends have no entry for this id.
                if (trend != null) {
                    listener.onGotTrend(masterbrandId, trend);
                }
            }
        }
    }

    public void removeListener(String masterbrandId, MasterbrandTrendListener listener) {
        masterbrandListenersMap.remove(masterbrandId, listener);
    }

    /**
     * One minute in milliseconds. The wait starts when the previous request answers, not when it
     * was sent.
     */
    private static final int INTERVAL_GET_TRENDING = 60000;

    private void scheduleGetTrending() {
        if (active) {
            handler.postDelayed(trendingRunnable, INTERVAL_GET_TRENDING);
        }
    }
    private Runnable trendingRunnable = new Runnable() {
        @Override
        public void run() {
            getTrending();
        }
    };

    private void getTrending() {
        // If inactive or no macro region is set, nothing is sent and nothing is rescheduled, so
        // polling stays stopped until the next start or reset.
        if(active && mAppPreferences.getMacroRegion() != null) {

            String trendingUrl = mServiceUrls.getZStatsTrendingUrl(mAppPreferences.getMacroRegion());

            GsonZeeRequest<ZStatsTrendingResponse> zStatsTrendRequest = new GsonZeeRequest<>(TAG,
                    Request.Priority.NORMAL,
                    Request.Method.GET,
                    trendingUrl,
                    ZStatsTrendingResponse.class,
                    new Response.Listener<ZStatsTrendingResponse>() {
                        @Override
                        public void onResponse(ZStatsTrendingResponse response) {
                            // On a null response the old cache and trendsLoaded are left as they
                            // were, but listeners are still notified and the next poll is still
                            // scheduled.
                            if (response != null) {
                                // Cleared before refilling, so a masterbrand missing from the new
                                // response drops out. If two trends share an id, the later one
                                // wins.
                                trendingMap.clear();
                                for(ZStatsTrend trend : response.getTrends()) {
                                    if (trend != null) {
                                        trendingMap.put(trend.getMasterbrandId(), trend);
                                    }
                                }
                                trendsLoaded = true;
                            }
                            notifyListeners();
                            scheduleGetTrending();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the cached trends are kept and not re-sent to listeners.
                            // Only the retry is scheduled.
                            scheduleGetTrending();
                        }
                    });
            mVolleyRequestQueue.add(zStatsTrendRequest);
        }
    }

    private void notifyListeners() {
        // dispatch for "per key" case (MC e.g. ITV1, C4 etc)
        masterbrandListenersMap.dispatchPerKey(new Listeners.EventPerKey<MasterbrandTrendListener>() {
            @Override
            public void dispatch(String key, List<MasterbrandTrendListener> listenersInKey) {
                // A per-key listener whose masterbrand has no current trend gets no call this
                // round.
                ZStatsTrend trend = trendingMap.get(key);
                if (trend != null) {
                    for (MasterbrandTrendListener listener : listenersInKey) {
                        listener.onGotTrend(key, trend);
                    }
                }
            }
        });

        // dispatch for "all listeners" case
        final Map<String, ZStatsTrend> trendingMapCopy = new HashMap<>(trendingMap);
        allListenersList.dispatch(new Listeners.Event<AllTrendsListener>() {
            @Override
            public void dispatch(AllTrendsListener listener) {
                listener.onGotTrends(trendingMapCopy);
            }
        });
    }

    /*
     * interface to allow subscription to ALL trend updates
     */
    public interface AllTrendsListener {
        void onGotTrends(Map<String, ZStatsTrend> trendsInfo);
    }

    /*
     * interface to allow subscription to trend updates for particular masterbrand
     */
    public interface MasterbrandTrendListener {
        void onGotTrend(String masterbrandId, ZStatsTrend trend);
    }

}
