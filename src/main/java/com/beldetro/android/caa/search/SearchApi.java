/*
 * Builds search, prediction and selection HTTP requests and hands them to the shared request
 * queue, tagging each by kind so a whole kind can be cancelled at once. URLs for predictions and
 * selections come from SearchUrls, while both search variants build theirs from ServiceUrls
 * through the SearchUrls builders. Results reach the caller only through the Volley listeners it
 * passes in.
 */
package com.beldetro.android.caa.search;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.search.json.SearchPredictionsResponse;
import com.beldetro.android.caa.search.json.SearchResponse;
import com.beldetro.android.caa.search.json.SearchSectionedResponse;
import com.beldetro.android.caa.search.json.SearchSelection;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

@Singleton
public class SearchApi {

    private final SearchUrls mSearchUrls;

    private final ServiceUrls mServiceUrls;

    private final VolleyRequestQueue mVolleyRequestQueue;

    @Inject
    public SearchApi(SearchUrls searchUrls, ServiceUrls serviceUrls, VolleyRequestQueue volleyRequestQueue) {
        mSearchUrls = searchUrls;
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
    }

    /**
     * Cancels by each of the three tags in turn.
     */
    void cancelAll() {
        cancelSearches();
        cancelPredictions();
        cancelSelections();
    }

    void cancelSearches() {
        mVolleyRequestQueue.cancelAll(Tag.SEARCH);
    }

    void cancelPredictions() {
        mVolleyRequestQueue.cancelAll(Tag.PREDICTIONS);
    }

    void cancelSelections() {
        mVolleyRequestQueue.cancelAll(Tag.SELECTIONS);
    }

    /**
     * Sent at LOW priority with no listener, so the outcome is never reported to the caller; the
     * selection object becomes the request body.
     */
    void postSelection(SearchSelection searchSelection) {
        String url = mSearchUrls.getSelectionUrl();
        RhetoricalZeeRequest request = new RhetoricalZeeRequest(Tag.SELECTIONS, Request.Priority.LOW, Request.Method.POST, url);
        request.setBody(searchSelection);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Uses the PREDICTIONS tag so that cancelPredictions reaches it.
     */
    Request<SearchPredictionsResponse> predict(String query, Response.Listener<SearchPredictionsResponse> listener, Response.ErrorListener errorListener) {
        return predict(query, listener, errorListener, Tag.PREDICTIONS);
    }

    /**
     * The tag parameter lets a caller file a prediction under another kind.
     * SearchManager.getTopSearches uses SEARCH, so cancelSearches also stops that request. Returns
     * what the queue's add gives back, so the caller can keep a handle on the request.
     */
    Request<SearchPredictionsResponse> predict(String query, Response.Listener<SearchPredictionsResponse> listener, Response.ErrorListener errorListener, Tag tag) {
        String url = mSearchUrls.getPredictionsUrl(query);
        SearchRequest<SearchPredictionsResponse> request = new SearchRequest<>(tag, Request.Priority.IMMEDIATE, Request.Method.GET, url, SearchPredictionsResponse.class, listener, errorListener);
        return mVolleyRequestQueue.add(request);
    }

    /**
     * Blended search, where one query yields a response split into sections.
     */
    void search(String query, Response.Listener<SearchSectionedResponse> listener, Response.ErrorListener errorListener) {
        String url = new SearchUrls.BlendedSearchBuilder(mServiceUrls, query).getUrl();
        SearchRequest<SearchSectionedResponse> request = new SearchRequest<>(Tag.SEARCH, Request.Priority.IMMEDIATE, Request.Method.GET, url, SearchSectionedResponse.class, listener, errorListener);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Typed search: the tag and start are added to the URL through the builder, and the reply is a
     * flat page of results.
     */
    void search(String query, String tag, int start, Response.Listener<SearchResponse> listener, Response.ErrorListener errorListener) {
        String url = new SearchUrls.TypeSearchBuilder(mServiceUrls, query).addTag(tag).setStart(start).getUrl();
        SearchRequest<SearchResponse> request = new SearchRequest<>(Tag.SEARCH, Request.Priority.IMMEDIATE, Request.Method.GET, url, SearchResponse.class, listener, errorListener);
        mVolleyRequestQueue.add(request);
    }

    enum Tag {
        SEARCH,
        PREDICTIONS,
        SELECTIONS;

        @Override
        public String toString() {
            return name();
        }
    }

}
