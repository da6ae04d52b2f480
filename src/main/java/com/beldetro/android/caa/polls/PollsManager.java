/*
 * Turns a poll vote into a bus event. voteOnPoll sends the request through PollsAPI and, on either
 * outcome, posts a PollsVoteEvent. The event carries the poll and chosen answer together with
 * either the response or the error, leaving the other null.
 */
package com.beldetro.android.caa.polls;

import android.util.Log;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.polls.PollsVoteEvent;
import com.beldetro.android.caa.polls.json.Poll;
import com.beldetro.android.caa.polls.json.PollsResponse;

import javax.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PollsManager {

    private static final String LOG_TAG = PollsManager.class.getSimpleName();

    private final PollsAPI mPollsAPI;
    private final Bus mBus;

    @Inject
    public PollsManager(PollsAPI pollsApi) {
        this.mPollsAPI = pollsApi;
        // The event bus is fetched from the application at construction rather than injected.
        this.mBus = BeldetroApplication.get(Bus.class);
    }

    /**
     * start and stop register and unregister this object on the bus and should be called in pairs.
     */
    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
    }

    public void voteOnPoll(final Poll poll, final String answerID) {
        String pollID = poll.getId();

        mPollsAPI.voteOnPoll(pollID, answerID, new Response.Listener<PollsResponse>() {

            @Override
            public void onResponse(PollsResponse response) {

                // The event keeps the original poll and answer so subscribers can match it to the
                // vote that was made.
                mBus.post(new PollsVoteEvent(poll, answerID, response, null));

                Log.e(LOG_TAG, "voteOnPoll success : " + response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mBus.post(new PollsVoteEvent(poll, answerID, null, error));
                Log.e(LOG_TAG, "voteOnPoll error. " + error.getMessage());
            }

        });

    }
}
