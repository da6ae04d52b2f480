/*
 * Extends the cache-aware Gson request so that its listener also learns which kind of request
 * produced the result and whether the result came from cache. Each constructor hands the request
 * details to CacheAwareGsonZeeRequest, then stores the RequestType and the listener.
 * onWrappedResponse later forwards the parsed object together with both values. The four
 * constructors differ only in taking a Class or a reflective Type, and in whether extra headers
 * are passed.
 */
package com.beldetro.android.caa.utils.comms;

import java.lang.reflect.Type;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

public class TypedCacheAwareGsonZeeRequest<T> extends CacheAwareGsonZeeRequest<T> {

    /**
     * Labels a request as an initial load or a poll. This class does not act on the label; it only
     * hands it back to the listener with each result.
     */
    public static enum RequestType {

        INITIAL,

        POLL;

    }

    /**
     * Receives the parsed object, the RequestType given at construction, and whether the result
     * was served from cache.
     */
    public static interface Listener<T> {

        public void onResponse(T response, RequestType requestType, boolean isCacheHit);

    }

    /**
     * Both are fixed at construction; a null listener turns delivery into a no-op.
     */
    private final Listener<T>  mTypedCacheAwareListener;
    private final RequestType  mRequestType;

    public TypedCacheAwareGsonZeeRequest(Object                  tag,
                                         RequestType             requestType,
                                         Request.Priority        priority,
                                         int                     method,
                                         String                  url,
                                         Class<T>                clazz,
                                         Listener<T>             listener,
                                         Response.ErrorListener  errorListener) {

        super(tag, priority, method, url, clazz, null, errorListener);

        mRequestType          = requestType;
        mTypedCacheAwareListener = listener;
    }

    public TypedCacheAwareGsonZeeRequest(Object                  tag,
                                         RequestType             requestType,
                                         Request.Priority        priority,
                                         int                     method,
                                         String                  url,
                                         Class<T>                clazz,
                                         Map<String, String>     headers,
                                         Listener<T>             listener,
                                         Response.ErrorListener  errorListener) {

        super(tag, priority, method, url, clazz, headers, null, errorListener);

        mRequestType          = requestType;
        mTypedCacheAwareListener = listener;
    }

    /**
     * The Type overloads serve generic results such as a list of some model, which a Class object
     * cannot express.
     */
    public TypedCacheAwareGsonZeeRequest(Object                  tag,
                                         RequestType             requestType,
                                         Request.Priority        priority,
                                         int                     method,
                                         String                  url,
                                         Type                    type,
                                         Listener<T>             listener,
                                         Response.ErrorListener  errorListener) {

        super(tag, priority, method, url, type, null, errorListener);

        mRequestType          = requestType;
        mTypedCacheAwareListener = listener;
    }

    public TypedCacheAwareGsonZeeRequest(Object                  tag,
                                         RequestType             requestType,
                                         Request.Priority        priority,
                                         int                     method,
                                         String                  url,
                                         Type                    type,
                                         Map<String, String>     headers,
                                         Listener<T>             listener,
                                         Response.ErrorListener  errorListener) {

        super(tag, priority, method, url, type, headers, null, errorListener);

        mRequestType          = requestType;
        mTypedCacheAwareListener = listener;
    }

    /**
     * mIsCacheHit is inherited from the base request and read at delivery time, so it reports the
     * state when the response arrives, not when the request was built.
     */
    @Override
    protected void onWrappedResponse(T response) {
        if (mTypedCacheAwareListener != null) {
            mTypedCacheAwareListener.onResponse(response, mRequestType, mIsCacheHit);
        }
    }
}
