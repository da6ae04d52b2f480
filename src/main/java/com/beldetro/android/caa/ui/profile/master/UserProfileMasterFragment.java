/*
 * Profile screen for another user, built on ProfileMasterFragment: it points the bookings summary
 * at this user's id, wires the follow button through FollowManager, and keeps the follower count
 * in step when a follow finishes. It passes itself as the follow callback, which is how
 * onFollowComplete gets called.
 */
package com.beldetro.android.caa.ui.profile.master;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserNetworkCounts;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class UserProfileMasterFragment extends ProfileMasterFragment implements FollowManager.FollowCallback {

    @Override
    String getBookingsSummaryUrl() {
        return BookingUrls.getUserSummaryUrl(mUserId);
    }

    @Override
    protected void setUserDetails(User user) {
        super.setUserDetails(user);

        FollowManager followManager = BeldetroApplication.get(FollowManager.class);
        ZFollowButton followButton = mNavigationView.getFollowButton();
        GaFollowEvent gaData = FollowTracker.createFollowTemplate(GaLocation.USER_PROFILE);

        // Setup comes before the automatic click below, so that click goes through the already
        // configured button.
        followManager.setupFollowButton(followButton, user, gaData, this);

        // A launch with the followUser extra set to true follows on open, but the click is made
        // only when user.isFollowing() is false.
        boolean shouldFollowUser = mActivity.getIntent().getBooleanExtra("followUser", false);
        if (shouldFollowUser) {
            if (!user.isFollowing()) {
                followButton.performClick();
            }
        }
    }

    /**
     * Adjusts followers by one from the cached counts: 10 becomes 11 on follow and 9 on unfollow,
     * while the following count is shown unchanged. Writing the new value back means the next
     * change starts from it.
     */
    @Override
    public void onFollowComplete(boolean isFollowing) {
        // update counts
        UserNetworkCounts networkCounts = mUser.getNetworkCounts();
        int followingCount = networkCounts.getFollowingCount();
        int followersCount = networkCounts.getFollowersCount();
        if (isFollowing) {
            followersCount++;
        } else {
            followersCount--;
        }
        mNavigationView.setFollowCount(followingCount, followersCount);
        networkCounts.setFollowersCount(followersCount);
    }

}
