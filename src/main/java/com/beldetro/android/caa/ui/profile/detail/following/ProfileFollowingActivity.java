/*
 * Hosts either the own-profile or another user's following fragment, picked by whether the
 * intent's userId belongs to the current user. It also serves as FollowFragment's Contract,
 * passing on the follow type and user id from the intent. Page views are tracked under FOLLOWING
 * or FOLLOWERS depending on the follow type.
 */
package com.beldetro.android.caa.ui.profile.detail.following;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.shared.ContainerActivity;

public class ProfileFollowingActivity extends ContainerActivity implements FollowFragment.Contract {

    private FollowFragment.FollowType mFollowType;
    private String mUserId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The extras are read before super.onCreate, so mUserId is already set if the container
        // asks getFragmentClass during its own creation.
        final Intent intent = getIntent();
        if (intent != null) {
            mFollowType = (FollowFragment.FollowType) intent.getSerializableExtra("followType");
            mUserId = intent.getStringExtra("userId");
        }

        super.onCreate(savedInstanceState);
        setTitle(R.string.following);
    }

    @Override
    protected Class getFragmentClass() {
        // Returns the fragment class for a matching user id, or for a non-matching one.
        // MyProfileFollowingFragment builds the tabbed view; UserProfileFollowingFragment is
        // chosen for anyone else.
        final boolean isMe = currentUserManager.isMe(mUserId);
        return (isMe) ? MyProfileFollowingFragment.class : UserProfileFollowingFragment.class;
    }

    @Override
    public FollowFragment.FollowType getFollowType() {
        return mFollowType;
    }

    @Override
    public String getProfileUserId() {
        return mUserId;
    }

    @Override
    protected void trackPageView() {
        ProfileSection section;
        // A null mFollowType cannot be switched on, so the followType extra is required here too.
        // The two FOLLOWING types map to FOLLOWING, and every other type maps to FOLLOWERS.
        switch (mFollowType) {
            case ME_FOLLOWING:
            case USER_FOLLOWING:
                section = ProfileSection.FOLLOWING;
                break;

            default:
                section = ProfileSection.FOLLOWERS;

        }
        ProfileFragment.trackPageViewForSection(mEasyTracker, currentUserManager, mUserId, section);
    }

}
