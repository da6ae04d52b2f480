/*
 * Describes a click on a SearchSection: the section, a moreFrom position, a result list, a total
 * count and an auto-prediction flag. Both shorter constructors delegate to the five-argument one,
 * so every field is assigned in one place.
 */
package com.beldetro.android.caa.events.search;

import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;

import java.util.ArrayList;

public class SearchSectionClickEvent {


    private final SearchSection mSearchSection;
    private final int mMoreFrom;
    private final ArrayList<SearchResult> mSearchResults;
    private final int mTotalCount;
    private final boolean mIsAutoPredict;

    public SearchSectionClickEvent(final SearchSection searchSection, final boolean isAutoPredict) {
        // Copies moreFrom, the results and the total count from the section itself, so the section
        // must be non-null or this throws NullPointerException.
        this(searchSection, searchSection.getMoreFrom(), searchSection.getResults(), searchSection.getTotalCount(), isAutoPredict);
    }

    public SearchSectionClickEvent(final SearchSection searchSection, final boolean isAutoPredict, final int moreFrom) {
        // Takes moreFrom from the caller and leaves the results null and the total count 0, so
        // readers of this variant must handle a null list.
        this(searchSection, moreFrom, null, 0, isAutoPredict);
    }


    public SearchSectionClickEvent(final SearchSection searchSection,
                                   final int moreFrom,
                                   final ArrayList<SearchResult> searchResults,
                                   final int totalCount,
                                   final boolean isAutoPredict) {
        mSearchSection = searchSection;
        mMoreFrom = moreFrom;
        mSearchResults = searchResults;
        mTotalCount = totalCount;
        mIsAutoPredict = isAutoPredict;
    }

    public SearchSection getSearchSection() {
        return mSearchSection;
    }

    public int getMoreFrom() {
        return mMoreFrom;
    }

    public ArrayList<SearchResult> getSearchResults() {
        return mSearchResults;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public boolean isAutoPredict() {
        return mIsAutoPredict;
    }
}
