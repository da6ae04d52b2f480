/*
 * Wraps a ListAdapter so a subclass can override single adapter calls while all the others pass
 * straight through. The constructor registers an observer on the wrapped adapter that relays its
 * change and invalidation events as this adapter's own. Views bound to the wrapper therefore
 * refresh when only the wrapped adapter announces new data.
 */
package com.beldetro.android.caa.ui.shared;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A BaseAdapter that hands every call to a wrapped ListAdapter, so a subclass overrides only what
 * it changes. Changes of the wrapped adapter are passed on to this adapter's observers.
 */
public class BaseAdapterWrapper extends BaseAdapter {

    private final ListAdapter mWrappedAdapter;

    public BaseAdapterWrapper(ListAdapter wrappedAdapter) {
        mWrappedAdapter = wrappedAdapter;
        // Without this relay, a list bound to the wrapper would keep showing stale rows after the
        // wrapped data changed.
        mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ListAdapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public int getCount() {
        return mWrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The position-based calls pass the position on unchanged. A subclass that adds or shifts
        // rows must override all of them together with getCount.
        return mWrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrappedAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mWrappedAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrappedAdapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrappedAdapter.areAllItemsEnabled();
    }
}
