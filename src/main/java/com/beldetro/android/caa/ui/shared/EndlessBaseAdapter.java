package com.beldetro.android.caa.ui.shared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This adapter has all of the plumbing needed to deal with endlessly scrolling lists, where there are more items
 * to show but those items need to be fetched from somewhere else (server, DB, etc.).
 *
 * This adapter doesn't know anything about how its data is fetched: it does provide remove facilities to replace
 * the loading view when the data is ready.
 */
public abstract class EndlessBaseAdapter extends BaseAdapterWrapper {

    public interface LoadMoreListener {
        // This is called when attempting to load more, return true if you want to keep on loading and false if the data finished.
        boolean onLoadMore(int position);
    }

    /**
     * Starts true, so one loading row follows the items until loading is stopped.
     */
    private final AtomicBoolean mHasMore = new AtomicBoolean(true);
    private final LoadMoreListener mLoadMoreListener;
    private final int mLoadingViewResId;

    private View mLoadingView;

    public EndlessBaseAdapter(ListAdapter listAdapter, LoadMoreListener loadMoreListener, int loadingViewResId) {
        super(listAdapter);
        mLoadMoreListener = loadMoreListener;
        mLoadingViewResId = loadingViewResId;
    }

    public void stopLoadingMore() {
        setKeepOnLoadingMore(false);
    }

    public void restartLoadingMore() {
        setKeepOnLoadingMore(true);
    }

    public void setKeepOnLoadingMore(boolean keepOnLoadingMore) {
        // Notifies only on a real change. getView calls this on every bind of the loading row, and
        // notifying each time would rebind it again.
        boolean sameValue = keepOnLoadingMore == mHasMore.get();
        mHasMore.set(keepOnLoadingMore);

        if (!sameValue) {
            // a transition occurred from load to stop (or vice versa)
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = super.getCount();

        if (mHasMore.get()) {
            // The extra row sits at index super.getCount().
            count++;
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        int viewTypeCount = super.getViewTypeCount();

        // Always one more type, even while no loading row is shown.
        return ++viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = super.getCount();

        if (itemCount == position) {
            // The loading row gets IGNORE_ITEM_VIEW_TYPE, so ListView never recycles it as an item
            // view.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        int itemCount = super.getCount();

        // The loading row and anything past it can't be clicked.
        return !(position >= itemCount) && super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        int itemCount = super.getCount();

        return position >= itemCount ? null : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // this may be the last view, in which case we need to load more
        View view;
        int itemCount = super.getCount();

        // The listener runs each time the loading row is bound, not once per page.
        if (mHasMore.get() && itemCount == position) {
            // With no items the loading row shows but nothing loads. The first page must come from
            // elsewhere.
            if (itemCount > 0) {
                // make sure that having no items won't trigger auto-loading on empty lists.
                boolean stillHasMore = mLoadMoreListener.onLoadMore(position);
                // A false result removes the loading row through notifyDataSetChanged.
                setKeepOnLoadingMore(stillHasMore);
            }
            view = getLoadingView(parent);
        } else {
            view = super.getView(position, convertView, parent);
        }

        return view;
    }

    private View getLoadingView(ViewGroup parent) {
        // the loading view is inflated once and reused
        if (mLoadingView == null) {
            // Inflated with the first parent's context. Later calls return this same view.
            mLoadingView = LayoutInflater.from(parent.getContext()).inflate(mLoadingViewResId, parent, false);
        }
        return mLoadingView;
    }
}
