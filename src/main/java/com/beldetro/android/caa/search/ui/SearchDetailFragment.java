/*
 * Shows one search section's results as an endless list, seeded either from results passed in the
 * arguments or by a fresh SearchManager query. setSearchDetails stores the tag, term, starting
 * offset and total, then either fills the adapter or requests the first page. The search callback
 * appends each later page and updates the total. When the list reaches its end, the load-more
 * listener turns the row position into a server index and queries again only while that index is
 * below the total.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.search.SearchManager;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.ui.shared.EndlessBaseAdapter;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment for displaying detailed search results (starting from a search section).
 */
public class SearchDetailFragment extends ZeeFragmentBase {
    /**
     * Argument keys are written by getBundle and read back by the private
     * setSearchDetails(Bundle), so both sides must use the same names.
     */
    private static final String BUNDLE_SEARCH_TAG = "searchType";
    private static final String BUNDLE_SEARCH_TERM = "searchTerm";
    private static final String BUNDLE_MORE_FROM = "moreFrom";
    private static final String BUNDLE_SEARCH_RESULTS = "searchResults";
    private static final String BUNDLE_TOTAL_COUNT = "totalCount";
    private static final String BUNDLE_IS_AUTOPREDICT = "is_autopredict";

    /**
     * Tag for two-pane search detail fragment.
     */
    public static final String TAG_TWO_PANE = SearchDetailFragment.class.getName() + "_twoPane";

    /**
     * Tag for single-pane search detail fragment.
     */
    public static final String TAG_SINGLE_PANE = SearchDetailFragment.class.getName() + "_singlePane";

    private SearchDetailAdapter mAdapter;
    private SearchManager mSearchManager;
    private String mSearchTerm;
    private String mSearchTag;
    private int mMoreFrom;
    private int mTotalCount;
    /**
     * The same object is handed to the click listener built in onCreateView, so a later set() here
     * is seen on clicks without rebuilding the listener.
     */
    private AtomicBoolean mIsAutoPredict = new AtomicBoolean();


    /**
     * Each results page overwrites mTotalCount with the server's latest total before appending.
     * Empty or failed searches only stop the adapter's load-more state, so it stops asking for
     * pages.
     */
    private final SearchManager.Callback mSearchCallback = new SearchManager.Callback() {
        @Override
        public void onSearchResults(ArrayList<SearchResult> results, int totalCount) {
            SearchDetailFragment.this.mTotalCount = totalCount;
            mAdapter.addSearchResults(results);
        }

        @Override
        public void onNoSearchResults() {
            mAdapter.stopLoadingMore();
        }

        @Override
        public void onSearchError() {
            mAdapter.stopLoadingMore();
        }
    };

    private final EndlessBaseAdapter.LoadMoreListener mLoadMoreListener = new EndlessBaseAdapter.LoadMoreListener() {
        @Override
        public boolean onLoadMore(int position) {
            // position counts rows in this list, and the list starts at server index mMoreFrom.
            // For example, mMoreFrom 5 and position 20 give index 25, which is fetched only if the
            // total is above 25. Returning false tells the adapter that no more rows exist.
            final int nextIndex = position + mMoreFrom;
            final boolean areMoreResults = nextIndex < mTotalCount;
            if (areMoreResults)
                doSearch(nextIndex);
            return areMoreResults;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchManager = BeldetroApplication.get(SearchManager.class);
        mAdapter = new SearchDetailAdapter(mActivity, mLoadMoreListener);
        Bundle intentExtras = getArguments();
        setSearchDetails(intentExtras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_detail_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        // mMoreFrom is copied here as an int, so this listener keeps the offset that was current
        // when the view was created.
        listView.setOnItemClickListener(new SearchResultClickListener(mBus, mIsAutoPredict, mMoreFrom));
        return view;
    }

    private void setSearchDetails(Bundle intentExtras) {
        if (intentExtras != null) {
            ArrayList<SearchResult> results = intentExtras.getParcelableArrayList(BUNDLE_SEARCH_RESULTS);
            setSearchDetails(
                intentExtras.getString(BUNDLE_SEARCH_TAG),
                intentExtras.getString(BUNDLE_SEARCH_TERM),
                intentExtras.getInt(BUNDLE_MORE_FROM),
                results,
                intentExtras.getInt(BUNDLE_TOTAL_COUNT),
                intentExtras.getBoolean(BUNDLE_IS_AUTOPREDICT));
        }
    }

    void setSearchDetails(String searchTag, String searchTerm, int moreFrom, ArrayList<SearchResult> results, int totalCount, boolean isAutoPredict) {
        // A repeat of the same tag and term is ignored entirely, which keeps the pages already
        // loaded.
        final boolean isSameSearch = isSameSearch(searchTag, searchTerm);
        if (!isSameSearch) {
            mSearchTag = searchTag;
            mSearchTerm = searchTerm;
            mMoreFrom = moreFrom;
            mTotalCount = totalCount;
            mIsAutoPredict.set(isAutoPredict);
            mAdapter.clear();

            // Supplied results fill the list directly, with loading enabled while fewer rows than
            // the total exist; for example, 10 of 42 allows more. Null results mean none were
            // supplied, so the first page is fetched from moreFrom.
            if (results != null) {
                final boolean hasMoreResults = results.size() < mTotalCount;
                mAdapter.setSearchResults(results, hasMoreResults);
            } else {
                doSearch(moreFrom);
            }
        }
    }

    /**
     * searchTag and searchTerm must be non-null, because equals is called on them. The stored
     * fields are null before the first search, which makes the result false.
     */
    private boolean isSameSearch(String searchTag, String searchTerm) {
        return searchTag.equals(mSearchTag) && searchTerm.equals(mSearchTerm);
    }

    /**
     * Uses the stored term and tag, so setSearchDetails must have set them first.
     */
    private void doSearch(int moreFrom) {
        mSearchManager.search(mSearchTerm, mSearchTag, moreFrom, mSearchCallback);
    }

    /**
     * With no results and a zero total, the fragment fetches its first page itself.
     */
    static Bundle getBundle(String searchTag, String searchTerm, int moreFrom, boolean isAutoPredict) {
        return getBundle(searchTag, searchTerm, moreFrom, null, 0, isAutoPredict);
    }

    static Bundle getBundle(
            String searchTag,
            String searchTerm,
            int moreFrom,
            ArrayList<SearchResult> results,
            int totalCount,
            boolean isAutoPredict) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_SEARCH_TAG, searchTag);
        bundle.putString(BUNDLE_SEARCH_TERM, searchTerm);
        bundle.putInt(BUNDLE_MORE_FROM, moreFrom);
        bundle.putParcelableArrayList(BUNDLE_SEARCH_RESULTS, results);
        bundle.putInt(BUNDLE_TOTAL_COUNT, totalCount);
        bundle.putBoolean(BUNDLE_IS_AUTOPREDICT, isAutoPredict);
        return bundle;
    }
}
