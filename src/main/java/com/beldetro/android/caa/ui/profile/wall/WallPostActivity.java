/*
 * Shared base for wall posting screens built on PostActivity. It overrides the tracking labels,
 * sets the tracking location from the stored origin label, aims crossposts at the current user's
 * feed, and announces a finished post on the event bus.
 */
package com.beldetro.android.caa.ui.profile.wall;

import com.beldetro.android.caa.events.feed.CommentPostEvent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.profile.WallUrls;
import com.beldetro.android.caa.tvrooms.models.data.CrosspostPostData;
import com.beldetro.android.caa.ui.posts.MentionSpan;
import com.beldetro.android.caa.ui.posts.PostActivity;

import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

public abstract class WallPostActivity extends PostActivity {

    /**
     * Destination type sent with every crosspost from a wall post.
     */
    private static final String CROSSPOST_DESTINATION_TYPE = "user_feed";

    @Inject
    WallUrls mWallUrls;

    @Override
    protected boolean isTwitterCrossPostingAllowed() {
        return true;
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
    protected GaLocation getGaLocation() {
        // If the origin label is null or not recognized, parseFromLabel yields null and the
        // location falls back to ME.
        GaLocation origin = GaLocation.parseFromLabel(mOrigin);
        if (origin != null) {
            return origin;
        }
        return GaLocation.ME;
    }

    @Override
    protected Map<String, Object> getGaSocialCommentMap(MentionSpan[] mentions, boolean crosspostingTwitter, String originalContentId) {
        // The original content id is always passed to the superclass as "-1", whatever argument
        // was given, and the map is then tagged with the current user's id.
        Map<String, Object> commentMap = super.getGaSocialCommentMap(mentions, crosspostingTwitter, "-1");
        commentMap.put("id", currentUserManager.getCurrentUser().getUserId());
        return commentMap;
    }

    @Override
    protected void addDestinationToCrosspost(CrosspostPostData crosspostPostData) {
        String currentUserId = currentUserManager.getCurrentUser().getId();
        // The crosspost always targets the logged-in user's feed, whichever wall the post was
        // written on.
        crosspostPostData.setDestination(CROSSPOST_DESTINATION_TYPE, currentUserId);
    }

    @Override
    protected void onPostComplete(FeedContentChronologicalResponse response) {
        super.onPostComplete(response);
    	// The event is posted only after the superclass has handled the response, and it is tagged
    	// USER_FEED.
    	mBus.post(new CommentPostEvent(FeedContentType.USER_FEED, false));
    }
}
