/*
 * Abstract paged list source: subclasses supply the items, say whether more exist, load the next
 * page or reload, and report through a listener.
 */
package com.beldetro.android.caa.utils.adapter;

public abstract class AdapterDataSource<T> {

    protected DataSourceListener mDataSourceListener;
    /**
     * Fixed at construction; this class only stores and returns it.
     */
    private boolean mIsEndless;

    public AdapterDataSource(boolean isEndless) {
        mIsEndless = isEndless;
    }

    public void setDataSourceListener(final DataSourceListener dataSourceListener) {
        mDataSourceListener = dataSourceListener;
    }

    /**
     * Empty lifecycle hooks for subclasses to override.
     */
    public void onStart() {

    }

    public void onStop() {

    }

    public abstract boolean isEmpty();

    public abstract int getCount();

    public abstract T getItem(int position);

    public abstract boolean hasMore();

    public abstract void loadMoreData();

    public abstract void reload();

    public boolean isEndless() {
        return mIsEndless;
    }

    public interface DataSourceListener {

        public void notifyDataSetChanged();

        public void onLoadFinished();
        public void onLoadError();
    }

}
