/*
 * Wraps a SearchAdapter in EndlessBaseAdapter with a loading-spinner footer, which triggers
 * LoadMoreListener for paged results. Replacing, appending and clearing pass through to the
 * wrapped adapter.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.ui.shared.EndlessBaseAdapter;

import java.util.List;

public class SearchDetailAdapter extends EndlessBaseAdapter
{

    SearchDetailAdapter(Context context, LoadMoreListener loadMoreListener)
    {
        super(new SearchAdapter(context), loadMoreListener, R.layout.loading_spinner);
    }

    void setSearchResults(List<SearchResult> searchResults, boolean shouldKeepOnLoadingMore)
    {
        // Sets the flag before replacing the results, so the next redraw knows whether to keep
        // offering more.
        setKeepOnLoadingMore(shouldKeepOnLoadingMore);
        getWrappedAdapter().setSearchResults(searchResults);
    }

    void addSearchResults(List<SearchResult> searchResults)
    {
        getWrappedAdapter().addSearchResults(searchResults);
    }

    void clear()
    {
        // Re-enables loading more before emptying the list, so a new search can page from the
        // start.
        restartLoadingMore();
        getWrappedAdapter().clear();
    }

    @Override
    public SearchAdapter getWrappedAdapter()
    {
        // The constructor always wraps a SearchAdapter, which this cast relies on.
        return (SearchAdapter) super.getWrappedAdapter();
    }

}
