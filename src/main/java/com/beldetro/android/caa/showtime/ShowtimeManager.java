/*
 * Fetches the showtime configuration for a programme's broadcast over a Volley queue, caches each
 * result for five minutes in an LRU cache keyed by broadcast event ID, and hands it to the
 * callbacks registered while the request was in flight. load either answers from a fresh cache
 * entry, joins the pending request for the same broadcast, or cancels queued work and starts
 * doLoad for a new broadcast. On success the programme zone URL gets the query string from
 * enrichConfigUrls before the config is cached and delivered. pendingConfigBroadcastId,
 * callbacksList and programme are shared state read and written by load and the response
 * listeners.
 */
package com.beldetro.android.caa.showtime;

import android.support.v4.util.LruCache;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.showtime.model.ShowtimeProgrammeZone;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

@Singleton
public class ShowtimeManager {
    private static final String TAG = ShowtimeManager.class.getSimpleName();
    /**
     * LruCache built with a plain int counts entries, so at most ten broadcasts' configs are kept
     * before the least recently used is evicted.
     */
    private final int CACHE_SIZE = 10;
    /**
     * Callers waiting on the single in-flight request; only the cache is guarded by synchronized
     * blocks, this list is not.
     */
    private final List<LoadShowtimeConfigCallback> callbacksList = new ArrayList<LoadShowtimeConfigCallback>();
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final LruCache<String, ShowtimeConfigCacheEntry> cachedConfigsMap = new LruCache<String, ShowtimeConfigCacheEntry>(CACHE_SIZE);
    /**
     * Broadcast ID of the request in flight, or null when none is pending; load compares against
     * it to decide whether to start a new request.
     */
    private String pendingConfigBroadcastId;
    /**
     * Last programme given to load with a non-null broadcast ID; doLoad reads it to build the
     * request URL.
     */
    private EpgProgramme programme;
    private String mManagedParams;

    /**
     * Stamps each cached config with server time at creation so load can judge its age.
     */
    private class ShowtimeConfigCacheEntry {
        ShowtimeConfig config;
        long lastUpdated;

        public ShowtimeConfigCacheEntry(ShowtimeConfig config) {
            this.config = config;
            lastUpdated = ServerTime.getInstance().getNow();
        }
    }

    public interface OpenboxCallback {
        public void showHide(boolean hide, int sideMargin, int bottomMargin, int height);
    }

    public interface LoadShowtimeConfigCallback {
        public abstract void onGotShowtimeConfig(String broadcastEventId, ShowtimeConfig config);
    }

    @Inject
    public ShowtimeManager(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls) {
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
    }

