/*
 * Gson target for one search reply: the start offset, the number of documents found, the list of
 * results and the facets. The JSON keys are public constants so other code can use the same names.
 * Missing int fields stay 0, and missing lists stay null.
 */
package com.beldetro.android.caa.search.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResponse {

    public static final String JSON_LABEL_ITEM_COUNT = "docs_found";
    public static final String JSON_LABEL_RESULTS = "docs";
    public static final String JSON_LABEL_FACETS = "facets";
    public static final String JSON_LABEL_START = "start";

    @SerializedName(JSON_LABEL_START)
    private int mStart;
    @SerializedName(JSON_LABEL_ITEM_COUNT)
    private int mItemCount;
    @SerializedName(JSON_LABEL_RESULTS)
    private ArrayList<SearchResult> mResults;
    @SerializedName(JSON_LABEL_FACETS)
    private ArrayList<SearchFacet> mFacets;

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public ArrayList<SearchResult> getResults() {
        return mResults;
    }

    public void setResults(ArrayList<SearchResult> results) {
        this.mResults = results;
    }

    public ArrayList<SearchFacet> getFacets() {
        return mFacets;
    }

    public void setFacets(ArrayList<SearchFacet> facets) {
        this.mFacets = facets;
    }

}
