/*
 * Chooses the title, body text and button that an empty-feed placeholder shows. The choice depends
 * on the kind of list it belongs to, the placeholder's layout type, whether a user is logged in,
 * and whether they follow any show. The constructor injects dependencies, then update picks a
 * State and pushes its string resources and a click handler into the FeedEmptyView. While the
 * object is registered on the bus between onResume and onPause, login-status and
 * followables-loaded events re-run update. The button either runs a supplied listener or, after a
 * connection check, opens an invite or the follow-more screen.
 */
package com.beldetro.android.caa.ui.feed;

import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.follow.FollowablesLoadedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.feed.FeedEmptyView.LayoutType;
import com.beldetro.android.caa.ui.follow.FollowFragment.FollowType;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.LoginChecker;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class FeedEmptyViewManager {

    @Inject CurrentUserManager mCurrentUserManager;
    @Inject FollowManager mFollowManager;
    @Inject Bus mBus;
    @Inject EasyTracker mEasyTracker;

    private final FeedEmptyView mEmptyView;
    private final FollowType mFollowType;
    private View.OnClickListener mButtonClickListener;

    /**
     * Each state holds title, body and button string resources. A button id of -1 means the state
     * has no button.
     */
    private static enum State {

        LOGGED_OUT(R.string.feed_empty_title_logged_out, R.string.feed_empty_body_logged_out, R.string.feed_empty_button_logged_out),
        LOGGED_IN_NOT_FOLLOWING(R.string.feed_empty_title_logged_in_not_following, R.string.feed_empty_body_logged_in_not_following, R.string.feed_empty_button_logged_in_not_following),
        LOGGED_IN_FOLLOWING_NO_STORIES(R.string.feed_empty_title_logged_in_following_no_stories, R.string.feed_empty_body_logged_in_following_no_stories, R.string.feed_empty_button_logged_in_following_no_stories),
        FOLLOWING(R.string.feed_empty_title_following, R.string.feed_empty_body_following, -1),
        FOLLOWERS(R.string.feed_empty_title_followers, R.string.feed_empty_body_followers, -1),
        SETUP_FOLLOW_SHOWS(R.string.feed_empty_title_setup, R.string.feed_empty_body_setup, R.string.feed_empty_button_retry),
        EMPTY_SUGGESTED_GENRES(R.string.feed_empty_title_empty_suggested_genres, R.string.feed_empty_body_empty_suggested_genres,-1);

        private final int mTitleTextResId;
        private final int mBodyTextResId;
        private final int mButtonTextResId;

        private State(int titleTextResId, int bodyTextResId, int buttonTextResId) {
            mTitleTextResId = titleTextResId;
            mBodyTextResId = bodyTextResId;
            mButtonTextResId = buttonTextResId;
        }

        public int getTitleTextResId() {
            return mTitleTextResId;
        }

        public int getBodyTextResId() {
            return mBodyTextResId;
        }

        public int getButtonTextResId() { return mButtonTextResId; }
    }

    /**
     * With no click listener, the button uses the built-in behaviour in setClickListener.
     */
    public FeedEmptyViewManager(FeedEmptyView emptyView, FollowType followType) {
        this(emptyView, followType, null);
    }

    public FeedEmptyViewManager(FeedEmptyView emptyView, FollowType followType, View.OnClickListener buttonClickListener) {
        // Injection must come first, so the bus, managers and tracker are set before any other
        // method uses them.
        BeldetroApplication.inject(this);
        mEmptyView = emptyView;
        mFollowType = followType;
        mButtonClickListener = buttonClickListener;
    }

    public void onResume() {
        mBus.register(this);
    }

    public void onPause() {
        mBus.unregister(this);
    }

    /**
     * Loading shows only the spinner. For a GENRES layout the view still keeps the button hidden
     * when loading ends.
     */
    public void setIsLoading(boolean isLoading) {
        mEmptyView.setTitleVisibility(isLoading ? View.GONE : View.VISIBLE);
        mEmptyView.setBodyVisibility(isLoading ? View.GONE : View.VISIBLE);
        mEmptyView.setButtonVisibility(isLoading ? View.GONE : View.VISIBLE);
        mEmptyView.setImageVisibility(isLoading ? View.GONE : View.VISIBLE);
        mEmptyView.setLoadingViewVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onUserStatusChangedEvent(final UserStatusChangedEvent statusChangedEvent) {
        update();
    }

    @Subscribe public void onEvent(final FollowablesLoadedEvent e) {
        update();
    }

    /**
     * The constructor does not call this, so the placeholder keeps its layout's default text until
     * this runs or an event arrives.
     */
    public void update() {
        setEmptyView();
        setClickListener();
    }


    /**
     * Checks run in priority order: follow type for suggested genres or setup lists, then a FOOTER
     * layout, then following or follower lists, then login and followed shows. For example, a
     * ME_FOLLOWERS list with a FOOTER layout yields LOGGED_IN_FOLLOWING_NO_STORIES, because the
     * footer check comes first.
     */
    private State getState() {
        State state;
        // if suggested genres empty
        if (mFollowType == FollowType.SUGGESTED_GENRES) {
            state = State.EMPTY_SUGGESTED_GENRES;
        }
        else if (mFollowType == FollowType.SETUP_FOLLOW_HOT_SHOWS || mFollowType== FollowType.SETUP_FOLLOW_HOT_CELEBS) {
            state = State.SETUP_FOLLOW_SHOWS;
        }
        else {
            final LayoutType layoutType = mEmptyView.getLayoutType();
            if (layoutType != null && layoutType == LayoutType.FOOTER) {
                state = State.LOGGED_IN_FOLLOWING_NO_STORIES;
            } else if (mFollowType == FollowType.USER_FOLLOWING || mFollowType == FollowType.ME_FOLLOWING) {
                state = State.FOLLOWING;
            } else if (mFollowType == FollowType.USER_FOLLOWERS || mFollowType == FollowType.ME_FOLLOWERS) {
                state = State.FOLLOWERS;
            } else if (!mCurrentUserManager.isLoggedIn()) {
                state = State.LOGGED_OUT;
            } else {
                final CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
                // A user who is logged in but has no user object yet is treated as logged out.
                if (currentUser == null) {
                    state = State.LOGGED_OUT;
                } else {
                    // Reads only the manager's cached follows, so the result can change once a
                    // FollowablesLoadedEvent arrives and update runs again.
                    final boolean showFollowed = mFollowManager.getCachedFollowedEntitesByType(FollowableType.SHOW).size() > 0;
                    if (showFollowed) {
                        state = State.LOGGED_IN_FOLLOWING_NO_STORIES;
                    } else {
                        state = State.LOGGED_IN_NOT_FOLLOWING;
                    }
                }
            }
        }
        return state;
    }

    private void setEmptyView() {
        State state = getState();
        final int title = state.getTitleTextResId();
        // Only positive ids are applied. Other values leave the layout's existing text in place.
        if (title > 0) {
            mEmptyView.setTitleText(title);
        }
        final int body = state.getBodyTextResId();
        if (body > 0) {
            mEmptyView.setBodyText(body);
        }
        setEmptyButton();
    }

    private void setEmptyButton() {
        State state = getState();
        final int button = state.getButtonTextResId();
        // States with -1, such as FOLLOWING and FOLLOWERS, hide the button instead of setting its
        // text.
        if (button > 0) {
            mEmptyView.setButtonText(button);
        } else {
            mEmptyView.setButtonVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        // Each update installs a new listener, which replaces the previous one.
        mEmptyView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(v);
                } else {
                    BeldetroApplication.get(LoginChecker.class).checkUserConnected(v.getContext(), new LoginChecker.LoginCheckerCallback() {
                        @Override
                        public void onUserHasConnections() {
                            // The state is evaluated again at click time, so it reflects the
                            // user's status at the click, not when the listener was set.
                            FeedEmptyViewManager.State state = getState();
                            // FOLLOWING and FOLLOWERS lead to an invite. Every other state opens
                            // the follow-more screen and records a feed-setup click.
                            if (state == State.FOLLOWING || state == State.FOLLOWERS) {
                                ZeeActivityBase.inviteZoBeldetro(v.getContext());
                            } else {
                                FollowMoreActivity.startActivity(v.getContext(), GaLocation.FEEDS);
                                mEasyTracker.trackEvent(new FeatureClickEvent(GaType.FEED_SETUP, GaLocation.FEED));
                            }
                        }

                        // Nothing happens when the user has no connections.
                        @Override
                        public void onUserDoesNotHaveConnections() {
                        }
                    });
                }
            }
        });
    }

}
