/*
 * Specializes the profile master screen for the signed-in user. Details come from the current-user
 * manager when it already holds them, and changes arrive as bus events. The follow figures are
 * assembled from three sources: followed users from the friends listener, followed shows from a
 * followables event, and followers from the follow summary. Bus registration spans onCreate to
 * onDestroy, while the friends listener is held only between onResume and onPause. Avatar, cover
 * and missing-description clicks open profile editing, and the follow button is hidden.
 */
package com.beldetro.android.caa.ui.profile.master;

import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.events.feed.FeedContentDeletedEvent;
import com.beldetro.android.caa.events.follow.FollowablesLoadedEvent;
import com.beldetro.android.caa.events.user.CurrentUserUpdatedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.json.UserFollowSummary;
import com.beldetro.android.caa.ui.profile.detail.EditProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserManager;

public class MyProfileMasterFragment extends ProfileMasterFragment implements UserManager.NumBeldetroFriendsListener {

    private User          mUserDetailsToRefresh;
    private FollowManager mFollowManager;
    private int           mFollowerCount;
    private int           mFollowedUsersCount;
    private int           mFollowedShowsCount;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus.register(this);
        mFollowManager = BeldetroApplication.get(FollowManager.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user update that arrived while paused is applied here. It is then cleared so it is
        // applied only once.
        if (mUserDetailsToRefresh != null) {
            setUserDetails(mUserDetailsToRefresh);
            mUserDetailsToRefresh = null;
        }
        // Removed again in onPause, so friend counts are delivered only while this fragment is
        // resumed.
        mUserManager.addNumBeldetroFriendsListener(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserManager.removeNumBeldetroFriendsListener(this);
    }

    @Override
    protected void loadUserDetails() {
        final User user = mCurrentUserManager.getCurrentUser();
        // Uses the cached current user to skip the network fetch. The activity stream is started
        // here because the parent only starts it after its own download succeeds.
        if (user != null) {
            setUserDetails(user);
            loadActivityStream(user);
        } else {
            // current user may not have been loaded, call super which will initiate download
            super.loadUserDetails();
        }
    }

    @Subscribe
    public void onCurrentUserUpdated(final CurrentUserUpdatedEvent event) {
        // Updates that arrive while the fragment is not resumed are deferred. Each one overwrites
        // the last, so only the newest is applied in onResume.
        if (isResumed()) {
            setUserDetails(event.getCurrentUser());
        } else {
            mUserDetailsToRefresh = event.getCurrentUser();
        }
    }

    @Override
    protected void setUserDetails(User user) {
        super.setUserDetails(user);
        // Each time details are set, the follower count is requested again. Its callback then
        // redraws the follow figures, overwriting the network counts that the parent's
        // setUserDetails just wrote.
        loadFollowerCount();
    }

    @Subscribe
    public void onBookingsChangeEvent(final BookingsChangeEvent e) {
        loadBookingsCount();
    }

    @Override
    public void onNumBeldetroFriends(int numFriends) {
        mFollowedUsersCount = numFriends;
        updateFollowCounts();
    }

    @Subscribe
    public void onEvent(final FollowablesLoadedEvent e) {
        mFollowedShowsCount = e.getFollowables().size();
        updateFollowCounts();
    }

    private void updateFollowCounts() {
        // Figures not yet loaded count as 0. For example, 3 friends and 2 followed shows with 10
        // followers display 5 following and 10 followers.
        int followingCount = mFollowedUsersCount + mFollowedShowsCount;
        mNavigationView.setFollowCount(followingCount, mFollowerCount);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideFollowButton();
        initClickListeners();
    }

    private void loadFollowerCount() {
        mFollowManager.getUserFollowSummary(new FollowManager.UserFollowSummaryCallback() {
            @Override
            public void onUserFollowSummaryLoaded(UserFollowSummary summary) {
                mFollowerCount = summary.followers_count;
                updateFollowCounts();
            }

            // On error the previous follower count stays in place, and nothing is redrawn.
            @Override
            public void onUserFollowSummaryError() {

            }
        });
    }

    private void hideFollowButton() {
        mNavigationView.hideFollowButton();
    }

    private void initClickListeners() {
        mNavigationView.setOnAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EditProfileActivity.startActivity(v.getContext());
            }
        });
        mNavigationView.setOnCoverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EditProfileActivity.startActivity(v.getContext());
            }
        });
        mNavigationView.setOnMissingDescriptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EditProfileActivity.startActivity(v.getContext(), true);
            }
        });
    }

    @Override
    String getBookingsSummaryUrl() {
        return BookingUrls.getMeSummaryUrl();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FeedContentDeletedEvent e) {
        // The wall model and adapter exist only after loadActivityStream has run in single-pane
        // layout. Otherwise there is no list to update.
        if (mWallModel != null && mWallAdapter != null) {
            mWallModel.remove(e.getContentId());
            mWallAdapter.notifyDataSetChanged();
        }
    }
}
