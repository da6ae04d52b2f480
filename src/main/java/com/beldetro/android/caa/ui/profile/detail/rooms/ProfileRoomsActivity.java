/*
 * Hosts either the current user's rooms tabs or another user's rooms list, chosen from the userId
 * intent extra. It serves as UserProfileRoomsFragment's Contract and tracks page views under
 * ROOMS. It also opens the room editor from a click handler.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.os.Bundle;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.shared.ContainerActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;

public class ProfileRoomsActivity extends ContainerActivity implements UserProfileRoomsFragment.Contract {

    /**
     * Extra key that callers use to pass the profile user id.
     */
    public static final String INTENT_EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setTitle(R.string.profile_rooms);
    }

    @Override
    protected Class getFragmentClass() {
        final boolean isMe = currentUserManager.isMe(getProfileUserId());
        return (isMe) ? MyProfileRoomsFragment.class : UserProfileRoomsFragment.class;
    }

    @Override
    public String getProfileUserId() {
        // Read afresh from the intent on every call. getFragmentClass, trackPageView and the
        // fragment contract all use it.
        return getIntent().getStringExtra(INTENT_EXTRA_USER_ID);
    }

    @Override
    protected void trackPageView() {
        ProfileFragment.trackPageViewForSection(mEasyTracker, currentUserManager, getProfileUserId(), ProfileSection.ROOMS);
    }

    /**
     * Public, with a single View argument, which is the shape a layout onClick handler needs. It
     * opens the room editor from the clicked view's context.
     */
    public void onCreateTvRoomButtonClicked(final View v) {
        TvRoomsEditorActivity.start(v.getContext());
    }
}
