/*
 * List adapter that shows mention suggestions as rows with a name, a subtitle and an avatar.
 * Suggestions come from its Filter. On a worker thread the Filter concatenates the results of each
 * MentionsFilter in constructor order. On the UI thread publishResults then replaces the list and
 * notifies observers.
 */
package com.beldetro.android.caa.ui.posts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.posts.filters.MentionsFilter;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MentionsAdapter extends BaseAdapter implements Filterable {

    /**
     * Changed only in publishResults, which Filter calls on the UI thread, so getView and getCount
     * read it on that thread.
     */
    private final List<MentionModel> mSuggestions = new ArrayList<MentionModel>();
    private final List<MentionsFilter> mFilters;

    public MentionsAdapter(MentionsFilter... mentionFilters) {
        // Fixed-size view of the varargs array; the filter order here sets the order of
        // suggestions.
        mFilters = Arrays.asList(mentionFilters);
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public MentionModel getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {
            // Inflates a new row only when there is no recycled view; otherwise the recycled row
            // is rebound below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_autocomplete_item, parent, false);
        } else {
            view = convertView;
        }

        final MentionModel m = getItem(position);

        final TextView nameView = (TextView) view.findViewById(R.id.mention_autocomplete_name);
        nameView.setText(m.getName());

        // Gives the type label alone when no follower count is set, or the label, a middle dot,
        // the formatted count and " Followers" when one is.
        String subtitle = m.getDisplayableType() + (m.hasFollowers() ? " \u00b7 " + m.getFormattedFollowers() + " Followers" : "");
        final TextView subtitleView = (TextView) view.findViewById(R.id.mention_autocomplete_subtitle);
        subtitleView.setText(subtitle);

        final ZeeNetworkImageView avatarView = (ZeeNetworkImageView) view.findViewById(R.id.mention_autocomplete_avatar);
        avatarView.setImageUrl(m.getImageUrl());

        return view;
    }

    private void setSuggestions(List<MentionModel> suggestions) {
        mSuggestions.clear();
        mSuggestions.addAll(suggestions);
    }

    // Note that this filters asynchronously and not on same thread..
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<MentionModel> suggestions = new ArrayList<MentionModel>();
                // The constraint is not passed to the filters; each filter returns its own current
                // matches, and these are appended in order.
                for (MentionsFilter filter : mFilters) {
                    suggestions.addAll(filter.performFilteringSync());
                }

                final FilterResults results = new FilterResults();
                results.count = suggestions.size();
                results.values = suggestions;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values leave the current suggestions untouched.
                if (results.values != null) {
                    setSuggestions((List<MentionModel>) results.values);
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        // An empty result still clears the list, but observers are told the data
                        // is invalid rather than changed.
                        notifyDataSetInvalidated();
                    }
                }
            }
        };
    }

}
