/*
 * Adapts the shared post composer for commenting inside a TV room. onCreate reads room id, name,
 * UGC flag and privacy from the extras before the base class's onCreate runs, and the overrides
 * then supply the destination label, post endpoint, tracking labels and map entries, and the
 * crosspost destination. After a post completes, a TV room comment event is sent on the bus.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.os.Bundle;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.CommentPostEvent;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.tvrooms.models.data.CrosspostPostData;
import com.beldetro.android.caa.ui.posts.MentionSpan;
import com.beldetro.android.caa.ui.posts.PostActivity;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

public class RoomPostActivity extends PostActivity {

    public static final String EXTRAS_ROOM_ID = "room_id";
    public static final String EXTRAS_ROOM_NAME = "room_name";
    public static final String EXTRAS_UGC_ALLOWED = "post_ugc";
    public static final String EXTRAS_IS_PRIVATE = "private_room";

    /**
     * Used both as the tracking comment action and as the crosspost destination type.
     */
    private static final String CROSSPOST_DESTINATION_TYPE = "tv_room_comment";

    private String mRoomId;
    private String mRoomName;

    /**
     * Both flags stay false when the intent has no extras.
     */
    private boolean mUgcAllowed= false;
    private boolean mIsAPrivateRoom = false;


    @Override
    protected void onCreate(Bundle bundle) {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mRoomId = extras.getString(EXTRAS_ROOM_ID);
            mRoomName = extras.getString(EXTRAS_ROOM_NAME);
            mUgcAllowed = extras.getBoolean(EXTRAS_UGC_ALLOWED);
            mIsAPrivateRoom = extras.getBoolean(EXTRAS_IS_PRIVATE);
        } else {
            // finish only schedules closing; super.onCreate below still runs with the room fields
            // null.
            finish(); //no roomId in intent, unusual
        }

        super.onCreate(bundle);
    }


    @Override
    protected String getDestinationName() {
        // A null or empty room name falls back to the generic room subtitle.
        return TextUtils.isEmpty(mRoomName) ? getString(R.string.tvrooms_room_subtitle) : mRoomName;
    }

    @Override
    public boolean isUgcAllowed() {
        // Content uploads need both the room's extra flag and the base class's own check.
        return mUgcAllowed && super.isUgcAllowed();
    }

    @Override
    protected boolean isTwitterCrossPostingAllowed() {
        // Twitter cross posting is only offered for rooms not marked private.
        return !mIsAPrivateRoom;
    }

    @Override
    protected String getGaFeatureClickFeature() {
        return "tvroom";
    }

    @Override
    protected String getGaFeatureClickTyp() {
        return "tvroom-post";
    }

    @Override
    protected String getGaSocialCommentAction() {
        return CROSSPOST_DESTINATION_TYPE;
    }

    @Override
    protected String getGaSocialCommentContentID() {
        return "";
    }

    @Override
    protected GaLocation getGaLocation() {
        // mOrigin comes from the base class; a label that does not parse falls back to TV_ROOM.
        GaLocation originLocation = GaLocation.parseFromLabel(mOrigin);
        if (originLocation == null) {
            originLocation = GaLocation.TV_ROOM;
        }

        return originLocation;
    }

    @Override
    protected Map<String, Object> getGaSocialCommentMap(MentionSpan[] userMentions, boolean crosspostToTwitter, String originalContentId) {
        Map<String, Object> params = super.getGaSocialCommentMap(userMentions, crosspostToTwitter, originalContentId);
        // Privacy and admins come from the current room manager's model, not from this activity's
        // extras.
        params.put("privacy", BeldetroApplication.get(TvRCurrentRoomManager.class).getModel().getPrivacy().toString());
        params.put("admins", BeldetroApplication.get(TvRCurrentRoomManager.class).getModel().getAdmins());
        params.put("TVRoomId", mRoomId);
        return params;
    }

    @Override
    protected Map<String, Object> getGaSocialShareMap(FeedContent feedContent) {
        Map<String, Object> params = super.getGaSocialShareMap(feedContent);
        params.put("TVRoomId", mRoomId);
        return params;
    }

    @Override
    protected String getPostEndpointUrl() {
        // The comment goes to the room-specific POST_COMMENT_POST endpoint built from mRoomId.
        TvREndpoint postEndpoint = new TvREndpoint(TvREndpoint.TvREndpointType.POST_COMMENT_POST);
        postEndpoint.setRoomId(mRoomId);
        return postEndpoint.getUrl();
    }

    @Override
    protected String getCrosspostEndpointUrl() {
        // we don't handle cross posting as a separate call
        return null;
    }

    @Override
    protected void addDestinationToCrosspost(CrosspostPostData postData) {
        // The room is named as the crosspost destination with the tv_room_comment type.
        postData.setDestination(CROSSPOST_DESTINATION_TYPE, mRoomId);
    }

    @Override
    protected void onPostComplete(FeedContentChronologicalResponse response) {
        super.onPostComplete(response);
        // After the base handling, a CommentPostEvent of type TV_ROOM_COMMENT is posted with
        // false.
        mBus.post(new CommentPostEvent(FeedContentType.TV_ROOM_COMMENT, false));
    }
}
