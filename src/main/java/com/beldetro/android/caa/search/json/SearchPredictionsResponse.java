/*
 * Gson target for a predictions reply. The JSON docs array becomes a list of SearchResult, and the
 * list is null when the field is missing.
 */
package com.beldetro.android.caa.search.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchPredictionsResponse {

    @SerializedName("docs")
    private ArrayList<SearchResult> mPredictions;

    public ArrayList<SearchResult> getPredictions() {
        return mPredictions;
    }

    public void setPredictions(ArrayList<SearchResult> predictions) {
        this.mPredictions = predictions;
    }
}
