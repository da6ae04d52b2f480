/*
 * Reports the outcome of a poll vote: the poll, the chosen answer ID, the PollsResponse and a
 * VolleyError, all fixed at construction. Nothing here checks that exactly one of response and
 * error is non-null.
 */
package com.beldetro.android.caa.events.polls;

import com.beldetro.android.caa.polls.json.Poll;
import com.beldetro.android.caa.polls.json.PollsResponse;

import com.android.volley.VolleyError;

public class PollsVoteEvent {

    private final Poll mPoll;
    private final String mAnswerID;
    private final PollsResponse mResponse;
    private final VolleyError mError;

    public PollsVoteEvent(final Poll poll, final String answerID, final PollsResponse response, final VolleyError error) {
        mPoll = poll;
        mAnswerID = answerID;
        mError = error;
        mResponse = response;
    }

    public VolleyError getError() {
        return mError;
    }

    public Poll getPoll() {
        return mPoll;
    }

    /**
     * Returns the response field under a different name than the field itself.
     */
    public PollsResponse getPollVoteResponse() {
        return mResponse;
    }

    public String getAnswerId() {
        return mAnswerID;
    }
}
