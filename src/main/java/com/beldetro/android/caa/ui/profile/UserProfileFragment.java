/*
 * Profile screen for a user other than the viewer: it uses UserProfileMasterFragment as master,
 * reports isMe as false and tracks page views as paths built from the user id and a section label.
 */
package com.beldetro.android.caa.ui.profile;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.profile.master.ProfileMasterFragment;
import com.beldetro.android.caa.ui.profile.master.UserProfileMasterFragment;

public class UserProfileFragment extends ProfileFragment {

    @Override
    protected Class<? extends ProfileMasterFragment> getMasterFragmentClass() {
        return UserProfileMasterFragment.class;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Two-pane layouts track the section currently shown, while single-pane layouts track
        // ACTIVITY on every start.
        trackPageView(mIsTwoPane ? mCurrentProfileSection : ProfileSection.ACTIVITY);
    }

    @Override
    public int getEmptyViewTitleResId() {
        return R.string.profile_empty_activity_user;
    }

    @Override
    public boolean isMe() {
        return false;
    }

    @Override
    void trackPageView(ProfileSection profileSection) {
        // For example, user id "42" with BOOKINGS gives "/profile/42/bookings".
        String path = "/profile/:user_id/:subpage"
                .replace(":user_id", getUserId())
                .replace(":subpage", profileSection.getTrackingLabel());
        mEasyTracker.trackPageView(path);
    }
}
