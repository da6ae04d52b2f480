/*
 * Specializes the shared profile screen for the signed-in user. It supplies
 * MyProfileMasterFragment as the master pane and adds an edit menu only while the base class is
 * not showing its empty view. It prefers the connected user's id over the one passed in the
 * arguments, and it reports page views under the "/me/" path without any user id.
 */
package com.beldetro.android.caa.ui.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.profile.detail.EditProfileActivity;
import com.beldetro.android.caa.ui.profile.master.MyProfileMasterFragment;
import com.beldetro.android.caa.ui.profile.master.ProfileMasterFragment;

public class MyProfileFragment extends ProfileFragment {

    @Override
    protected Class<? extends ProfileMasterFragment> getMasterFragmentClass() {
        return MyProfileMasterFragment.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the edit item could not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // if the user isnt logged in then no menu item should be displayed.
        if (!shouldShowEmptyView()) {
            // shouldShowEmptyView is false only for CONNECTED or CONNECTED_OFFLINE.
            // ProfileFragment invalidates the options menu on every status change, so this check
            // is re-run when the user signs in or out.
            inflater.inflate(R.menu.my_profile_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case R.id.edit:
                EditProfileActivity.startActivity(mActivity);
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public boolean isMe() {
        return true;
    }

    /**
     * When no user is connected, this falls back to the id from the fragment arguments, which can
     * be null.
     */
    @Override
    public String getUserId() {
        // this is a check to see if there is a connected user, hence a valid userId
        return mCurrentUserManager.getCurrentUser() != null ? mCurrentUserManager.getCurrentUser().getUserId() : super.getUserId();
    }

    @Override
    public int getEmptyViewTitleResId() {
        return R.string.profile_empty_activity_me;
    }

    @Override
    public void onSelection() {
        super.onSelection();
        // In single-pane mode this always reports ACTIVITY, whatever section was last selected.
        trackPageView(mIsTwoPane ? mCurrentProfileSection : ProfileSection.ACTIVITY);
    }

    @Override
    void trackPageView(ProfileSection profileSection) {
        // my profile
        String trackedPageName = "/me/:subpage".replace(":subpage", profileSection.getTrackingLabel());
        // With a hypothetical tracking label "x", the tracked name is "/me/x".
        mEasyTracker.trackPageView(trackedPageName);
    }

}
