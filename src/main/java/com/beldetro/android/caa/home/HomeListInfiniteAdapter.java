/*
 * Base list adapter that pages items in from the network: subclasses supply the request for the
 * latest or for older items, and the adapter queues it on the shared Volley queue. It keeps at
 * most one request outstanding through mGsonZeeRequest, which onErrorResponse or onRequestFinished
 * clears. Attaching the list view starts the first fetch. While items exist and the bottom has not
 * been reached, getCount reports one extra row for the placeholder view, whose state shows loading
 * or no network.
 */
package com.beldetro.android.caa.home;

import android.content.Context;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.NetworkHandler;

/**
 * Adapter that returns a single additional row to serve as a place holder while the bottom of the list
 * has not been reached.
 */
public abstract class HomeListInfiniteAdapter<ITEMTYPE, JSONRESPONSETYPE> extends BaseAdapter implements Response.ErrorListener {

    protected String mHistoricMarker;
    protected boolean mIsBottomOfListReached;
    /**
     * Records which kind of fetch execFetch last issued; subclasses read it through
     * isExpectingHistoric.
     */
    private boolean mIsExpectingHistoric;
    protected HomeListView mListView;
    protected List<ITEMTYPE> mItems;
    /**
     * Non-null while a request is pending; both fetch methods do nothing until it is cleared.
     */
    private GsonZeeRequest<JSONRESPONSETYPE> mGsonZeeRequest;
    private Runnable mFetchLatestRunnable = new Runnable() {

        @Override
        public void run() {
            execFetch(false);
        }
    };
    private Runnable mFetchHistoricRunnable = new Runnable() {

        @Override
        public void run() {
            execFetch(true);
        }
    };
    protected final PlaceholderView mPlaceholderView;

    public HomeListInfiniteAdapter(Context context) {
        mItems = Lists.newArrayList();
        mPlaceholderView = new PlaceholderView(context);
    }

    public void setListView(HomeListView listView) {
        mListView = listView;
        fetchLatestItems();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mListView != null) {
            mListView.clearOverlay();
        }
        super.notifyDataSetChanged();
    }

    protected void execFetch(boolean historic) {
        mIsExpectingHistoric = historic;
        // With no pending request this does nothing; otherwise it queues the request and sets the
        // placeholder to loading.
        if (mGsonZeeRequest != null) {
            BeldetroApplication.get(VolleyRequestQueue.class).add(mGsonZeeRequest);
            mPlaceholderView.setState(PlaceholderView.State.LOADING);
        }
    }

    protected abstract GsonZeeRequest<JSONRESPONSETYPE> getGsonZeeRequest(boolean historic);

    public void fetchLatestItems() {
        if (mGsonZeeRequest == null) {
            GsonZeeRequest<JSONRESPONSETYPE> request = getGsonZeeRequest(false);
            if (request != null) {
                mGsonZeeRequest = request;
                // A request that may be served from cache is queued at once. Otherwise it waits
                // for connectivity through NetworkHandler, and if that reports it cannot run, the
                // placeholder shows no network while the request stays set.
                if (mGsonZeeRequest.shouldCache()) {
                    mFetchLatestRunnable.run();
                } else if (!NetworkHandler.runOnMainThreadWhenConnected(mFetchLatestRunnable)) {
                    mPlaceholderView.setState(PlaceholderView.State.NO_NETWORK);
                }
            }
        }
    }

    /**
     * Same flow as fetchLatestItems, but asks the subclass for the older-items request.
     */
    public void fetchHistoricItems() {
        if (mGsonZeeRequest == null) {
            GsonZeeRequest<JSONRESPONSETYPE> request = getGsonZeeRequest(true);
            if (request != null) {
                mGsonZeeRequest = request;
                if (mGsonZeeRequest.shouldCache()) {
                    mFetchHistoricRunnable.run();
                } else if (!NetworkHandler.runOnMainThreadWhenConnected(mFetchHistoricRunnable)) {
                    mPlaceholderView.setState(PlaceholderView.State.NO_NETWORK);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the request lets the next fetch call build a new one.
        mGsonZeeRequest = null;
        if (error instanceof NoConnectionError) {
            BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
        } else {
            BeldetroApplication.get(ToastManager.class).showGenericServerError();
        }
    }

    public void onRequestFinished() {
        mGsonZeeRequest = null;
    }

    @Override
    public int getCount() {
        // Example: 10 items with the bottom not reached gives 11, and the last row is the
        // placeholder. An empty list gives 0, so no placeholder row appears.
        int c = mItems.size();
        if (c != 0) {
            if (!mIsBottomOfListReached) {
                c++;
            }
        }
        return c;
    }

    @Override
    public ITEMTYPE getItem(int position) {
        // The placeholder position beyond the items returns null.
        return position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean isExpectingHistoric() {
        return mIsExpectingHistoric;
    }
}