    public void stop() {
        // Cancels every queued request tagged with TAG, the tag doLoad gives its config request.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * Does nothing, and never calls cb, when programme or its broadcast event ID is null.
     */
    public void load(EpgProgramme programme, LoadShowtimeConfigCallback cb, String openboxParams, String previewCode) {
        if ((programme != null) && (programme.getBroadcastEventId() != null)) {
            this.programme = programme;
            String broadcastId = programme.getBroadcastEventId();
            final ShowtimeConfigCacheEntry entry;
            synchronized (cachedConfigsMap) {
                entry = cachedConfigsMap.get(broadcastId);
            }
            // cached configs are reused for five minutes
            if ((entry != null) && (entry.lastUpdated > (ServerTime.getInstance().getNow() - (5 * 60 * 1000L)))) {
                if (cb != null) {
                    cb.onGotShowtimeConfig(broadcastId, entry.config);
                }
                return;
            }
            // only start the data load if, either, we don't already have a load pending for the same broadcast ID,
            // or the broadcast ID is different, in which case cancel any load pending
            boolean doLoad = false;
            // A null pending ID never equals broadcastId, so the first load always starts a
            // request; a different ID drops earlier callers, who are never called back.
            if (!broadcastId.equals(pendingConfigBroadcastId)) {
                // stop any existing operation
                mVolleyRequestQueue.cancelAll(TAG);
                callbacksList.clear();

                doLoad = true;
                pendingConfigBroadcastId = broadcastId;
            }
            // Added after any clear, so cb always waits on the request for its own broadcast ID.
            if (cb != null) {
                callbacksList.add(cb);
            }
            if (doLoad) {
                doLoad(openboxParams, previewCode);
            }
        }
    }

    /**
     * Must run after load has set programme, since the URL is built from its channel, service and
     * broadcast IDs.
     */
    private void doLoad(String openboxParams, String previewCode) {
        // Load the metadata for the show
        final String loadBroadcastId = programme.getBroadcastEventId();
        String url = mServiceUrls.getOpenboxConfigUrl(loadBroadcastId,
                programme.getChannel().getMasterbrandId(), programme.getServiceId(), previewCode);
        // Tagging the request with TAG lets load and stop cancel it through cancelAll.
        mVolleyRequestQueue.add(new GsonZeeRequest<ShowtimeConfig>(TAG, Request.Priority.NORMAL, 0,
                url, ShowtimeConfig.class, new Response.Listener<ShowtimeConfig>() {

            @Override
            public void onResponse(ShowtimeConfig response) {
                // A null response is neither cached nor delivered, yet the waiting callbacks are
                // still discarded below.
                if (response != null) {
                    enrichConfigUrls(response, openboxParams, previewCode);
                    synchronized (cachedConfigsMap) {
                        // Keyed by the broadcast ID of the programme that started the request.
                        cachedConfigsMap.put(loadBroadcastId, new ShowtimeConfigCacheEntry(response));
                    }
                    for (LoadShowtimeConfigCallback cb : callbacksList) {
                        cb.onGotShowtimeConfig(loadBroadcastId, response);
                    }
                }
                // Resetting the pending ID lets the next load for the same broadcast start a fresh
                // request once the cache entry has expired.
                callbacksList.clear();
                pendingConfigBroadcastId = null;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // No callback is told about the failure; clearing state means the next load
                // retries from scratch.
                pendingConfigBroadcastId = null;
                callbacksList.clear();
            }
        }));
    }

    /**
     * Builds the query string without a height limit (-1) and appends it to the first zone's URL,
     * keeping the string for getEnrichedParams.
     */
    private void enrichConfigUrls(ShowtimeConfig config, String openboxParams, String previewCode) {
        mManagedParams = enrichConfigUrls(programme, openboxParams, previewCode, -1);
        ShowtimeProgrammeZone zone = config.getProgrammeZone();
        if (zone != null) {
            zone.setUrl(Utils.appendUrlParams(zone.getUrl(), mManagedParams));
        }
    }

    public String getEnrichedParams() {
        return mManagedParams;
    }

    /**
     * Each present value is added as "&name=value" and the leading ampersand is stripped; for
     * example null, null and 300 give "max-height=300", while nulls and a height of zero or less
     * give an empty string.
     */
    public String enrichConfigUrls(EpgProgramme epgProgramme, String openboxParams, String previewCode, int maxHeight) {
        StringBuilder params = new StringBuilder();
        if (openboxParams != null) {
            params.append("&openbox-params=")
                    .append(Utils.urlEncode(openboxParams));
        }
        if (previewCode != null) {
            params.append("&preview-code=")
                    .append(Utils.urlEncode(previewCode));
        }
        if (maxHeight > 0) {
            params.append("&max-height=").append(String.valueOf(maxHeight));
        }
        return ((params.length() > 0) && (params.charAt(0) == '&')) ? params.substring(1) : params.toString();
    }

    /**
     * Returns a readable description of the last loaded programme, or a fixed message if load
     * never accepted one.
     */
    public String getLastProgrammeLoadedDetails(){
        return programme == null ? "No programme loaded" : programme.toString();
    }
}
