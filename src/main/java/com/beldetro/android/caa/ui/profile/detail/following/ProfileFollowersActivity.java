/*
 * Hosts a single FollowFragment in a container activity and acts as its Contract, handing it the
 * follow type and profile user id read from the launching intent. The title comes from the follow
 * type, and a page view is tracked on every start.
 */
package com.beldetro.android.caa.ui.profile.detail.following;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.shared.ContainerActivity;

public class ProfileFollowersActivity extends ContainerActivity<FollowFragment> implements FollowFragment.Contract {

    private FollowFragment.FollowType mFollowType;
    private String mUserId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // The intent must carry a followType extra, because setTitle below dereferences
            // mFollowType right away.
            mFollowType = (FollowFragment.FollowType) intent.getSerializableExtra("followType");
            mUserId = intent.getStringExtra("userId");
        }

        setTitle(mFollowType.getTitleResId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to view, so each return is tracked as
        // a new page view.
        trackPageView();
    }

    @Override
    protected void trackPageView() {
        // Always tracked as FOLLOWERS, whatever mFollowType holds.
        ProfileFragment.trackPageViewForSection(mEasyTracker, currentUserManager, getProfileUserId(), ProfileSection.FOLLOWERS);
    }

    @Override
    protected Class<FollowFragment> getFragmentClass() {
        return FollowFragment.class;
    }

    @Override
    public FollowFragment.FollowType getFollowType() {
        return mFollowType;
    }

    @Override
    public String getProfileUserId() {
        return mUserId;
    }

}
