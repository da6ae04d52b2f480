/*
 * Provides an abstract master-detail profile screen shared by the current-user and other-user
 * variants. onCreate takes the user id from the arguments. onCreateView inflates the layout,
 * detects two-pane mode from the presence of profile_detail_container, and shows a loading view,
 * an empty view or the master fragment according to the user status. A bus listener, registered
 * only between onStart and onStop, repeats that choice on each status change. Section picks from
 * the master call onProfileSectionSelected: in two-pane mode a detail fragment replaces the detail
 * container; otherwise a detail activity is started. Subclasses supply the master class and the
 * page tracking.
 */
package com.beldetro.android.caa.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.detail.activity.ProfileActivityFragment;
import com.beldetro.android.caa.ui.profile.detail.bookings.MyProfileBookingsFragment;
import com.beldetro.android.caa.ui.profile.detail.bookings.ProfileBookingsFragment;
import com.beldetro.android.caa.ui.profile.detail.rooms.UserProfileRoomsFragment;
import com.beldetro.android.caa.ui.profile.master.ProfileMasterFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

import misc.FragmentUtils;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public abstract class ProfileFragment extends ZeeFragmentBase implements ProfileMasterFragment.Contract, ProfileActivityFragment.Contract, ProfileBookingsFragment.Contract,
        UserProfileRoomsFragment.Contract, FollowFragment.Contract {
    /**
     * This is written to the saved state and restored in onViewCreated, so the selection survives
     * recreation.
     */
    protected ProfileSection mCurrentProfileSection = ProfileSection.ACTIVITY;
    /**
     * This is set in onCreateView and stays false before then.
     */
    protected boolean mIsTwoPane;
    private static final String BUNDLE_ARG_CURRENT_SECTION = "current_section";
    public static final String BUNDLE_ARG_USER_ID = "user_id";
    /**
     * It is created in onCreateView, which runs before onStart registers it on the bus.
     */
    private UserStatusChangeListener mUserStatusChangeListener;
    private User mUser;

    /**
     * This stays null when the fragment was created without arguments.
     */
    private String mUserId;

    /**
     * Only two-pane mode sets this. It is null for any section other than FOLLOWING or FOLLOWERS,
     * and detail fragments read it through getFollowType().
     */
    private FollowFragment.FollowType mFollowType;

    /**
     * ProfileActivity and the two-pane detail fragments both receive their user id through this
     * bundle.
     */
    public static Bundle createArgsBundle(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_ARG_USER_ID, userId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            mUserId = args.getString(BUNDLE_ARG_USER_ID);
        }

    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.profile_fragment, container, false);

        mUserStatusChangeListener = new UserStatusChangeListener();

        // The two-pane decision depends only on which layout variant was inflated.
        mIsTwoPane = mRootView.findViewById(R.id.profile_detail_container) != null;

        // This must run after mRootView is assigned, because the toggle methods look up views
        // inside it.
        refreshUiForUserStatus();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation the saved section is restored without starting its detail activity again;
        // two-pane also restores the follow type that its restored detail fragment reads.
        if (savedInstanceState != null) {
            ProfileSection savedProfileSection = (ProfileSection) savedInstanceState.getSerializable(BUNDLE_ARG_CURRENT_SECTION);
            mCurrentProfileSection = savedProfileSection;
            if (mIsTwoPane) {
                mFollowType = getFollowType(savedProfileSection, mCurrentUserManager.isMe(getUserId()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because of this pairing, status events posted while the fragment is stopped never reach
        // the listener.
        mBus.register(mUserStatusChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        mBus.unregister(mUserStatusChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_ARG_CURRENT_SECTION, mCurrentProfileSection);
    }

    @Override
    public void onUserLoaded(User user) {
        // getUser returns null until the master reports a loaded user here.
        mUser = user;
    }

    abstract Class<? extends ProfileMasterFragment> getMasterFragmentClass();

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getProfileUserId() {
        // Delegating through getUserId lets a subclass override, such as MyProfileFragment's,
        // apply here too.
        return getUserId();
    }

    @Override
    public void onProfileSectionSelected(ProfileSection profileSection, boolean forceReplacement) {
        // This must run before mCurrentProfileSection changes, because finishActionMode finds the
        // fragment by the previous section's tag.
        finishActionMode();

        mCurrentProfileSection = profileSection;

        boolean isMe = mCurrentUserManager.isMe(getUserId());

        if (mIsTwoPane) {
            // The follow type is stored before the fragment is replaced so the new detail fragment
            // can read it through getFollowType.
            mFollowType = getFollowType(profileSection, isMe);

            Class<? extends ZeeFragmentBase> fragmentClass = profileSection.getDetailFragmentClass(isMe);
            // The enum name is used as the tag so that finishActionMode can find this fragment
            // later.
            String tag = profileSection.name();
            String fragmentClassName = fragmentClass.getName();
            FragmentManager fragmentManager = getChildFragmentManager();
            Bundle args = ProfileFragment.createArgsBundle(mUserId);
            Fragment f = FragmentUtils.maybeInstantiateFragment(mActivity, fragmentManager, fragmentClassName, args);
            FragmentUtils.replaceFragment(fragmentManager, R.id.profile_detail_container, f, tag, true);
        } else {
            // The intent is null when the section has no detail activity class; then nothing
            // starts.
            Intent intent = getDetailIntent(profileSection, isMe);

            if (intent != null) {
                startActivity(intent);
            }
        }

        // A page view is tracked only when both forceReplacement and two-pane mode hold.
        if (forceReplacement) {
            if (mIsTwoPane) {
                trackPageView(profileSection);
            }
        }
    }

    private void finishActionMode() {
        // Only a two-pane BOOKINGS detail can hold an action mode to close.
        if (!mIsTwoPane || mCurrentProfileSection != ProfileSection.BOOKINGS) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(mCurrentProfileSection.name());
        // The instanceof check also covers a missing fragment or a different fragment under that
        // tag.
        if (fragment instanceof MyProfileBookingsFragment) {
            ((MyProfileBookingsFragment) fragment).safelyFinishActionMode();
        }
    }

    /**
     * FOLLOWING and FOLLOWERS map to a ME_ or USER_ type depending on isMe; every other section
     * yields null.
     */
    private FollowFragment.FollowType getFollowType(ProfileSection profileSection, boolean isMe) {
        FollowFragment.FollowType followType = null;

        switch (profileSection) {
            case FOLLOWING:
                if (isMe) {
                    followType = FollowFragment.FollowType.ME_FOLLOWING;
                } else {
                    followType = FollowFragment.FollowType.USER_FOLLOWING;
                }
                break;
            case FOLLOWERS:
                if (isMe) {
                    followType = FollowFragment.FollowType.ME_FOLLOWERS;
                } else {
                    followType = FollowFragment.FollowType.USER_FOLLOWERS;

                }
                break;
        }

        return followType;
    }

    /**
     * Follow sections get "followType" and "userId" extras, chosen the same way as getFollowType.
     * BOOKINGS and ROOMS get only "userId", and other sections get no extras.
     */
    private Intent getDetailIntent(ProfileSection profileSection, boolean isMe) {
        Class<? extends ZeeActivityBase> clazz = profileSection.getDetailActivityClass();

        Intent intent;

        if (clazz == null) {
            intent = null;
        } else {
            intent = new Intent(mActivity, clazz);

            switch (profileSection) {
                case FOLLOWING:
                    FollowFragment.FollowType type = isMe ? FollowFragment.FollowType.ME_FOLLOWING : FollowFragment.FollowType.USER_FOLLOWING;
                    intent.putExtra("followType", type);
                    intent.putExtra("userId", getUserId());
                    break;
                case FOLLOWERS:
                    FollowFragment.FollowType followersType = isMe ? FollowFragment.FollowType.ME_FOLLOWERS : FollowFragment.FollowType.USER_FOLLOWERS;
                    intent.putExtra("followType", followersType);
                    intent.putExtra("userId", getUserId());
                    break;
                case BOOKINGS:
                case ROOMS:
                    intent.putExtra("userId", getUserId());
                    break;
            }
        }

        return intent;
    }

    @Override
    public FollowFragment.FollowType getFollowType() {
        return mFollowType;
    }

    private void refreshUiForUserStatus() {
        final CurrentUserManager.UserStatus userStatus = mCurrentUserManager.getUserStatus();

        // INITIALIZING is checked first because shouldShowEmptyView alone would treat it as not
        // connected.
        if (userStatus == CurrentUserManager.UserStatus.INITIALIZING) {
            // currently loading the app
            toggleEmptyView(false);
            toggleLoadingView(true);

        } else if (shouldShowEmptyView()) {
            toggleEmptyView(true);
            toggleLoadingView(false);

        } else {
            toggleEmptyView(false);
            toggleLoadingView(false);
            // The master fragment is added only for a connected user.
            addProfileFragmentIfNotPresent();
        }
    }

    protected boolean shouldShowEmptyView() {
        final CurrentUserManager.UserStatus userStatus = mCurrentUserManager.getUserStatus();
        // Any status other than CONNECTED or CONNECTED_OFFLINE, INITIALIZING included, counts as
        // empty.
        return userStatus != CurrentUserManager.UserStatus.CONNECTED && userStatus != CurrentUserManager.UserStatus.CONNECTED_OFFLINE;
    }

    private void toggleLoadingView(boolean isLoadingViewVisible) {
        mRootView.findViewById(R.id.loading_spinner).setVisibility(isLoadingViewVisible ? View.VISIBLE : View.GONE);
    }

    private void toggleEmptyView(boolean isEmptyViewVisible) {
        // Each layout variant hides a different container, so two-pane mode targets
        // profile_main_container.
        if (mIsTwoPane) {
            mRootView.findViewById(R.id.profile_main_container).setVisibility(isEmptyViewVisible ? View.GONE : View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.profile_container).setVisibility(isEmptyViewVisible ? View.GONE : View.VISIBLE);
        }

        mRootView.findViewById(R.id.emtpy_view_container).setVisibility(isEmptyViewVisible ? View.VISIBLE : View.GONE);
    }

    private void addProfileFragmentIfNotPresent() {
        String profileFragmentClassName = getMasterFragmentClass().getName();
        Bundle b = new Bundle();
        // The master receives the id under "userId", not BUNDLE_ARG_USER_ID.
        b.putString("userId", getUserId());
        FragmentUtils.maybeInstantiateAndReplaceFragment(getActivity(), getChildFragmentManager(), R.id.profile_container, profileFragmentClassName, b);
    }

    /**
     * listens to {@link com.beldetro.android.caa.user.UserStatusChangedEvent}
     */
    private class UserStatusChangeListener {
        @Subscribe
        public void onUserStatusChanged(UserStatusChangedEvent event) {
            refreshUiForUserStatus();
            // Rebuilding the options menu lets a subclass's menu follow the new login state.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public static void trackProfileFeatureShown(EasyTracker easyTracker, CurrentUserManager userManager, String userId, String token) {
        Map<String, Object> params = Maps.newHashMap();
        Map<String, Object> item = Maps.newHashMap();

        item.put("ft", "me");
        // A null userId or a null userManager is tracked as the user's own profile.
        boolean isMe = userId == null || userManager == null || userManager.isMe(userId);

        if (isMe) {
            item.put("ityp", "profile-tab");
            item.put("loc", GaLocation.ME.getLabel());
        } else {
            item.put("ityp", "profile-friend");
            item.put("loc", GaLocation.FRIENDS_PROFILE.getLabel());
            // The friend's id is added only for another user's profile.
            item.put("id", userId);
        }

        item.put("token", token);
        item.put("cnt", 1);

        List<Map<String, Object>> items = Lists.newArrayList();
        items.add(item);
        params.put("items", items);
        easyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_SHOWN, params);
    }

    public static void trackPageViewForSection(EasyTracker easyTracker, CurrentUserManager userManager, String userId, ProfileSection section) {
        boolean isMe = userId == null || userManager == null || userManager.isMe(userId);
        // For user "u1" with label "x", another user's page is "/profile/u1/x". The "/me/"
        // template has no :user_id, so that later replace changes nothing.
        String pageTemplate = isMe ? "/me/:subpage" : "/profile/:user_id/:subpage";
        String trackedPageName = pageTemplate.replace(":subpage", section.getTrackingLabel());
        if (userId != null) {
            trackedPageName = trackedPageName.replace(":user_id", userId);
        }
        easyTracker.trackPageView(trackedPageName);
    }

    abstract void trackPageView(ProfileSection profileSection);
}
