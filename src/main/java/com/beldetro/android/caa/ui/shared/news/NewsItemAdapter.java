/*
 * Adapts a list of NewsItems to reusable NewsItemView rows. The adapter keeps its own copy of the
 * list, which setNewsItems or clear replaces and which triggers a refresh each time. Positions
 * outside the list are answered with null instead of an exception.
 */
package com.beldetro.android.caa.ui.shared.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.news.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * News items shown as NewsItemViews.
 */
public class NewsItemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<NewsItem> mNewsItems = new ArrayList<NewsItem>();

    public NewsItemAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the items; null clears them. */
    public void setNewsItems(List<NewsItem> newsItems) {
        mNewsItems.clear();
        if (newsItems != null) {
            // The elements are copied into this adapter's own list, so later changes to the
            // caller's list do not change the rows.
            mNewsItems.addAll(newsItems);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mNewsItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsItems.size();
    }

    /** The item at the position, or null past the end (such as a footer row). */
    @Override
    public NewsItem getItem(int position) {
        return position >= 0 && position < mNewsItems.size() ? mNewsItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a NewsItemView can be reused. Any other recycled view is ignored and a new
        // NewsItemView is made.
        NewsItemView view = convertView instanceof NewsItemView ? (NewsItemView) convertView : new NewsItemView(mContext);
        view.setNewsItem(getItem(position));
        return view;
    }
}
