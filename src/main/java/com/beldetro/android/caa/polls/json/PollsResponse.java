/*
 * Wraps the answers list returned after a vote; it starts empty, so a reply without an answers key
 * yields an empty list.
 */
package com.beldetro.android.caa.polls.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollsResponse {
    @SerializedName("answers")
    private List<PollAnswer> mAnswers = new ArrayList<PollAnswer>();

    public List<PollAnswer> getAnswers() {
        return mAnswers;
    }

}
