/*
 * Reply screen for a feed item in a TV room, layered on the generic feed replies activity. While
 * resumed, it watches the current room through TvRCurrentRoomManager. Each room update sets the
 * title and decides whether the reply box is editable. Posting runs postAsync inside a
 * room-manager action, and the post button stays disabled until onPostComplete or onError
 * re-enables it and restores the hint.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.TvRoomContext;

import java.util.List;

import javax.inject.Inject;

import com.android.volley.VolleyError;

public class TvRoomRepliesActivity extends FeedItemRepliesActivity implements TvRCurrentRoomManager.TvRCurrentRoomObserver {

    protected TvRoomContext mTvRoomContext;

    @Inject
    protected TvRCurrentRoomManager mCurrentRoomManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the feed context the superclass set up is a TvRoomContext; any other type throws
        // ClassCastException here.
        mTvRoomContext = (TvRoomContext) mFeedContext;
        
        setTitle("");
        setSubtitle(R.string.tvrooms_room_subtitle);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so room updates arrive only while
        // the screen is in the foreground.
        mCurrentRoomManager.registerObserverOf(getRoomId(), this, getSupportFragmentManager());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mCurrentRoomManager.unregisterObserver(this);
    }
    
    @Override
    public void onMembersChanged(TvRoomsMembersManager.MembersType members, List<TvRoomUser> updatedModel) {
        // No-op
    }

    @Override
    public void onRoomChanged(TvRoomsRoom room, RoomUserStatus status) {
        // Keeps the context's room current, so later getRoomId() calls read this room.
        mTvRoomContext.setRoom(room);
        setTitle(room.getName());
        
        boolean enabled = true;

        // A null status leaves replies enabled; only a status without WRITE_REPLY turns them off.
        if (status != null && !status.hasPermission(RoomUserStatus.TvRoomUserPermissions.WRITE_REPLY)) {
            enabled = false;
        }
        
        // A LOCKED room disables replies even when the user has permission; for example, a
        // permitted user in a locked room gets enabled = true && false = false.
        enabled = enabled && room.getState() != TvRoomsRoom.TvRoomState.LOCKED;
        setReplyEditTextEnabled(enabled);
        
    }
    
    @Override
    public void onCurrentRoomDataInvalidated() {
        // No-op
    }
    
    @Override
    public Intent getParentActivityIntent() {
        return new TvRoomsRoomActivity.IntentBuilder(this, getRoomId(), TvRoomsRoomActivity.Ref.TV_ROOMS).getIntent();
    }
    
    private String getRoomId() {
        return mTvRoomContext.getRoomId();
    }

    
    @Override
    public void doPost() {
        // The text is read now, before the async join, so the posted text is what was in the box
        // when the button was pressed.
        final String comment = mText.getText().toString();

        // When there is no network connection, nothing happens and the button stays enabled.
        if (mCurrentUserManager.isNetworkConnected()) {
            setPostButtonEnabled(false, true);
            // Disabled from here until the call-back
            
            Runnable action = new Runnable() {
                
                @Override
                public void run() {
                    // postAsync clears the box and shows the posting hint once the reply is sent,
                    // so a join that doesn't happen leaves the typed text in the box.
                    postAsync(comment);
                }
            };
            
            // The room manager here comes from the application, not from the injected field.
            BeldetroApplication.get(TvRCurrentRoomManager.class).executeDialoggedJoinedAction(this, action);
        }
    }
    
    
    @Override
    protected void onPostComplete(FeedContentChronologicalResponse response) {
        // Re-enables the button that doPost disabled and puts back the normal reply hint.
        setPostButtonEnabled(true, true);
        mText.setHint(getResources().getString(R.string.tvrooms_replies_hint));        
        super.onPostComplete(response);
    }
    
    @Override
    public void onError(VolleyError error) {
        // A failed post restores the button and hint the same way as a successful one.
        setPostButtonEnabled(true, true);
        mText.setHint(getResources().getString(R.string.tvrooms_replies_hint));
        onPostError(error);
    }
    
    /**
     * The hint tells the user whether they can write: the normal hint when enabled, the
     * disabled-reply hint otherwise.
     */
    private void setReplyEditTextEnabled(boolean enable) {
        mText.setEnabled(enable);
        if (enable) {
            mText.setHint(R.string.tvrooms_replies_hint);
        } else {
            mText.setHint(R.string.tvrooms_replies_hint_disabled);            
        }
    }
}
