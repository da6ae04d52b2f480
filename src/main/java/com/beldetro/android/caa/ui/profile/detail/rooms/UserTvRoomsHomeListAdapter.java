/*
 * Supplies the room list for a given user's profile by overriding two hooks of the parent adapter:
 * the endpoint to fetch rooms from, and the ref passed on when a room activity is opened.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.support.v4.app.FragmentActivity;

import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public class UserTvRoomsHomeListAdapter extends TvRoomsHomeListAdapter {

    private TvREndpoint mUserRoomsEndpoint;
    private String      mUserId;

    public UserTvRoomsHomeListAdapter(final FragmentActivity activity, final String userId) {
        super(activity);
        mUserId = userId;
    }

    @Override
    protected TvREndpoint getEndpoint() {
        // The endpoint is built on the first call and cached, so every later call returns the same
        // instance carrying the user id from the constructor.
        if (mUserRoomsEndpoint == null) {
            this.mUserRoomsEndpoint = new TvREndpoint(TvREndpoint.TvREndpointType.USER_ROOMS_GET);
            this.mUserRoomsEndpoint.setUserId(mUserId);
        }
        return this.mUserRoomsEndpoint;
    }

    @Override
    TvRoomsRoomActivity.Ref getRefForTvRoomActivity() {
        return TvRoomsRoomActivity.Ref.FRIENDS_PROFILE;
    }
}
