/*
 * Wraps SearchApi with query validation, cancellation of stale searches and translation of Volley
 * responses into callback events. Each search validates the query, cancels earlier searches and
 * sends the cleaned query. The parsed response then passes through null and empty checks to
 * exactly one of onSearchError, onNoSearchResults or onSearchResults. Top searches reuse the
 * prediction call with an empty query and arrive as a single section.
 */
package com.beldetro.android.caa.search;

import android.util.Pair;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.search.json.SearchInstanceState;
import com.beldetro.android.caa.search.json.SearchPredictionsResponse;
import com.beldetro.android.caa.search.json.SearchResponse;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchResultsHelper;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.search.json.SearchSectionedResponse;
import com.beldetro.android.caa.search.json.SearchSelection;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class SearchManager {

    final private SearchApi mSearchApi;

    @Inject
    public SearchManager(SearchApi searchApi) {
        mSearchApi = searchApi;
    }

    public void cancelAll() {
        mSearchApi.cancelAll();
    }

    public void cancelSearches() {
        mSearchApi.cancelSearches();
    }

    public void cancelPredictions() {
        mSearchApi.cancelPredictions();
    }

    public void cancelSelections() {
        mSearchApi.cancelSelections();
    }

    /**
     * Predicts with an empty query under the SEARCH tag, so cancelSearches or a new search also
     * drops it. The error listener is null, so a failure calls nothing, and a null or empty
     * prediction list also yields no callback.
     */
    public void getTopSearches(final SectionedCallback callback) {
        mSearchApi.predict("", new Response.Listener<SearchPredictionsResponse>() {
            @Override
            public void onResponse(SearchPredictionsResponse response) {
                ArrayList<SearchResult> predictions = handlePredictionsResponse(response);
                maybeNotifyPredictionsCallback(callback, predictions);
            }
        }, null, SearchApi.Tag.SEARCH);
    }

    /**
     * Passes straight through under the PREDICTIONS tag; the caller handles the raw response
     * itself, for example with handlePredictionsResponse.
     */
    public Request<SearchPredictionsResponse> predict(String query, Response.Listener<SearchPredictionsResponse> listener, Response.ErrorListener errorListener) {
        return mSearchApi.predict(query, listener, errorListener);
    }

    /**
     * SearchApi posts this with no listener, so nothing comes back.
     */
    public void postSelection(String query, String searchResultId) {
        SearchSelection searchSelection = new SearchSelection(query, searchResultId);
        mSearchApi.postSelection(searchSelection);
    }

    public void search(String query, final SectionedCallback callback) {
        // first says whether the query may be sent, and second is the form that is actually sent.
        Pair<Boolean, String> search = SearchUtils.validateQuery(query);
        if (!search.first) {
            callback.onSearchError();
            return;
        }
        // Cancelling before sending leaves only the latest search able to deliver, so a slow
        // earlier reply cannot replace a newer one.
        cancelSearches();
        mSearchApi.search(search.second, new Response.Listener<SearchSectionedResponse>() {
            @Override
            public void onResponse(SearchSectionedResponse response) {
                handleSectionedResponse(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSearchError();
            }
        });
    }

    /**
     * Flat, paged variant in which tag and start go into the URL and the callback also gets the
     * total count.
     */
    public void search(String query, String tag, int start, final Callback callback) {
        Pair<Boolean, String> search = SearchUtils.validateQuery(query);
        if (!search.first) {
            callback.onSearchError();
            return;
        }
        cancelSearches();
        mSearchApi.search(search.second, tag, start, new Response.Listener<SearchResponse>() {
            @Override
            public void onResponse(SearchResponse response) {
                handleResponse(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSearchError();
            }
        });
    }

    /**
     * A null parsed response counts as an error, not as no results.
     */
    private static void handleSectionedResponse(SectionedCallback callback, SearchSectionedResponse response) {
        if (response == null) {
            callback.onSearchError();
            return;
        }
        notifySectionedCallback(callback, response.getSections());
    }

    /**
     * SearchResultsHelper.isEmpty decides between the no-results event and the results event.
     */
    private static void notifySectionedCallback(SectionedCallback callback, ArrayList<SearchSection> searchSections) {
        if (SearchResultsHelper.isEmpty(searchSections)) {
            callback.onNoSearchResults();
        } else {
            callback.onSearchResults(searchSections);
        }
    }

    /**
     * Replays saved results from an instance state through the same empty check, with no network
     * request.
     */
    public static void notifySectionedCallback(SectionedCallback callback, SearchInstanceState instanceState) {
        notifySectionedCallback(callback, instanceState.getSearchResults());
    }

    private static void handleResponse(Callback callback, SearchResponse response) {
        if (response == null) {
            callback.onSearchError();
            return;
        }
        notifyCallback(callback, response.getResults(), response.getItemCount());
    }

    /**
     * Null results map to an error and an empty list maps to no results. totalCount comes from
     * SearchResponse.getItemCount, which the adapter fills from docs_found.
     */
    private static void notifyCallback(Callback callback, ArrayList<SearchResult> searchResults, int totalCount) {
        if (searchResults == null) {
            callback.onSearchError();
        } else if (searchResults.isEmpty()) {
            callback.onNoSearchResults();
        } else {
            callback.onSearchResults(searchResults, totalCount);
        }
    }

    /**
     * Returns null for a null response, a null list or an empty list, so callers only need to test
     * for null; a non-empty list is returned as is.
     */
    public static ArrayList<SearchResult> handlePredictionsResponse(SearchPredictionsResponse response) {
        if (response == null) {
            return null;
        }
        ArrayList<SearchResult> predictions = response.getPredictions();
        if (predictions == null || predictions.isEmpty()) {
            return null;
        }
        return predictions;
    }

    /**
     * Null means there is nothing to show, so no callback fires. Otherwise the predictions become
     * one top-searches section built with the application instance.
     */
    private static void maybeNotifyPredictionsCallback(SectionedCallback callback, ArrayList<SearchResult> predictions) {
        if (predictions == null) {
            return;
        }
        SearchSection topSearchSection = SearchSection.newTopSearchesInstance(BeldetroApplication.getInstance(), predictions);
        ArrayList<SearchSection> topSearchSections = Lists.newArrayList(topSearchSection);
        callback.onSearchResults(topSearchSections);
    }

    /**
     * Private, so outside code implements Callback or SectionedCallback instead.
     */
    private interface BaseCallback {

        void onNoSearchResults();

        void onSearchError();

    }

    public interface Callback extends BaseCallback {

        void onSearchResults(ArrayList<SearchResult> searchResults, int totalCount);

    }

    public interface SectionedCallback extends BaseCallback {

        void onSearchResults(ArrayList<SearchSection> searchSections);

    }

}
