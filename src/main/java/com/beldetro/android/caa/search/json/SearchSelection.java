/*
 * Pairs a query with the id of the chosen result, serialized by Gson under the keys "q" and
 * "doc_id".
 */
package com.beldetro.android.caa.search.json;

import com.google.gson.annotations.SerializedName;

public class SearchSelection
{
    @SerializedName("q")
    private String mQuery;

    @SerializedName("doc_id")
    private String mSearchResultId;

    public SearchSelection(String query, String searchResultId)
    {
        this.mQuery = query;
        this.mSearchResultId = searchResultId;
    }

}
