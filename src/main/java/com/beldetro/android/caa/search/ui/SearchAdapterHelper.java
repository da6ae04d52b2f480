/*
 * Builds a section header row through SearchSectionViewHolder and decides which count it shows. A
 * count of 0 is passed whenever the count should be hidden.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.search.json.SearchSection;

public class SearchAdapterHelper
{

    static View getSectionView(Context context, SearchSection searchSection, View convertView, ViewGroup parent, boolean shouldDisplayTotalCount)
    {
        SearchSectionViewHolder viewHolder = SearchSectionViewHolder.get(context, convertView, parent);
        viewHolder.setSearchSection(searchSection);

        // The total count is shown in detail views; otherwise only the number of results still to
        // load is shown.
        int count = shouldDisplayTotalCount ? searchSection.getTotalCount() : searchSection.getMoreCount();

        String tag = searchSection.getTag();

        boolean isTopSearches = SearchSection.JSON_LABEL_TOP_SEARCHES.equals(tag);
        boolean isTopResults = SearchSection.JSON_LABEL_TAG_TOP.equals(tag);
        boolean hideChannelCount = searchSection.isChannels() && !shouldDisplayTotalCount;

        // Top searches and top results never show a count; channels hide theirs unless the total
        // count is being shown.
        boolean shouldHideCount = isTopSearches || isTopResults || hideChannelCount;
        viewHolder.setCount(shouldHideCount ? 0 : count, searchSection.getMoreFrom());
        return viewHolder.getView();
    }
}
