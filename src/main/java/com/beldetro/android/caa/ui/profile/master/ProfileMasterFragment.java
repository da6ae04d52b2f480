/*
 * Base fragment for a profile's master pane. It chooses a two-pane layout, where the navigation
 * view comes from the layout and there is no list, or a single-pane layout, where the navigation
 * is a non-selectable list header above the user's wall feed. After the view is created it
 * restores or loads the user, the bookings count and the rooms count, caching the counts in fields
 * so a recreated view reuses them. When the user is not yet known, a temporary bus subscriber
 * waits for the current-user status to become connected. Section clicks and loaded users are
 * reported to the host through Contract, and subclasses supply the bookings summary URL.
 */
package com.beldetro.android.caa.ui.profile.master;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.home.HomeListView;
import com.beldetro.android.caa.home.feed.FeedAdapter;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.profile.ProfileManager;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.user.connector.user.UserNetworkCounts;

import images.ZeeNetworkImageView;

import com.android.volley.Response;

public abstract class ProfileMasterFragment extends ZeeContractFragment<ProfileMasterFragment.Contract> implements ProfileNavigationView.OnProfileSectionClickListener, FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener {

    /**
     * Selected and reported to the host only on the first view creation in two-pane layout.
     */
    private static final ProfileSection DEFAULT_ACTIVE_SECTION = ProfileSection.ACTIVITY;

    private ProfileSection   mCurrentProfileSection;
    private ProfileManager   mProfileManager;
    private HomeListView     mListView;
    protected FeedItemModel   mWallModel;
    protected FeedAdapter     mWallAdapter;
    private FeedDownloadManager mWallDownloadManager;
    /**
     * Null means not loaded yet, which makes maybeRestoreInstanceState fetch the count instead of
     * reusing it.
     */
    private Integer          mBookingsCount;
    private Integer          mRoomsCount;
    private FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;
    /**
     * Kept in a field so the anonymous subscriber can be unregistered in onDestroyView, or by
     * itself once it has fired.
     */
    private Object           mUserStatusSubscriber;

    public interface Contract {
        void onProfileSectionSelected(final ProfileSection section, final boolean isUserGeneratedClick);

        void onUserLoaded(final User user);
    }

