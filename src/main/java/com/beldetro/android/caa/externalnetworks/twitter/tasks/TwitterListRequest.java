/*
 * Builds a Volley GET request for a Twitter list's timeline, which parses the JSON array into
 * TwListTweet objects and records the highest tweet id it has seen. When the same instance is sent
 * again, getUrl adds that id as since_id so that only newer tweets are requested. The list id must
 * be set with setListId before sending, because the constructor passes a null URL and starts with
 * an empty id.
 */
package com.beldetro.android.caa.externalnetworks.twitter.tasks;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.list.TwListTweet;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.util.Date;
import java.util.List;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class TwitterListRequest extends GsonZeeRequest<List<TwListTweet>> {

    /**
     * Highest tweet id parsed so far; -1 means none yet, and getUrl then leaves out since_id.
     */
    private long mMaxId;
    private String mListId;

    public TwitterListRequest(Object tag, Response.Listener<List<TwListTweet>> listener, Response.ErrorListener errorListener) {
        super(tag, Request.Priority.HIGH, Request.Method.GET, null, new TypeToken<List<TwListTweet>>(){}.getType(), listener, errorListener);
        mListId = "";
        registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());
        mMaxId = -1;
    }

    public void setListId(String id) {
        mListId = id;
    }

    public String getListId() {
        return mListId;
    }

    @Override
    public String getUrl() {
        // Example: list id 42 with mMaxId 1000 gives
        // ...statuses.json?list_id=42&include_entities=true&since_id=1000&lang=en.
        return "https://api.twitter.com/1.1/lists/statuses.json?"
                + "list_id=" + mListId
                + "&include_entities=true"
                + (mMaxId > -1 ? "&since_id=" + mMaxId : "")
                + "&lang=en";
    }

    @Override
    protected Response<List<TwListTweet>> parseSuccessfulNetworkResponse(NetworkResponse response) {
        final Response<List<TwListTweet>> parsedResponse = super.parseSuccessfulNetworkResponse(response);
        if (parsedResponse.result != null && !parsedResponse.result.isEmpty()) {
            for (TwListTweet tweet : parsedResponse.result) {
                // Updated while parsing, so the next getUrl call already asks only for tweets
                // newer than this batch.
                if (tweet.getId() > mMaxId) {
                    mMaxId = tweet.getId();
                }
            }
        }

        return parsedResponse;
    }
}
