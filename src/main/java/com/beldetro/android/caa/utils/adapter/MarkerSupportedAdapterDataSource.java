package com.beldetro.android.caa.utils.adapter;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages data with the marker returned by each result. A null marker requests the first page.
 */
public abstract class MarkerSupportedAdapterDataSource<DataType> extends AdapterDataSource<DataType> {

    private boolean mHasMore = true;
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);
    protected final List<DataType> mData = Lists.newArrayList();
    private String mMarker;
    private boolean mReloadPending;
    
    public MarkerSupportedAdapterDataSource(boolean isEndless) {
        super(isEndless);
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DataType getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    public void onResultLoaded(final String marker, boolean hasMore, final List<? extends DataType> data) {
        if (fetchFirstPageIfReloadPending()) {
            return;
        }
        // Cleared before the retry below, or loadMoreData would see a load still running and skip
        // the fetch.
        mIsLoading.set(false);
        mHasMore = hasMore;
        mMarker = marker;
        // An empty page that still has more fetches the next page at once, without notifying the
        // listener.
        if (hasMore && (data == null || data.isEmpty())) {

            //new success result with no items, try getting more items immediately
            loadMoreData();
        } else {
            //done loading data, update the list with the adapter
            if (data != null) {
                mData.addAll(data);
            }

            if (!hasMore) {
                //stop getting new data
                mMarker = null;
                mHasMore = false;
            }

            mDataSourceListener.onLoadFinished();
            mDataSourceListener.notifyDataSetChanged();
        }
    }

    public synchronized void onResultError() {
        if (fetchFirstPageIfReloadPending()) {
            return;
        }
        mIsLoading.set(false);
        mDataSourceListener.onLoadError();
    }

    /**
     * A result that was in flight when reload() ran is discarded and the first page is fetched
     * instead. Returns true when that happened.
     */
    private boolean fetchFirstPageIfReloadPending() {
        if (!mReloadPending) {
            return false;
        }
        mReloadPending = false;
        mIsLoading.set(false);
        loadMoreData();
        return true;
    }

    public abstract void getDataFromServer(final String marker);

    @Override
    public final synchronized void loadMoreData() {
        // Synchronized so the check and set happen together. Calls made while a request is in
        // flight are dropped.
        if (!mIsLoading.get()) {
            mIsLoading.set(true);
            getDataFromServer(mMarker);
        }
    }

    @Override
    public void reload() {
        // If a request is already in flight, its result is discarded and the first page is
        // fetched once it returns.
        mData.clear();
        mMarker = null;
        mReloadPending = mIsLoading.get();
        loadMoreData();
        mDataSourceListener.notifyDataSetChanged();
    }

}
