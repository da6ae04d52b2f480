/*
 * Builds a Volley GET request for a Twitter search URL, which parses the reply into a
 * TwSearchResponse and keeps the largest max id reported across responses. When the same instance
 * is sent again, getUrl appends that id as since_id so only newer results come back. getBaseUrl
 * returns the URL without it, and the manager uses that to decide whether to reuse the request.
 */
package com.beldetro.android.caa.externalnetworks.twitter.tasks;

import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchResponse;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.util.Date;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class TwitterSearchRequest extends GsonZeeRequest<TwSearchResponse> {

    /**
     * -1 until a response arrives; a lower max id never replaces a higher one.
     */
    private long mMaxId;

    public TwitterSearchRequest(Object tag, String url, Response.Listener<TwSearchResponse> listener, Response.ErrorListener errorListener) {
        super(tag, Request.Priority.HIGH, Request.Method.GET, url, TwSearchResponse.class, listener, errorListener);
        registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());
        mMaxId = -1;
    }

    @Override
    protected Response<TwSearchResponse> parseSuccessfulNetworkResponse(NetworkResponse response) {
        final Response<TwSearchResponse> parsedResponse = super.parseSuccessfulNetworkResponse(response);
        long maxId = parsedResponse.result.getMaxId();
        if (maxId > mMaxId) {
            mMaxId = maxId;
        }

        return parsedResponse;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (mMaxId > -1) {
            // Joined with &, so the base URL is expected to already contain a query string.
            url += "&since_id=" + mMaxId;
        }

        return url;
    }

    public String getBaseUrl() {
        return super.getUrl();
    }
}
