/*
 * A Volley retry policy that logs each retry under a caller-given tag and stops at once on
 * authentication failures. On a 503 with a numeric Retry-After header, it uses that delay in
 * milliseconds as the next timeout instead of the backoff value. retry sets or clears that delay
 * before Volley's own retry counting, and getCurrentTimeout reads it.
 */
package com.beldetro.android.caa.utils.comms;

import android.text.TextUtils;

import com.beldetro.android.caa.utils.Logger;

import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * Zee specific errors we care about and custom timeouts
 *
 */
public class ZeeRetryPolicy extends DefaultRetryPolicy {

    private static final String TAG = ZeeRetryPolicy.class.getSimpleName();
    private String mTag;
    /**
     * Milliseconds taken from the last 503's Retry-After header; -1 means use the backoff timeout.
     */
    private int mRetryAfterTimeOut = -1;

    public ZeeRetryPolicy(int initialTimeoutMs, int maxNumRetries, final float backoffMultiplier, String tag) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        mTag = tag;
    }

    public ZeeRetryPolicy(String tag) {
        // Uses Volley's default timeout, retry count and backoff multiplier.
        mTag = tag;
    }

    public ZeeRetryPolicy() {
        this("");
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        int errorCode = -1;
        // Reset on every retry, so a later error without Retry-After goes back to the backoff
        // timeout.
        mRetryAfterTimeOut = -1;
        if (error.networkResponse != null) {
            errorCode = error.networkResponse.statusCode;
            Logger.d(TAG, mTag + " errorcode " + errorCode);
        }

        // Rethrowing ends the request here without using up a retry.
        if (error instanceof AuthFailureError) {
            Logger.d(TAG, mTag + " Auth failure");
            throw error;
        } else if (errorCode == 503) {
            // networkResponse is non-null here, since errorCode stays -1 without it.
            Map<String, String> headers = error.networkResponse.headers;
            for (String key : headers.keySet()) {
                if ("retry-after".equalsIgnoreCase(key)) {
                    String retryAfter = headers.get(key);
                    if (!TextUtils.isEmpty(retryAfter)) {
                        try {
                            // Example: Retry-After 5 gives 5000 ms; a date value fails parsing and
                            // leaves -1.
                            mRetryAfterTimeOut = Integer.parseInt(retryAfter) * 1000;
                        } catch (Exception e2) {
                            //!! try next retry
                        }
                    }
                }
            }
        }

        Logger.d(TAG, mTag + " retry count " + getCurrentRetryCount());
        // Volley counts the attempt, grows its timeout by the backoff multiplier, and rethrows
        // once retries run out.
        super.retry(error);
    }

    @Override
    public int getCurrentTimeout() {

        // use the retry after timeout if set, otherwise the normal retry timeout
        int currentTimeout = (mRetryAfterTimeOut != -1) ? mRetryAfterTimeOut : super.getCurrentTimeout();
        Logger.d(TAG, mTag + " CurrentTimeout: " + currentTimeout);
        return currentTimeout;
    }

}
