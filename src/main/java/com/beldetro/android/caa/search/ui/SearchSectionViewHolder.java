/*
 * Holds one section row's views and posts a click event when the row's "more" label is tapped. get
 * reuses the holder stored in a recycled view's tag and inflates the row layout only when no view
 * is passed. setSearchSection and setCount should be called on every binding, because a click
 * posts whichever section and moreFrom those calls last stored.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.search.SearchSectionClickEvent;
import com.beldetro.android.caa.search.json.SearchSection;

import java.util.Locale;

public class SearchSectionViewHolder {

    private Context mContext;
    private View mView;
    private TextView mName;
    private TextView mMore;
    private int mMoreFrom;
    private SearchSection mSearchSection;

    /**
     * Gets the Bus from the application instead of a field. Auto-predict is always false here, and
     * the event carries the stored section and offset.
     */
    private final View.OnClickListener mOnMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeldetroApplication.get(Bus.class).post(new SearchSectionClickEvent(mSearchSection, false, mMoreFrom));
        }
    };

    private SearchSectionViewHolder(View view) {
        mView = view;
        mContext = view.getContext();
        mName = (TextView) view.findViewById(R.id.name);
        mMore = (TextView) view.findViewById(R.id.more);
    }

    public static SearchSectionViewHolder get(Context context, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_section, parent, false);
        }

        SearchSectionViewHolder viewHolder = (SearchSectionViewHolder) convertView.getTag();
        // A view without a holder in its tag gets one attached, so later bindings skip the
        // findViewById lookups.
        if (viewHolder == null) {
            viewHolder = new SearchSectionViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    void setSearchSection(SearchSection searchSection) {
        mSearchSection = searchSection;
        String name = searchSection.getDisplayType();
        // A null display type shows an empty label; any other value is upper-cased in the device
        // locale.
        mName.setText(name != null ? name.toUpperCase(Locale.getDefault()) : "");
    }

    void setCount(int count, int moreFrom) {
        // Stored even when the label ends up hidden.
        mMoreFrom = moreFrom;

        // Zero or negative counts hide the label entirely.
        if (count <= 0) {
            mMore.setVisibility(View.GONE);

        } else {
            // The count fills the placeholder of the search_section_count string, e.g. a count of
            // 12 is substituted into that format.
            String more = String.format(mContext.getString(R.string.search_section_count), count);
            mMore.setText(more);
            mMore.setOnClickListener(mOnMoreClickListener);
            mMore.setVisibility(View.VISIBLE);
        }
    }

    View getView() {
        return mView;
    }
}
