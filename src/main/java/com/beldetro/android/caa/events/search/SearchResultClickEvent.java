/*
 * Records a clicked SearchResult with its index, an offset and whether the result came from auto
 * prediction.
 */
package com.beldetro.android.caa.events.search;

import com.beldetro.android.caa.search.json.SearchResult;

public class SearchResultClickEvent {


    private final SearchResult mSearchResult;
    private final int mIndex;
    private final int mOffset;
    private final boolean mIsAutoPrediction;

    public SearchResultClickEvent(final SearchResult searchResult, int index, boolean isAutoPrediction, int offset) {
        mSearchResult = searchResult;
        mIndex = index;
        mIsAutoPrediction = isAutoPrediction;
        this.mOffset = offset;
    }

    public SearchResult getResult() {
        return mSearchResult;
    }

    public int getIndex() {
        // The offset is added only when it is positive: index 3 with offset 10 gives 13, and with
        // offset -1 gives 3.
        return mIndex + Math.max(0, mOffset);
    }

    public boolean isAutoPrediction() {
        return mIsAutoPrediction;
    }
}
