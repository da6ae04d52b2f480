/*
 * Supplies a list widget with one TweetSourceView per TweetSource, each showing that source's
 * title. setSources copies the given list into the adapter's own list and signals the change.
 * getView then reuses a recycled view or inflates a new one from the tweets_source layout.
 */
package com.beldetro.android.caa.ui.shared.tweets.sources;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter backed by list of TweetSource objects.
 */
public class TweetSourcesAdapter extends BaseAdapter {

    private final Context context;
    private final List<TweetSource> sources = new ArrayList<TweetSource>();

    public TweetSourcesAdapter(Context context) {
        this.context = context;
    }

    public void setSources(List<TweetSource> sources) {
        // Clearing and refilling keeps the same internal list, so later changes to the caller's
        // list don't reach the adapter.
        this.sources.clear();
        this.sources.addAll(sources);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public TweetSource getItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same source only until setSources
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TweetSourceView view;
        if (convertView == null) {
            // The layout's root must be a TweetSourceView or the cast fails. The typeface is
            // applied only on fresh inflation because recycled views already carry it.
            view = (TweetSourceView) View.inflate(context, R.layout.tweets_source, null);
            TypefaceUtil.setRobotoMedium(view);
        } else {
            view = (TweetSourceView) convertView;
        }
        view.setSource(sources.get(position));
        return view;
    }
}
