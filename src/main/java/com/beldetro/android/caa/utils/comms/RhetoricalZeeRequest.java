/*
 * Volley request whose success carries no data to the caller: the response is reduced to its cache
 * headers, and the listener is only told that the call finished. The constructors pass tag,
 * priority, method, url, headers and error listener to ZeeRequest and keep the success listener
 * here. parseSuccessfulNetworkResponse builds an empty result, and deliverResponse then calls the
 * listener's no-argument callback.
 */
package com.beldetro.android.caa.utils.comms;

import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class RhetoricalZeeRequest extends ZeeRequest<Void> {

    /**
     * May be null, in which case deliverResponse does nothing.
     */
    private final RhetoricalListener mListener;

    /**
     * Interface for delivering parsed responses
     */
    public interface RhetoricalListener {

        /**
         * Called when a response is available
         */
        void onResponse();
    }

    public RhetoricalZeeRequest(Object                  tag,
                                Request.Priority        priority,
                                int                     method,
                                String                  url,
                                Map<String, String>     headers,
                                RhetoricalListener      listener,
                                Response.ErrorListener  errorListener) {

        super(tag, priority, method, url, headers, errorListener);

        mListener = listener;
    }

    public RhetoricalZeeRequest(Object                  tag,
                                Request.Priority        priority,
                                int                     method,
                                String                  url,
                                RhetoricalListener      listener,
                                Response.ErrorListener  errorListener) {

        // Same as the full constructor, with null headers.
        this(tag, priority, method, url, null, listener, errorListener);
    }

    public RhetoricalZeeRequest(Object                  tag,
                                Request.Priority        priority,
                                int                     method,
                                String                  url) {

        // Fire-and-forget form: both the success listener and the error listener are null.
        this(tag, priority, method, url, null, null);
    }


    @Override
    protected Response<Void> parseSuccessfulNetworkResponse(NetworkResponse response) {
        // The null result fits the Void type. Cache headers are still parsed and handed to Volley
        // as the response's cache entry.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        if (mListener != null) {
            mListener.onResponse();
        }
    }
}
