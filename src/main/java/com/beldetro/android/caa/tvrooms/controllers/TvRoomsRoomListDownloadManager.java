/*
 * Downloads a TV room list in two directions. While the screen is resumed, a polling loop fetches
 * the latest rooms, and fetchHistoricData loads older pages using a marker taken from the model.
 * Each fetch is started through NetworkHandler; when it reports no connection, the model's
 * placeholder switches to no network. Responses are merged into the RoomListModelAdapter, and a
 * weakly held BaseAdapter is told to refresh. onResume starts polling; onPause stops it, cancels
 * the requests tagged with this class name and clears the in-progress flags. The first latest
 * response that arrives while running fires a one-shot listener.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.PlaceholderView;
import com.beldetro.android.caa.tvrooms.models.TvRoomsRoomList;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.ref.WeakReference;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.NetworkHandler;
import misc.Utils;

public class TvRoomsRoomListDownloadManager {

    private static final String TAG = TvRoomsRoomListDownloadManager.class.getSimpleName();

    /**
     * The delay is counted from the end of the previous latest fetch, whether it succeeded or
     * failed, so polls never overlap.
     */
    private static final int FETCH_LATEST_ROOMS_POLLING_TIME = 10000; // 10 seconds

    private TvREndpoint mEndpoint;

    private RoomListModelAdapter mModel;

    private final VolleyRequestQueue mVolleyRequestQueue;

    private Handler mHandler;

    /**
     * These flags block a second request of the same kind while one is outstanding. Each is set
     * when its request is sent and cleared in that request's callbacks or in onPause.
     */
    private boolean mIsHistoricRequestInProgress;
    private boolean mIsLatestRequestInProgress;
    /**
     * This is true between onResume and onPause; responses that arrive while it is false do not
     * update the model.
     */
    private boolean mIsRunning;

    /**
     * Once set this is never reset, so the first-download listener fires at most once per manager.
     */
    private boolean mHasCompletedFirstDownload;

    /**
     * Weak references keep the manager from holding the adapter or listener alive, so each use
     * first checks for a cleared referent.
     */
    private WeakReference<BaseAdapter> mAdapterReference;
    private WeakReference<OnFirstDownloadCompletedListener> mOnFirstDownloadCompletedListenerReference;

    /**
     * This is the polling step posted on mHandler. If a latest fetch is still outstanding it skips
     * the turn, because that fetch's callback posts this runnable again.
     */
    private Runnable mQueueFetchLatestRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsLatestRequestInProgress) {
                queueNetworkRequest(mFetchLatestRunnable);
            }
        }
    };

    /**
     * The fetch runnables are fixed instances so that onPause can remove any pending one from
     * NetworkHandler by identity.
     */
    private Runnable mFetchLatestRunnable = new Runnable() {
        @Override
        public void run() {
            fetchLatestAsync();
        }
    };

    private Runnable mFetchHistoricRunnable = new Runnable() {
        @Override
        public void run() {
            fetchHistoricAsync();
        }
    };

    public TvRoomsRoomListDownloadManager(final TvREndpoint.TvREndpointType endpointType, final String brandId, final String masterbrandId) {
        mModel = new TvRoomsRoomList();
        // Handler() binds to the constructing thread's Looper. The manager must therefore be
        // created on a thread that has one, and polling runs on that thread.
        mHandler = new Handler();
        mEndpoint = new TvREndpoint(endpointType);
        mEndpoint.setBrandId(brandId);
        mEndpoint.setMasterbrandId(masterbrandId);
        mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
    }

    public void onResume() {
        mIsRunning = true;

        // Removing the runnable first stops repeated onResume calls from starting two polling
        // loops.
        mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
        // Polling starts only for endpoints with public access or when a user is logged in;
        // otherwise nothing is fetched until a later onResume.
        if (mEndpoint.hasPublicEndpoint() || BeldetroApplication.get(CurrentUserManager.class).isLoggedIn()) {
            mHandler.post(mQueueFetchLatestRequestRunnable);
        }
    }

    public void onPause() {
        mIsRunning = false;
        // Pausing drops the first-download listener, so it must be set again after resuming if it
        // should still be notified.
        mOnFirstDownloadCompletedListenerReference = null;

        mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
        NetworkHandler.removeCallbacks(mFetchHistoricRunnable);
        NetworkHandler.removeCallbacks(mFetchLatestRunnable);
        mVolleyRequestQueue.cancelAll(TAG);

        // Volley delivers no callbacks for cancelled requests. Without this reset, both fetch
        // kinds would stay blocked after the next onResume.
        mIsHistoricRequestInProgress = false;
        mIsLatestRequestInProgress = false;
    }

    public void setAdapter(final BaseAdapter adapter) {
        mAdapterReference = new WeakReference<BaseAdapter>(adapter);
    }

    public RoomListModelAdapter getModel() {
        return mModel;
    }

    public void setOnFirstDownloadCompletedListener(final OnFirstDownloadCompletedListener onFirstDownloadCompleteListener) {
        mOnFirstDownloadCompletedListenerReference = new WeakReference<OnFirstDownloadCompletedListener>(onFirstDownloadCompleteListener);
    }

    public boolean isFirstDownloadeCompleted() {
        return mHasCompletedFirstDownload;
    }

    public void fetchHistoricData() {
        if (!mIsHistoricRequestInProgress) {
            // The loading placeholder is shown first; queueNetworkRequest replaces it with
            // NO_NETWORK when there is no connection.
            setPlaceholderStateAndNotifyAdapter(PlaceholderView.State.LOADING);
            queueNetworkRequest(mFetchHistoricRunnable);
        }
    }

    private void fetchLatestAsync() {
        if (!mIsLatestRequestInProgress) {
            // Set before queueing; it is cleared by addLatestContent on success or by the error
            // listener.
            mIsLatestRequestInProgress = true;
            final Response.Listener<TvRoomsRoomListResponse> listener = new Response.Listener<TvRoomsRoomListResponse>() {
                @Override
                public void onResponse(final TvRoomsRoomListResponse response) {
                    // A response that arrives after pause is ignored and schedules no new poll;
                    // the next onResume restarts the loop.
                    if (mIsRunning) {
                        addLatestContent(response);
                    }
                }
            };

            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // Errors are not shown; the next poll is scheduled as usual.
                    mIsLatestRequestInProgress = false;
                    // The check stops an error that arrives after pause from restarting polling.
                    if (mIsRunning) {
                        mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
                        mHandler.postDelayed(mQueueFetchLatestRequestRunnable, FETCH_LATEST_ROOMS_POLLING_TIME);
                    }
                }
            };

            final GsonZeeRequest<TvRoomsRoomListResponse> request = new GsonZeeRequest<TvRoomsRoomListResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET,
                    mEndpoint.getUrl(), TvRoomsRoomListResponse.class, listener, errorListener);
            request.setShouldCache(true);
            mVolleyRequestQueue.add(request);
        }
    }

    private void addLatestContent(final TvRoomsRoomListResponse response) {
        // A null response still counts as the first download and still reschedules the poll; only
        // the merge and the adapter refresh are skipped.
        if (response != null) {
            mModel.addLatest(response);
            notifyDataSetChanged();
        }

        if (!mHasCompletedFirstDownload) {
            mHasCompletedFirstDownload = true;
            if (mOnFirstDownloadCompletedListenerReference != null) {
                OnFirstDownloadCompletedListener listener = mOnFirstDownloadCompletedListenerReference.get();
                if (listener != null) {
                    listener.onFirstDownloadCompleted();
                    // The reference is cleared only after the listener has been called; the flag
                    // above already prevents any second attempt.
                    mOnFirstDownloadCompletedListenerReference = null;
                }
            }
        }

        mIsLatestRequestInProgress = false;
        // Removing and then posting leaves exactly one pending poll on mHandler.
        mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
        mHandler.postDelayed(mQueueFetchLatestRequestRunnable, FETCH_LATEST_ROOMS_POLLING_TIME);
    }

    private void notifyDataSetChanged() {
        if (mAdapterReference != null) {
            final BaseAdapter adapter = mAdapterReference.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void fetchHistoricAsync() {
        if (!mIsHistoricRequestInProgress) {
            mIsHistoricRequestInProgress = true;
            String url = mEndpoint.getUrl();

            // With an empty marker, the plain endpoint URL is requested; otherwise the marker is
            // appended as URL parameters.
            String marker = mModel.getUrlMarker();
            if (!TextUtils.isEmpty(marker)) {
                url = Utils.appendUrlParams(url, marker);
            }

            mVolleyRequestQueue.add(new GsonZeeRequest<TvRoomsRoomListResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET,
                    url, TvRoomsRoomListResponse.class, new Response.Listener<TvRoomsRoomListResponse>() {
                @Override
                public void onResponse(final TvRoomsRoomListResponse response) {
                    if (mIsRunning && response != null) {
                        mModel.addHistory(response);
                        notifyDataSetChanged();
                    }
                    // The flag is cleared even when the response is dropped or null, so later
                    // fetchHistoricData calls are not blocked.
                    mIsHistoricRequestInProgress = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    if (mIsRunning) {
                        // NoConnectionError shows the no-network placeholder; every other
                        // VolleyError shows the generic error placeholder.
                        if (error instanceof NoConnectionError) {
                            setPlaceholderStateAndNotifyAdapter(PlaceholderView.State.NO_NETWORK);
                        } else {
                            setPlaceholderStateAndNotifyAdapter(PlaceholderView.State.ERROR);
                        }
                    }
                    mIsHistoricRequestInProgress = false;
                }
            }));
        }
    }

    private void queueNetworkRequest(final Runnable r) {
        // A false return sets the model's placeholder to NO_NETWORK and refreshes the adapter.
        if (!NetworkHandler.runOnMainThreadWhenConnected(r)) {
            setPlaceholderStateAndNotifyAdapter(PlaceholderView.State.NO_NETWORK);
        }
    }

    private void setPlaceholderStateAndNotifyAdapter(final PlaceholderView.State state) {
        mModel.setPlaceholderState(state);
        notifyDataSetChanged();
    }

    /**
     * This is the model contract the manager writes to. addLatest and addHistory merge responses,
     * getUrlMarker supplies the paging marker for historic fetches, and setPlaceholderState sets
     * the loading, error or no-network state. This class calls none of the other methods.
     */
    public interface RoomListModelAdapter {
        void clear();

        int getModelTypeCount();

        int getModelCount();

        int getModelActualCount();

        int getModelItemType(final int position);

        Object getModelItem(final int position);

        void addLatest(final TvRoomsRoomListResponse response);

        void addHistory(final TvRoomsRoomListResponse response);

        String getUrlMarker();

        void setPlaceholderState(final PlaceholderView.State state);
    }
}
