/*
 * Supplies autocomplete predictions. Filter runs performFiltering off the main thread, where it
 * blocks on a Volley RequestFuture for a prediction request and wraps the parsed list.
 * publishResults then replaces the adapter's items and refreshes the view. A constructor flag
 * makes the first filtering pass return nothing. Empty queries, interruptions and request failures
 * also return null, which publishResults turns into an empty list.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.SearchManager;
import com.beldetro.android.caa.search.json.SearchPredictionsResponse;
import com.beldetro.android.caa.search.json.SearchResult;

import java.util.List;
import java.util.concurrent.ExecutionException;

import com.android.volley.toolbox.RequestFuture;

public class SearchPredictionsAdapter extends SearchAdapter implements Filterable {
    private final SearchManager mSearchManager;
    private boolean mShouldSuppressDropDownFirstTime;

    SearchPredictionsAdapter(Context context, SearchManager searchManager, boolean suppressDropDownFirstTime) {
        super(context);
        mSearchManager = searchManager;
        mShouldSuppressDropDownFirstTime = suppressDropDownFirstTime;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search_prediction_item;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<SearchResult> predictions = null;
                // The flag is cleared on first use, so only the first filtering after construction
                // is skipped, whatever text was typed.
                if (mShouldSuppressDropDownFirstTime) {
                    mShouldSuppressDropDownFirstTime = false;
                    return null;
                }
                if (!TextUtils.isEmpty(constraint)) {
                    String query = constraint.toString();
                    // Runs before predict, so the cancel cannot affect the request created below.
                    mSearchManager.cancelPredictions();

                    RequestFuture<SearchPredictionsResponse> future = RequestFuture.newFuture();
                    // The future acts as both the success and the error listener, and it receives
                    // the request so that cancelling the future also cancels the request.
                    future.setRequest(mSearchManager.predict(query, future, future));

                    try {
                        // A blocking get is possible here only because Filter calls this method
                        // off the main thread.
                        SearchPredictionsResponse response = future.get();
                        predictions = SearchManager.handlePredictionsResponse(response);
                        return createFilterResults(predictions);
                    } catch (InterruptedException | ExecutionException e) {
                        return null;
                    }
                }
                return null;
            }

            private FilterResults createFilterResults(List<SearchResult> predictions) {
                if (predictions == null) return null;

                FilterResults results = new FilterResults();
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is cleared even when results are null, so a failed or skipped lookup
                // leaves the drop-down empty instead of showing older predictions.
                mItems.clear();
                if (results != null && results.values != null)
                    mItems.addAll((List<SearchResult>) results.values);

                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                SearchResult result = (SearchResult) resultValue;
                return result.getName();
            }
        };
    }

}
