/*
 * Requests mention suggestions from the blabber service and turns each result into a MentionModel.
 * One shared instance gets its service URL source and Volley request queue by injection in its
 * constructor. getMentions builds the feed mentions URL from a prefix and suffix, queues a request
 * that Gson parses, and returns a MentionsResponse or an error through the given listeners.
 * getMentionsModelForResponse maps one entry of that response to a model.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.node.FeedNode;
import com.beldetro.android.caa.home.feed.json.node.FeedNodeTypeAdapter;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.DateUtilsISO8601;

/**
 * Accesses the Blabber API for interacting with the blabber service
 */
@Singleton
public class BlabberApi {

    private static final String TAG = BlabberApi.class.getSimpleName();

    @Inject ServiceUrls mServiceUrls;
    @Inject VolleyRequestQueue mRequestQueue;

    public BlabberApi() {
        // Injection happens here, so mServiceUrls and mRequestQueue are set before any request
        // method uses them.
        BeldetroApplication.inject(this);
    }

    public void getMentions(String prefix, String suffix, final Response.Listener<MentionsResponse> listener, Response.ErrorListener errorListener) {
        final String url = mServiceUrls.getFeedMentionsUrl(prefix, suffix);
        // The 0 is Volley's request method value, which Volley defines as GET.
        GsonZeeRequest<MentionsResponse> request = new GsonZeeRequest<>(TAG, Request.Priority.IMMEDIATE,
                0, url, MentionsResponse.class, listener, errorListener);
        // Dates in the payload are parsed as ISO 8601, and FeedNode values go through their own
        // type adapter.
        request.registerGsonTypeAdapter(Date.class, new DateUtilsISO8601.Deserializer());
        request.registerGsonTypeAdapter(FeedNode.class, new FeedNodeTypeAdapter());
        mRequestQueue.add(request);
    }

    public static MentionModel getMentionsModelForResponse(MentionsResponse.MentionResponse mentionFromResponse) {

        MentionModel mentionModel = new MentionModel(
                EmbeddedEntity.EmbeddedEntityType.FEED_MENTION,
                mentionFromResponse.getFeed().getId(),
                mentionFromResponse.getSubstitutionText(),
                mentionFromResponse.getMatchedText(),
                mentionFromResponse.getFeed().getImageUrl(),
                mentionFromResponse.getFeed().getFollowableType().getLabel());
        // Each getter in this chain is dereferenced, so an entry without a feed or without stats
        // throws NullPointerException.
        mentionModel.setFollowers(mentionFromResponse.getFeed().getStats().getSubscribed());

        return mentionModel;
    }

}