    private View view;
    protected boolean        mIsTwoPane;
    /**
     * Survives view recreation, so the default section is not forced again when the view is
     * rebuilt.
     */
    private boolean          mIsFirstLoad = true;
    protected String          mUserId;
    protected User            mUser;
    protected ProfileNavigationView mNavigationView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mProfileManager = BeldetroApplication.get(ProfileManager.class);
        // The fragment arguments must be set and carry "userId", because getArguments returns null
        // when none were supplied.
        mUserId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.profile_master_fragment, container, false);
        // The layout variant without a list is treated as two-pane.
        mIsTwoPane = view.findViewById(R.id.list) == null;
        if (mIsTwoPane) {
            mNavigationView = (ProfileNavigationView) view.findViewById(R.id.nav);
        } else {
            mNavigationView = (ProfileNavigationView) View.inflate(mActivity, R.layout.profile_navigation, null);
            // In this layout the list below already shows the activity feed, so that navigation
            // entry is hidden.
            mNavigationView.hideSection(ProfileSection.ACTIVITY);

            mListView = (HomeListView) view.findViewById(R.id.list);

            // Add navigation as the first item in the list
            mListView.addHeaderView(mNavigationView, null, false);
            // An adapter from an earlier view is reattached to the new list here. A fresh one is
            // attached later by loadActivityStream.
            if (mWallAdapter != null) {
                new FeedPullToRefreshAttacher(mActivity, view, mWallDownloadManager).setup();
                mListView.setAdapter(mWallAdapter);
            }

            mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(false, mListView, view, FeedContentType.USER_FEED, this);
            // Hidden until setUserDetails makes it visible, since the post click handler needs
            // mUser.
            mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.GONE);
        }
        mNavigationView.setOnProfileSectionClickListener(this);
        return view;
    }

    @Override
    public void onFloatingPostButtonClicked(View view) {
        // Relies on mUser being set, which setUserDetails guarantees before the post button
        // becomes visible.
        WallContext wallContext = new WallContext(mUserId, mCurrentUserManager.isMe(mUser.getId()), mUser);
        startActivity(wallContext.getPostActivityIntent(view.getContext(), mUser));
    }

    @Override
    public void onFloatingNewPostsButtonClicked(View view) {
        mWallDownloadManager.addStagedData();
        // Scrolls to position 1 when the model has featured content, otherwise to position 0.
        mListView.smoothScrollToPosition(mWallModel.hasFeaturedContent() ? 1 : 0);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mIsTwoPane && mIsFirstLoad) {
            // Only reset active selection if we are in two pane mode and we haven't yet had a call to onViewCreated...
            setActiveSection(DEFAULT_ACTIVE_SECTION);
            notifySectionSelected(DEFAULT_ACTIVE_SECTION, false);
            mIsFirstLoad = false;
        }

        maybeRestoreInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download manager is null until loadActivityStream has run, and in two-pane layout it
        // is never created.
        if(mWallDownloadManager != null){
        mWallDownloadManager.onResume();
        }

        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mWallDownloadManager != null){
        mWallDownloadManager.onPause();
        }

        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a still-pending subscriber so it cannot call loadUserDetails after the view has
        // gone.
        if (mUserStatusSubscriber != null) {
            mBus.unregister(mUserStatusSubscriber);
            mUserStatusSubscriber = null;
        }
        super.onDestroyView();
    }

    private void maybeRestoreInstanceState() {

        // Re-highlights the section chosen before the view was recreated.
        if (mCurrentProfileSection != null) {
            setActiveSection(mCurrentProfileSection);
        }

        if (mUser != null) {
            // Another user's hidden profile shows the private placeholder. The signed-in user's
            // own profile always shows full details.
            if (!mCurrentUserManager.isMe(mUser.getId()) && !mUser.isProfileVisible()) {
                showPrivateUser(mUser);
            } else {
                setUserDetails(mUser);
            }
        } else {
            // current user may not have been loaded yet, wait until it's user status becomes Connected(_OFFLINE)
            mUserStatusSubscriber = new Object() {
                @Subscribe
                public void onUserStatusChangedEvent(final UserStatusChangedEvent userStatusChangedEvent) {
                    final CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
                    // Any other status leaves the subscriber registered and still waiting.
                    switch (newStatus) {
                        case CONNECTED:
                        case CONNECTED_OFFLINE:
                            loadUserDetails();
                            mBus.unregister(this);
                            mUserStatusSubscriber = null;
                            break;
                        // else, do nothing, keep waiting
                    }

                }
            };
            mBus.register(mUserStatusSubscriber);
        }

        // A cached count is shown directly. Only a missing one triggers a request, which both
        // shows and caches it.
        if (mBookingsCount != null) {
            mNavigationView.setBookingsCount(mBookingsCount);
        } else {
            loadBookingsCount();
        }

        if (mRoomsCount != null) {
            mNavigationView.setRoomsCount(mRoomsCount);
        } else {
            loadRoomsCount();
        }
    }

    private void notifySectionSelected(final ProfileSection section, final boolean isUserGeneratedClick) {
        getContract().onProfileSectionSelected(section, isUserGeneratedClick);
    }

    private void setActiveSection(final ProfileSection section) {
        mCurrentProfileSection = section;
        mNavigationView.setActiveSection(section);
    }

    /**
     * Used by loadBookingsCount, so each subclass decides whose bookings are counted.
     */
    abstract String getBookingsSummaryUrl();

    @Override
    protected Class<Contract> getContractClass() {
        return Contract.class;
    }

    @Override
    public void onProfileSectionClicked(final ProfileSection section) {
        // Clicking the section that is already active does nothing. In single pane
        // mCurrentProfileSection is not updated by clicks, so each click on a section other than
        // the stored one notifies the host again.
        if (mCurrentProfileSection != section) {
            if (mIsTwoPane) {
                setActiveSection(section);
            }
            notifySectionSelected(section, true);
        }
    }

    protected void loadUserDetails() {
        mProfileManager.getUserDetails(mUserId, new UserManager.GetUserCallback() {
            @Override
            public void onGetUserSuccess(final User user) {
                // Stored even when the fragment is detached, so the next maybeRestoreInstanceState
                // can show this user without another request.
                mUser = user;
                if (isAttached()) {
                    final boolean isMe = mCurrentUserManager.isMe(user.getId());
                    if (!isMe && !mUser.isProfileVisible()) {
                        showPrivateUser(user);
                    } else {
                        setUserDetails(user);
                        loadActivityStream(user);
                    }
                }
            }

            // Not-found and error results are ignored, leaving the navigation view as it was.
            @Override
            public void onGetUserNotFound() {
            }

            @Override
            public void onGetUserError() {
            }

            @Override
            public void onGetUserNoInternetConnectionError() {
            }
        });
    }

    protected void setUserDetails(final User user) {
        mUser = user;
        final boolean isMe = mCurrentUserManager.isMe(user.getId());
        mNavigationView.setUserName(user.getName());
        mNavigationView.setUserLabel(user);
        mNavigationView.setDescription(user.getDescription(), isMe);
        mNavigationView.setCover(user.getCoverImageUrlTemplate(), isMe);
        mNavigationView.setAvatar(user.getProfileImageUrl(true));
        UserNetworkCounts followCounts = user.getNetworkCounts();
        // The follow figures come from the user's network counts. MyProfileMasterFragment later
        // overwrites them with its own counts.
        final int followingCount = followCounts.getFollowingCount();
        final int followersCount = followCounts.getFollowersCount();
        mNavigationView.setFollowCount(followingCount, followersCount);
        // Set only in single pane, where the post button was hidden until the user was known.
        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.VISIBLE);
        }
        Contract contract = getContract();
        // The host contract can be null here, for example when this runs without an attached host,
        // so the call is guarded.
        if (contract != null) {
            contract.onUserLoaded(user);
        }
        if (mActivity instanceof ProfileActivity) {
            mActivity.setTitle(user.getName());
        }
    }

    protected void loadActivityStream(final User user) {
        // Only single-pane layout has a list, so in two-pane layout no feed, manager or adapter is
        // created.
        if (mListView != null) {
            FeedContext wallContext = new WallContext(mUserId, mCurrentUserManager.isMe(user.getId()), user);
            mWallModel = new FeedItemModel(wallContext);
            mWallDownloadManager = FeedDownloadManager.newInstance(mActivity, wallContext, mWallModel, false);
            mWallAdapter = new FeedAdapter(mActivity, wallContext, mWallDownloadManager);
            // Called directly when the fragment's own onResume has already run while the manager
            // was still null; otherwise that onResume starts it.
            if (isResumed()) {
                mWallDownloadManager.onResume();
            }

            // Pull-to-refresh is rebound to the newly created download manager. Otherwise it would
            // refresh a previous manager.
            final FeedPullToRefreshAttacher wallAttacher = new FeedPullToRefreshAttacher(mActivity, view, mWallDownloadManager);
            wallAttacher.setup();
            mListView.setAdapter(mWallAdapter);
        }
    }

    protected void loadBookingsCount() {
        mProfileManager.getUserBookingsCount(getBookingsSummaryUrl(), new BookingManager.BookingsSummaryCallback() {
            @Override
            public void onBookingsSummaryLoaded(final Booking.Summary summary) {
                // Cached so that a recreated view shows the count without requesting it again.
                mBookingsCount = summary.booking_count;
                mNavigationView.setBookingsCount(summary.booking_count);
            }

            @Override
            public void onBookingsSummaryError() {
            }
        });
    }

    private void loadRoomsCount() {
        mProfileManager.getRoomsCount(mUserId, new Response.Listener<TvRoomsRoomListResponse>() {
            @Override
            public void onResponse(final TvRoomsRoomListResponse response) {
                // A null response or null room list counts as zero rooms.
                int roomsCount = 0;
                if (response != null && response.getRooms() != null) {
                    roomsCount = response.getRooms().size();
                }

                mRoomsCount = roomsCount;

                mNavigationView.setRoomsCount(roomsCount);
            }
        });

    }

    private void showPrivateUser(final User user) {
        // A ViewStub can be inflated only once. After that it is no longer in the hierarchy, so
        // this lookup finds it only the first time; a later call reuses the inflated view.
        final ViewStub priv = (ViewStub) view.findViewById(R.id.private_user);
        if (priv != null) {
            priv.inflate();
        }

        // After the stub has been inflated, the private layout is expected to contain this avatar
        // view.
        final ZeeNetworkImageView avatar = (ZeeNetworkImageView) view.findViewById(R.id.private_avatar);
        avatar.setImageUrl(user.getProfileImageUrl(true));

        // Hides the profile navigation entirely for a private profile.
        mNavigationView.setVisibility(View.GONE);
        if (mActivity instanceof ProfileActivity) {
            mActivity.setTitle(user.getName());
        }
    }
}
