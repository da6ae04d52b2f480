/*
 * Sends poll votes to the server through the shared Volley queue. Every request is tagged with the
 * class name, which lets cancel drop all outstanding votes at once. Results reach the caller only
 * through the listener pair given to voteOnPoll.
 */
package com.beldetro.android.caa.polls;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.polls.json.PollsResponse;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

@Singleton
public class PollsAPI {
    public static final String ANSWER_ID_KEY = "answer_id";
    private static final String TAG = PollsAPI.class.getSimpleName();

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final ServiceUrls mServiceUrls;

    @Inject
    public PollsAPI(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls) {
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
    }

    /**
     * Cancels every queued or in-flight request carrying TAG; Volley then delivers no response for
     * those requests.
     */
    public void cancel() {
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void voteOnPoll(String pollID, String answerID, Response.Listener<PollsResponse> listener, Response.ErrorListener errorListener) {
        String url = mServiceUrls.getVoteOnPollUrl(pollID);
        // The reply body is parsed into PollsResponse, which carries the answers list.
        GsonZeeRequest<PollsResponse> request = new GsonZeeRequest<PollsResponse>(TAG, Request.Priority.NORMAL, Request.Method.POST, url, PollsResponse.class,
                listener, errorListener);
        // The POST body holds a single entry keyed answer_id, for example answer_id mapped to
        // "a2".
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(ANSWER_ID_KEY, answerID);
        request.setBody(hashMap);
        mVolleyRequestQueue.add(request);
    }

}
