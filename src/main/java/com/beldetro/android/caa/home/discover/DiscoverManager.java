/*
 * Polls the discover endpoint from the main thread and passes the parsed sections to one weakly
 * held listener. resume stores the listener and posts the request runnable at once. Each success
 * or final error posts it again after REFRESH_INTERVAL, so one chain of requests runs until pause
 * removes the pending post and cancels requests tagged with TAG. restart and
 * setFeatureDraftModeAndRestart rerun this cycle for the same listener, the second after switching
 * between the stream and draft JSON.
 */
package com.beldetro.android.caa.home.discover;

import android.os.Handler;
import android.os.Looper;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.utils.comms.ZeeRetryPolicy;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.LowerCaseEnumTypeAdapterFactory;

/**
 * Provides a way of accessing and periodically refreshing discover data for a {@link com.beldetro.android.caa.home.discover.DiscoverManager.DiscoverManagerListener}
 */
@Singleton
public class DiscoverManager {

    private final static String TAG = DiscoverManager.class.getSimpleName();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms between refreshes, after a response or a final error.
     */
    private static final long REFRESH_INTERVAL = 30 * 60 * 1000; // 30 minutes in milliseconds
    private static final String BASE_JSON = "base/stream.json";
    private static final String BASE_DRAFT_JSON = "base/draft.json";
    /**
     * Passed together with DISCOVER_RETRIES to ZeeRetryPolicy for every request.
     */
    private static final int DISCOVER_TIMEOUT = 2000;
    private static final int DISCOVER_RETRIES = 5;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;
    /**
     * Held weakly so this singleton does not keep the listener alive; it is null while paused.
     */
    private WeakReference<DiscoverManagerListener> mListenerRef;
    private final Handler mHandler;
    private boolean mIsFeatureDraftMode = false;
    private final Runnable mRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Tagged with TAG so that cancelAll(TAG) in pause() drops it. Both a successful
            // response and a final error schedule the next refresh.
            GsonZeeRequest<DiscoverModel> request = new GsonZeeRequest<>(TAG, Request.Priority.NORMAL, Request.Method.GET, getUrl(), DiscoverModel.class, new Response.Listener<DiscoverModel>() {
                @Override
                public void onResponse(DiscoverModel response) {
                    onDiscoverResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.postDelayed(mRequestRunnable, REFRESH_INTERVAL);
                }
            });
            request.setShouldCache(true);
            request.registerGsonTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
            request.setRetryPolicy(new ZeeRetryPolicy(DISCOVER_TIMEOUT, DISCOVER_RETRIES, 1, TAG));
            mVolleyRequestQueue.add(request);
        }
    };

    @Inject
    public DiscoverManager(final AppPreferences appPreferences, final ServiceUrls serviceUrls, final VolleyRequestQueue volleyRequestQueue) {
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
        // Bound to the main looper, so the runnable, the rescheduling and the listener callback
        // all run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void resume(final DiscoverManagerListener listener) {
        mListenerRef = new WeakReference<DiscoverManagerListener>(listener);
        // Each call posts another run, so calls must alternate with pause(); two resumes in a row
        // would start two polling chains.
        mHandler.post(mRequestRunnable);
    }

    public void pause() {
        mListenerRef = null;
        mHandler.removeCallbacks(mRequestRunnable);
        // Cancelling by TAG drops the request in flight, so its callbacks do not schedule another
        // refresh after pausing.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void restart() {
        // The reference is copied before pause() clears the field. If the listener has already
        // been collected, resume gets null and polling restarts with no one to notify.
        WeakReference<DiscoverManagerListener> listenerRef = mListenerRef;
        pause();
        if (listenerRef != null) {
            resume(listenerRef.get());
        }
    }

    public void setFeatureDraftModeAndRestart(boolean isFeaturedDraftMode) {
        mIsFeatureDraftMode = isFeaturedDraftMode;
        restart();
    }

    public boolean isFeatureDraftMode() {
        return mIsFeatureDraftMode;
    }

    private void onDiscoverResponse(final DiscoverModel response) {
        // The next refresh is scheduled before delivery, so polling continues even when no
        // listener is left.
        mHandler.postDelayed(mRequestRunnable, REFRESH_INTERVAL);

        if (mListenerRef != null) {
            DiscoverManagerListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDiscoverResponse(response.getSections());
            }
        }
    }

    private String getUrl() {
        // The draft file is used only when draft mode and debug mode are both on; otherwise the
        // stream file is appended to the base URL.
        return mServiceUrls.getDiscoverFeaturedBaseUrl() + (mIsFeatureDraftMode && mAppPreferences.isDebugMode() ? BASE_DRAFT_JSON : BASE_JSON);
    }

    interface DiscoverManagerListener {
        void onDiscoverResponse(List<DiscoverModel.DiscoverSection> sections);
    }

}
