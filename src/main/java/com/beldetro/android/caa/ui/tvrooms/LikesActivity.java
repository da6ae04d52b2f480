/*
 * Shows the list of users who reacted to a piece of content and opens a user's profile when a row
 * is tapped. IntentBuilder packs the content id, content type, sentiment type, count and origin
 * label into extras. onCreate reads those extras, sets a title, builds the list hidden behind a
 * spinner and asks FeedApi for the users. The Volley callbacks then fade in either the list or the
 * empty view and fade out the spinner. Each row tap also sends a tracking event carrying the
 * content id, the content type and the origin.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsUsersResponse;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

public class LikesActivity extends ZeeActivityBase {
    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_LIKES_COUNT = "likes_count";
    public static final String EXTRA_SENTIMENT_TYPE = "sentiment_type";

    private static final String TAG = LikesActivity.class.getSimpleName();

    private View mProgressBar;
    private View mEmptyView;
    private ListView mListView;
    private MembersAdapter mAdapter;
    @Inject
    FeedApi mFeedApi;

    private String mOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before requestMembers at the end of onCreate, which calls through
        // mFeedApi.
        BeldetroApplication.inject(this);

        Intent intent = getIntent();

        setContentView(R.layout.likes_activity);

        final String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        final String contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
        // This is null when the builder was given no sentiment type, and the title then falls back
        // to the generic likes-and-shares string.
        FeedApi.SentimentType sentimentType = (FeedApi.SentimentType)intent.getSerializableExtra(EXTRA_SENTIMENT_TYPE);
        // IntentBuilder only adds the count when it is above zero, so a missing or zero count
        // reads here as 0.
        int numberOfSentiment = intent.getIntExtra(EXTRA_LIKES_COUNT, 0);

        // The count is used twice: once to pick the plural form and once as the format argument,
        // so a count of 3 selects the plural variant and fills in 3.
        if (sentimentType != null)
            setTitle(getResources().getQuantityString(sentimentType.titleResId, numberOfSentiment, numberOfSentiment));
        else
            setTitle(R.string.tvrooms_likes_and_shares);

        // This holds the GaLocation label string written by IntentBuilder, or null when no origin
        // was set; it is later sent as the "loc" tracking value.
        mOrigin = intent.getStringExtra("origin");

        mListView = (ListView) findViewById(R.id.list);
        // The list and the empty view both start hidden, so only the spinner shows until one of
        // the request callbacks chooses which view to reveal.
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TvRoomUser roomUser = mAdapter.getItem(position);
                roomUser.launchProfile(LikesActivity.this);
                // contentId and contentType are the final locals captured from the launch intent,
                // so every click in this activity reports the same content.
                trackUserClicked(contentId, contentType);
            }
        });

        // currentUserManager is a field inherited from ZeeActivityBase.
        mAdapter = new MembersAdapter(this, currentUserManager);
        mListView.setAdapter(mAdapter);
        mProgressBar = findViewById(R.id.loading_spinner);
        mEmptyView = findViewById(R.id.empty);
        mEmptyView.setVisibility(View.GONE);

        requestMembers(contentId, sentimentType);
    }

    /**
     * The request runs asynchronously. A non-null response fills the adapter and shows the list, a
     * null response shows the empty view, and an error also shows the empty view; the spinner is
     * faded out on every path.
     */
    private void requestMembers(String contentId, FeedApi.SentimentType sentimentType) {
        mFeedApi.getSentimentForPost(contentId, sentimentType,
                new Response.Listener<TvRoomsUsersResponse>() {
                    @Override
                    public void onResponse(TvRoomsUsersResponse response) {
                        if (response == null) {
                            AnimationUtils.animateFadeInOrOut(mEmptyView, true);
                        } else {
                            List<TvRoomUser> users = response.getTvRoomUsers();
                            // The reaction list goes into the shared members adapter under the
                            // ALL_MEMBERS type, because that adapter groups its data by member
                            // type.
                            mAdapter.setData(TvRoomsMembersManager.MembersType.ALL_MEMBERS, users);
                            AnimationUtils.animateFadeInOrOut(mListView, true);
                        }
                        AnimationUtils.animateFadeInOrOut(mProgressBar, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnimationUtils.animateFadeInOrOut(mProgressBar, false);
                        AnimationUtils.animateFadeInOrOut(mEmptyView, true);
                    }
                }
        );
    }

    /**
     * Builds the analytics parameter map for a profile tap; "loc" may be null when the activity
     * was started without an origin.
     */
    private void trackUserClicked(String contentId, String contentType) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("ft", GaFeature.FEEDS.getLabel());
        gaParams.put("loc", mOrigin);
        gaParams.put("typ", "sharelist-userprofile");
        gaParams.put("id", contentId);
        gaParams.put("item-type", contentType);
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, gaParams);
    }

    /**
     * Collects the launch arguments fluently. The content type, id and sentiment come from the
     * constructor, while the count and origin are optional setters that can be chained before
     * getIntent or startActivity.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final String mContentId;
        private final String mContentType;
        private int mLikesCount;
        private FeedApi.SentimentType mSentimentType;
        private GaLocation mOrigin;

        public IntentBuilder(Context context, String contentType, String contentId, FeedApi.SentimentType sentimentType) {
            mContext = context;
            mContentId = contentId;
            mContentType = contentType;
            mSentimentType = sentimentType;
        }

        public IntentBuilder setLikesCount(int likesCount) {
            mLikesCount = likesCount;
            return this;
        }

        public IntentBuilder setOrigin(GaLocation origin) {
            mOrigin = origin;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(mContext, LikesActivity.class);
            // Extras are written only when set, so onCreate receives null or 0 defaults for
            // anything left out.
            if (mContentId != null)
                intent.putExtra(EXTRA_CONTENT_ID, mContentId);
            if (mContentType != null)
                intent.putExtra(EXTRA_CONTENT_TYPE, mContentType);
            if (mLikesCount > 0)
                intent.putExtra(EXTRA_LIKES_COUNT, mLikesCount);
            if (mSentimentType != null)
                intent.putExtra(EXTRA_SENTIMENT_TYPE, mSentimentType);
            // The label string is stored rather than the enum, under the same "origin" key that
            // onCreate reads back.
            if (mOrigin != null)
                intent.putExtra("origin", mOrigin.getLabel());
            return intent;
        }

        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }
}
