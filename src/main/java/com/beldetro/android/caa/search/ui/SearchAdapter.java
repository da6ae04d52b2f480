/*
 * A list adapter over a single internal list of SearchResult. Each row is bound through
 * SearchItemViewHolder using the layout from getLayoutResId, which subclasses can override.
 * Setting replaces the contents, adding appends, and clearing empties the list; each of these
 * triggers a redraw.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter
{
    protected final List<SearchResult> mItems = Lists.newArrayList();
    protected final Context mContext;

    SearchAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list have
     * no effect here.
     */
    void setSearchResults(List<SearchResult> searchResults)
    {
        mItems.clear();
        mItems.addAll(searchResults);
        notifyDataSetChanged();
    }

    void addSearchResults(List<SearchResult> searchResults)
    {
        mItems.addAll(searchResults);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changes made through it skip notifyDataSetChanged.
     */
    ArrayList<SearchResult> getSearchResults()
    {
        return (ArrayList<SearchResult>) mItems;
    }

    void clear()
    {
        mItems.clear();
        notifyDataSetChanged();
    }

    protected int getLayoutResId()
    {
        return R.layout.search_item;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public SearchResult getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids do not stay tied to a result after the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchResult searchResult = getItem(position);
        // The view holder reuses convertView when it can, inflating the layout from getLayoutResId
        // otherwise.
        SearchItemViewHolder viewHolder = SearchItemViewHolder.get(mContext, getLayoutResId(), convertView, parent);
        viewHolder.setSearchResult(searchResult);
        return viewHolder.getView();
    }
}
