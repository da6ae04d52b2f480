/*
 * Extends the Gson request so that its listener also learns whether the delivered response came
 * from Volley's cache. The constructors install a private wrapper as the real listener, and
 * addMarker watches Volley's markers to keep the flag that the wrapper forwards with each
 * response.
 */
package com.beldetro.android.caa.utils.comms;

import java.lang.reflect.Type;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

public class CacheAwareGsonZeeRequest<T> extends GsonZeeRequest<T> {
    private final Listener<T> mCacheAwareListener;
    /**
     * Set by the most recent of the "cache-hit" and "network-http-complete" markers, so it
     * describes whichever source produced the response being delivered.
     */
    protected boolean mIsCacheHit;

    /**
     * Field initializers run after super() returns but before the rest of the constructor body, so
     * the wrapper exists when setListener installs it.
     */
    private final Response.Listener<T> mWrappedListener = new Response.Listener<T>() {
        @Override public void onResponse(T response) {
            CacheAwareGsonZeeRequest.this.onWrappedResponse(response);
        }
    };

    public CacheAwareGsonZeeRequest(Object aTag, Request.Priority aPriority, int aMethod, String aUrl, Class<T> aClazz, Map<String, String> aHeaders, Listener<T> aListener, Response.ErrorListener aErrorListener) {
        // Passes null because the wrapper field cannot be used before super() returns; it is
        // installed just after.
        super(aTag, aPriority, aMethod, aUrl, aClazz, aHeaders, null, aErrorListener);
        setListener(mWrappedListener);
        mCacheAwareListener = aListener;
    }

    public CacheAwareGsonZeeRequest(Object aTag, Request.Priority aPriority, int aMethod, String aUrl, Class<T> aClazz, Listener<T> aListener, Response.ErrorListener aErrorListener) {
        super(aTag, aPriority, aMethod, aUrl, aClazz, null, aErrorListener);
        setListener(mWrappedListener);
        mCacheAwareListener = aListener;
    }

    public CacheAwareGsonZeeRequest(Object aTag, Request.Priority aPriority, int aMethod, String aUrl, Type aType, Map<String, String> aHeaders, Listener<T> aListener, Response.ErrorListener aErrorListener) {
        super(aTag, aPriority, aMethod, aUrl, aType, aHeaders, null, aErrorListener);
        setListener(mWrappedListener);
        mCacheAwareListener = aListener;
    }

    public CacheAwareGsonZeeRequest(Object aTag, Request.Priority aPriority, int aMethod, String aUrl, Type aType, Listener<T> aListener, Response.ErrorListener aErrorListener) {
        super(aTag, aPriority, aMethod, aUrl, aType, null, aErrorListener);
        setListener(mWrappedListener);
        mCacheAwareListener = aListener;
    }

    @Override
    public void addMarker(String aTag) {
        super.addMarker(aTag);
        if (aTag.equals("cache-hit")) {
            mIsCacheHit = true;
        } else if (aTag.equals("network-http-complete")) {
            mIsCacheHit = false;
        }
    }

    /**
     * Protected so subclasses can intercept responses; a null caller listener means responses are
     * dropped.
     */
    protected void onWrappedResponse(T aT) {
        if (mCacheAwareListener != null) {
            mCacheAwareListener.onResponse(aT, mIsCacheHit);
        }
    }

    public interface Listener<T> {
        void onResponse(T aT, boolean aIsCacheHit);
    }
}
