/*
 * List adapter over search sections, with each row built by SearchAdapterHelper.getSectionView
 * with its last argument set to true. setSearchSections replaces the whole list and notifies
 * observers, and item ids are simply positions.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class SearchSectionAdapter extends BaseAdapter {
    private final List<SearchSection> mItems;
    private final Context mContext;

    SearchSectionAdapter(Context context) {
        mItems = Lists.newArrayList();
        mContext = context;
    }

    void setSearchSections(List<SearchSection> searchSections) {
        mItems.clear();
        // searchSections must be non-null. The elements are copied into the adapter's own list, so
        // later changes to the caller's list are not seen until the next call.
        mItems.addAll(searchSections);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SearchSection getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return SearchAdapterHelper.getSectionView(mContext, getItem(position), convertView, parent, true);
    }
}
