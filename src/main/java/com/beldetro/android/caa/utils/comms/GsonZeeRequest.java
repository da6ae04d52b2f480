/*
 * Runs one HTTP call through Volley and turns the JSON body into a T with Gson, using either a
 * Class or a generic Type given at construction. The parsed result goes to a listener that can be
 * replaced or cleared later. The Gson builder is kept instead of a built Gson, and a Gson is
 * created for each response, so adapters registered before parsing take effect. Cache entries that
 * would expire get a year added so earlier data outlasts its expiry.
 */
package com.beldetro.android.caa.utils.comms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class GsonZeeRequest<T> extends ZeeRequest<T> {

    /**
     * The L suffix keeps the product in long: 31,536,000,000 ms is far above the int maximum of
     * 2,147,483,647, so int arithmetic would overflow.
     */
    private static final long ONE_YEAR_IN_MS = 1000L * 60 * 60 * 24 * 365;
    
    private final Class<T> mClazz;
    private final Type mType;
    private final GsonBuilder mGsonBuilder;

    private Response.Listener<T> mListener;

    public GsonZeeRequest(Object tag, Request.Priority priority, int method, String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, headers, errorListener);
        mClazz = clazz;
        // The Class and Type constructors each store one target and leave the other null, and
        // parsing checks mClazz first.
        mType = null;
        mListener = listener;
        
        mGsonBuilder = new GsonBuilder().disableHtmlEscaping();
        super.setTag(tag);
    }

    public GsonZeeRequest(Object tag, Request.Priority priority, int method, String url, Type type, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, headers, errorListener);
        mClazz = null;
        mType = type;
        mListener = listener;

        mGsonBuilder = new GsonBuilder().disableHtmlEscaping();
        super.setTag(tag);
    }
    
    public GsonZeeRequest(Object tag, Request.Priority priority, int method, String url, Class<T> clazz,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Passes null for the headers; the Class<T> argument chooses the Class overload.
        this(tag, priority, method, url, clazz, null, listener, errorListener);
    }
    
    public GsonZeeRequest(Object tag, Request.Priority priority, int method, String url, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(tag, priority, method, url, type, null, listener, errorListener);
    }

    @Override
    protected void deliverResponse(T response) {

        // With a null listener, for example after setListener(null), a successful response is
        // dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseSuccessfulNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header through Volley; an unknown
            // charset name throws UnsupportedEncodingException, handled below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Gson lGson = mGsonBuilder.create();
            
            T result = null;
            if (mClazz != null) {
                result =  lGson.fromJson(json, mClazz);
            } else {
                result =  lGson.fromJson(json, mType);
            }
            
            // Extend the TTL by a year so the cached data can still be shown when the user is offline.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // Only positive TTLs from the headers are extended, and softTtl is left as it is.
            // Example: an entry expiring 60 s from now instead expires one year and 60 s from now.
            if (shouldCache() && cacheEntry != null && cacheEntry.ttl > 0) {
                cacheEntry.ttl = cacheEntry.ttl + ONE_YEAR_IN_MS;
            }
            return Response.success(result, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            // Decoding failures are returned as a ParseError for the error listener rather than
            // thrown.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
    
    /**
     * Takes effect only if called before the response is parsed, since the Gson is built at parse
     * time.
     */
    public void registerGsonTypeAdapter(Type type, Object typeAdapter) {
        mGsonBuilder.registerTypeAdapter(type, typeAdapter);
    }
    
    public void registerGsonTypeAdapterFactory(TypeAdapterFactory factory ) {
        mGsonBuilder.registerTypeAdapterFactory(factory);
    }
    
    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

}
