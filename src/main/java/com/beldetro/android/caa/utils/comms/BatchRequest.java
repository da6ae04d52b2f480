/*
 * Counts the success and error callbacks from a group of Volley requests and tells one listener,
 * with both totals, once their sum equals the number of requests added. Requests are collected
 * with addRequest and queued together with addRequestsToVolleyQueue; only callbacks that reach
 * this object as a listener are counted.
 */
package com.beldetro.android.caa.utils.comms;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Tracks a group of requests and notifies the listener once all of them have finished.
 * @param <T> the request type
 */
public class BatchRequest<T extends Request<V>, V> implements Response.Listener<V>, Response.ErrorListener, RhetoricalZeeRequest.RhetoricalListener {

    private List<T> mRequests;
    private int mCountSuccessful;
    private int mCountError;

    private BatchRequestListener mListener;

    public interface BatchRequestListener {
        public void onResponse(int successfulCount, int errorCount);
    }

    public BatchRequest(BatchRequestListener aListener) {
        mRequests = Lists.newArrayList();
        mListener = aListener;
    }

    public void addRequest(T aRequest) {
        mRequests.add(aRequest);
    }

    /**
     * Queues the requests in the order they were added; requests added after this call are not
     * queued here.
     */
    public void addRequestsToVolleyQueue(VolleyRequestQueue aVolleyRequestQueue) {
        for (T request : mRequests) {
            aVolleyRequestQueue.add(request);
        }
    }

    @Override
    public void onErrorResponse(VolleyError aVolleyError) {
        mCountError++;
        checkFinished();
    }

    @Override
    public void onResponse(V aT) {
        mCountSuccessful++;
        checkFinished();
    }

    /**
     * Callbacks without a payload are counted as successes.
     */
    @Override
    public void onResponse() {
        mCountSuccessful++;
        checkFinished();
    }

    private void checkFinished() {
        // With 3 requests, 2 successes and 1 error reach 3 and report (2, 1). An empty batch gets
        // no callbacks and so never reports.
        if (allRequestsDone() && mListener!=null) {
            mListener.onResponse(mCountSuccessful, mCountError);
        }
    }

    private boolean allRequestsDone() {
        return mCountSuccessful + mCountError == mRequests.size();
    }
}
