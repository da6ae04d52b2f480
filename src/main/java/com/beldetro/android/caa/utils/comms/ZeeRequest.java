/*
 * Base class for this app's Volley requests. It turns caching off, keeps a fixed priority and tag,
 * and builds headers and a UTF-8 body from a raw string or a Gson-serialized object.
 * parseNetworkResponse first rejects status codes outside an optional allowed list. It then
 * inflates gzip bodies, records the response in the network log when full logging is on, and hands
 * it to the subclass's parseSuccessfulNetworkResponse. Markers and finish calls write to the same
 * log in debug mode. getUrl appends a location label as a query parameter when one is set.
 */
package com.beldetro.android.caa.utils.comms;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.DebugInterface;
import com.beldetro.android.caa.ui.settings.networklog.NetworkLogAdapter;
import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

public abstract class ZeeRequest<T> extends Request<T> {

    /**
     * Charset for request.
     */
    public static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    /**
     * Caller-supplied headers, which may be null; getHeaders copies them in after the defaults, so
     * they replace any default with the same key.
     */
    private final Map<String, String> mHeaders;

    private final Priority mPriority;
    /**
     * Body text sent as UTF-8; when null or empty, the request falls back to Volley's own body and
     * content type.
     */
    private String mRequestBody;
    /**
     * Null means every status reaching parseNetworkResponse is accepted; once set, only codes in
     * the list go on to gzip handling and the subclass parser.
     */
    private List<Integer> mSuccessfulStatusCodes;

    /**
     * Only used by getUrl, and only when its label is non-empty.
     */
    private GaLocation mLocation;

    /**
     * Creates a zee request for the priority specified.
     */
    public ZeeRequest(Object tag,
                      Priority priority,
                      int method,
                      String url,
                      Map<String, String> headers,
                      Response.ErrorListener listener) {
        super(method, url, listener);
        mHeaders = headers;
        mPriority = priority;
        super.setTag(tag);
        // Caching is forced off for every request built on this class.
        super.setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Example: with codes set to 200 and 204, a 201 response is logged and returned as an
        // UnsuccessfulStatusCodeError holding the raw response, with no inflating or subclass
        // parsing.
        if (mSuccessfulStatusCodes != null && !mSuccessfulStatusCodes.contains(response.statusCode)) {
            logNetworkResponse(response);
            return Response.error(new UnsuccessfulStatusCodeError(response));
        }

        // unzip gzipped responses
        if (response.headers.containsKey("Content-Encoding") &&
                response.headers.get("Content-Encoding").equalsIgnoreCase("gzip") ||
                response.headers.containsKey("content-encoding") &&
                response.headers.get("content-encoding").equalsIgnoreCase("gzip")) {
            // Reached when either header spelling says gzip; each && pair binds tighter than ||,
            // so each name is tested against its own value.
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                in = new BufferedInputStream(new ByteArrayInputStream(response.data), 32768);
                GZIPInputStream gzipStream = new GZIPInputStream(in);
                int res;
                // Inflates one byte at a time into the in-memory buffer until the stream returns
                // -1 at its end.
                while ((res = gzipStream.read()) != -1)
                    out.write(res);
                gzipStream.close();
                out.close();
                // A new response is built because NetworkResponse's fields are final; status,
                // headers and notModified carry over and only the data changes.
                response = new NetworkResponse(
                        response.statusCode,
                        out.toByteArray(),
                        response.headers,
                        response.notModified
                );
            } catch (IOException ex) {
                // On an IOException, the response keeps its original compressed bytes and is still
                // logged and passed to the subclass parser.
                Logger.e(ZeeRequest.class.getSimpleName(), "ParseNetworkResponse error", ex);
            }
        }

        // Logged after inflating, so the log shows the decompressed body.
        logNetworkResponse(response);

        return parseSuccessfulNetworkResponse(response);
    }

    private void logNetworkResponse(NetworkResponse response) {
        // Entries are keyed by the request's sequence number, the same key addMarker uses.
        if (DebugInterface.isFullNetworkLogEnabled()) {
            NetworkLogAdapter.getInstance().addResponse(getSequence(), response);
        }
    }

    /**
     * Receives a response that has passed the status check and been inflated if it was gzipped.
     */
    protected abstract Response<T> parseSuccessfulNetworkResponse(NetworkResponse response);

    @Override
    public Priority getPriority() {
        return this.mPriority;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The body content type is passed only when a body string is set, so requests without one
        // do not announce JSON.
        RequestUtils.addHeaders(headers, TextUtils.isEmpty(mRequestBody) ? null : getBodyContentType());
        if (mHeaders != null) {
            headers.putAll(mHeaders);
        }
        return headers;
    }

    public void setSuccessfulStatusCodes(Integer... successfulStatusCodes) {
        // Passing null gives an empty list, which then rejects every status code.
        this.mSuccessfulStatusCodes =
                Arrays.asList(successfulStatusCodes == null ? new Integer[]{} : successfulStatusCodes);
    }

    @Override
    public String getBodyContentType() {
        // The JSON content type is used for any non-empty raw body, including form data passed to
        // setRawBody.
        return TextUtils.isEmpty(mRequestBody) ?
                super.getBodyContentType() : PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        if (TextUtils.isEmpty(mRequestBody)) {
            // With no body string, Volley's default body, built from getParams, is used.
            body = super.getBody();
        } else {
            try {
                body = mRequestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                // On this error the failure is logged and body stays null, so null is returned.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                        mRequestBody,
                        PROTOCOL_CHARSET);
            }
        }
        return body;
    }

    /**
     * Sets the raw request body. May be a JSON string
     * or URL encoded form data for instance.
     */
    public void setRawBody(String requestBody) {
        this.mRequestBody = requestBody;
    }

    /**
     * Converts the Object to a JSON string request body
     */
    public void setBody(Object body) {
        //disable html escaping
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // HTML escaping is off, so characters such as < and = appear as-is in the JSON instead of
        // as Unicode escapes.
        this.mRequestBody = gson.toJson(body);
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // In debug mode, each Volley marker is also recorded with the current time, sequence
        // number and full URL, including any loc parameter.
        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            NetworkLogAdapter.getInstance().addEntry(tag, System.currentTimeMillis(), getSequence(), getUrl());
        }
    }

    /**
     * Not an override: callers use it to add their own tagged timing entry to the same debug log.
     */
    public void finish(String tag) {
        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            NetworkLogAdapter.getInstance().addEntry(tag, System.currentTimeMillis(), getSequence(), getUrl());
        }
    }

    public void setLocation(GaLocation mLocation) {
        this.mLocation = mLocation;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (mLocation != null && !TextUtils.isEmpty(mLocation.getLabel())) {
            // Example: with the label home, the string loc=home is passed to Utils.appendUrlParams
            // with the base URL.
            url = Utils.appendUrlParams(url, "loc=" + mLocation.getLabel());
        }

        return url;
    }

    /**
     * Subclasses receive here the value built by parseSuccessfulNetworkResponse.
     */
    @Override
    protected abstract void deliverResponse(T response);

    /**
     * Exception for integer indicating unsuccessful status codes being received.
     * Contains the NetworkResponse for the operation for further identification if needed.
     */
    public static class UnsuccessfulStatusCodeError extends VolleyError {

        public UnsuccessfulStatusCodeError() {
        }

        /**
         * Keeps the rejected response so error listeners can read its status, headers and body.
         */
        public UnsuccessfulStatusCodeError(NetworkResponse networkResponse) {
            super(networkResponse);
        }
    }

}
