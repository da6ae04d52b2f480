/*
 * Draws an in-text mention in the mention typeface with a dark color that turns coral while
 * pressed. On tap it records a click event and opens the profile, feed or TV room screen for the
 * entity type and id. Colors come from the base class's pressed-state lookup, and
 * LinkMovementMethodWithHitState sets the pressed flag during touches.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.CommentViewUtils;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class ClickableMentionSpan extends ClickableSpanWithHitState {
    /**
     * Cached once for every instance from the first Resources seen; index 0 is the normal color
     * and index 1 the pressed one.
     */
    private static int[] sMentionTextColors;

    /**
     * Holds the same context passed to the base class; used here to load the mention typeface.
     */
    private final Context mContext;
    private final EmbeddedEntity.EmbeddedEntityType mType;
    private final String mId;
    private final GaLocation mLocation;
    /**
     * mContentId and mContentType describe the item containing the mention and are only sent with
     * the click event.
     */
    private final String mContentId;
    private final String mContentType;

    public ClickableMentionSpan(
            Context context, EmbeddedEntity.EmbeddedEntityType type,
            String id, GaLocation location, String contentId, String contentType) {
        super(context);
        mContext = context;
        mType = type;
        mId = id;
        mLocation = location;
        mContentId = contentId;
        mContentType = contentType;
    }

    @Override
    protected int[] getTextColors(Resources res) {
        if (sMentionTextColors == null) {
            sMentionTextColors = new int[] {
                res.getColor(R.color.zbxDarkTextColor),
                res.getColor(R.color.bmy_coral)
            };
        }
        return sMentionTextColors;
    }

    @Override
    protected int[] getBackgroundColors(Resources res) {
        // With no background colors, the base class leaves the paint's background untouched in
        // both states.
        return null;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call sets the state color and turns off underline, so the typeface is applied
        // after it.
        super.updateDrawState(ds);
        ds.setTypeface(CommentViewUtils.getMentionTypeface(mContext));
    }

    @Override
    public void onClick(View widget) {
        final EasyTracker easyTracker = BeldetroApplication.get(EasyTracker.class);
        // Each case logs a FeedItemFeatureClickEvent with the mention id as token before starting
        // its screen; any other type does nothing on tap.
        switch (mType) {
            case USER_MENTION:
                easyTracker.trackEvent(new FeatureClickEvent.FeedItemFeatureClickEvent(GaType.MENTION, mLocation, mContentId).setFeedContentType(mContentType).setToken(mId));
                ProfileActivity.startActivity(widget.getContext(), mId);
                break;
            case FEED_MENTION:
                easyTracker.trackEvent(new FeatureClickEvent.FeedItemFeatureClickEvent(GaType.FEED_MENTION, mLocation, mContentId).setFeedContentType(mContentType).setToken(mId));
                // Feed screens open with GaLocation.FEED, while TV rooms receive the span's own
                // location.
                new EntityMasterDetailActivity.IntentBuilder(widget.getContext(), EntityType.FEED, mId,
                        GaLocation.FEED).startActivity();
                break;
            case TV_ROOM_MENTION:
                easyTracker.trackEvent(new FeatureClickEvent.FeedItemFeatureClickEvent(GaType.TV_ROOM_MENTION, mLocation, mContentId).setFeedContentType(mContentType).setToken(mId));
                new TvRoomsRoomActivity.IntentBuilder(widget.getContext(), mId, mLocation).startActivity();
                break;
        }
    }
}
