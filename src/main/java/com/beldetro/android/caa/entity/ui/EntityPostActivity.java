/*
 * Opens the post composer for one entity's feed, with the entity ID and name taken from the
 * launching intent, such as the one the entity fragment's floating post button builds. onCreate
 * reads both extras before calling super.onCreate, then finishes the activity if no ID came in.
 * The overrides give PostActivity its settings: the posting URL from FeedUrls for that entity, the
 * entity name as the destination, Twitter cross-posting allowed with no cross-post URL, and fixed
 * analytics labels, with the location parsed from mOrigin.
 */
package com.beldetro.android.caa.entity.ui;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.tvrooms.models.data.CrosspostPostData;
import com.beldetro.android.caa.ui.posts.PostActivity;
import com.beldetro.android.caa.utils.Logger;

import javax.inject.Inject;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

/**
 * @see com.beldetro.android.caa.ui.posts.PostActivity
 */
public class EntityPostActivity extends PostActivity {

    public static final String EXTRA_ENTITY_ID = "entity_id";
    public static final String EXTRA_ENTITY_NAME = "entity_name";
    private static final String TAG = EntityPostActivity.class.getSimpleName();

    @Inject
    FeedUrls mFeedUrls;
    private String mEntityId;
    private String mEntityName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent != null) {
            mEntityId = intent.getStringExtra(EXTRA_ENTITY_ID);
            mEntityName = intent.getStringExtra(EXTRA_ENTITY_NAME);
        }
        // The extras are read first, so mEntityId and mEntityName are already set if the parent's
        // onCreate calls the overrides below.
        super.onCreate(savedInstanceState);

        if (mEntityId == null) {
            Logger.e(TAG, "Entity ID not given so activity finished");
            finish();
        }
    }

    @Override
    protected String getDestinationName() {
        return mEntityName;
    }

    @Override
    protected boolean isTwitterCrossPostingAllowed() {
        return true;
    }

    @Override
    protected String getCrosspostEndpointUrl() {
        return null;
    }

    @Override
    protected void addDestinationToCrosspost(final CrosspostPostData postData) {
        //not used
    }

    @Override
    protected String getPostEndpointUrl() {
        return mFeedUrls.getEntityFeedUrl(mEntityId);
    }

    @Override
    protected GaLocation getGaLocation() {
        GaLocation gaOrigin = GaLocation.parseFromLabel(mOrigin);
        // An origin label that GaLocation does not recognise falls back to FEED.
        if (gaOrigin == null) {
            gaOrigin = GaLocation.FEED;
        }
        return gaOrigin;
    }

    @Override
    protected String getGaFeatureClickFeature() {
        return GaFeature.FEEDS.getLabel();
    }

    @Override
    protected String getGaFeatureClickTyp() {
        return "wall-post";
    }

    @Override
    protected String getGaSocialCommentAction() {
        return "social_feed";
    }

    @Override
    protected String getGaSocialCommentContentID() {
        return "";
    }
}
