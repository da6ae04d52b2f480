/*
 * Volley request whose body is handed to a listener as text. parseSuccessfulNetworkResponse turns
 * the raw bytes into a String using the charset named in the response headers, and attaches the
 * cache entry Volley parses from those headers. deliverResponse then passes that String to the
 * listener given at construction, if there is one.
 */
package com.beldetro.android.caa.utils.comms;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request whose response body is delivered as a String, decoded with the charset the response
 * names (ISO-8859-1 when it names none, as HTTP says).
 */
public class StringZeeRequest extends ZeeRequest<String> {

    private final Response.Listener<String> mListener;

    public StringZeeRequest(Object tag,
                            Request.Priority priority,
                            int method,
                            String url,
                            Map<String, String> headers,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(tag, priority, method, url, headers, errorListener);
        mListener = listener;
    }

    public StringZeeRequest(Object tag,
                            Request.Priority priority,
                            int method,
                            String url,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        // Same request with no extra headers passed to ZeeRequest.
        this(tag, priority, method, url, null, listener, errorListener);
    }

    @Override
    protected Response<String> parseSuccessfulNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset when the named one is not supported, so
            // the body is still delivered.
            body = new String(response.data);
        }
        // The cache entry comes from the response headers, so Volley can store and reuse the body.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the parsed body is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
