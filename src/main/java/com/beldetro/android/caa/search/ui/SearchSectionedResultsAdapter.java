/*
 * Flattens search sections into one result list for a sticky-header list, where each result
 * remembers its section. setSearchSections replaces the adapter's items with every section's
 * results in section order. Each result is stamped with a copy of its section made by
 * SearchSection.newInstance. The header methods then read that parent section back for each
 * position to build headers and group rows.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchSectionedResultsAdapter extends SearchAdapter implements StickyListHeadersAdapter {
    
    SearchSectionedResultsAdapter(Context context) {
        super(context);
    }

    void setSearchSections(List<SearchSection> sections) {
        List<SearchResult> results = getSectionedSearchResults(sections);
        // Items are replaced, not appended, and notifyDataSetChanged refreshes the list.
        mItems.clear();
        mItems.addAll(results);
        notifyDataSetChanged();
    }

    private List<SearchResult> getSectionedSearchResults(List<SearchSection> sections) {
        List<SearchResult> results = Lists.newArrayList();
        for (SearchSection searchSection : sections) {
            List<SearchResult> resultsForSection = searchSection.getResults();
            // One copy per section is shared by all of that section's results.
            SearchSection parentSearchSection = SearchSection.newInstance(searchSection);
            for (SearchResult searchResult : resultsForSection) {
                searchResult.setParentSection(parentSearchSection);
            }
            results.addAll(resultsForSection);
        }
        return results;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return SearchAdapterHelper.getSectionView(mContext, getItem(position).getParentSection(), convertView, parent, false);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose sections share a tag get equal ids, so the sticky-header list groups them
        // under one header.
        return getItem(position).getParentSection().getTag().hashCode();
    }
}
