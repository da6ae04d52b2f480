/*
 * Runs the top-shows follow step of setup and goes on to the FOLLOW_CELEBRITIES state. While the
 * fragment is started, it and the shared follow-setup controller receive FollowablesChangedEvent
 * from the Otto bus. Each event copies FollowManager's cached follows into the controller and
 * enables the "next" button only when at least one SHOW is cached. The fragment also serves as the
 * follow fragment's contract with the hot-shows type, and on leaving it may store a home start
 * page in AppPreferences.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.ui.follow.FollowFragment;

import javax.inject.Inject;

public class FollowShowsSetupFragment extends BaseSetupFragment implements FollowFragment.Contract {

    @Inject AppPreferences mAppPreferences;
    @Inject FollowManager mFollowManager;

    private SetupFollowHelper mSetupFollowHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injects AppPreferences and FollowManager before onResume and the button handler use
        // them.
        BeldetroApplication.inject(this);

        mSetupFollowHelper = new SetupFollowHelper(mActivity, getChildFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Matched by onStop, so onEvent runs only between start and stop.
        mBus.register(this);
        mBus.register(mFollowSetupController);
    }

    @Override
    public void onResume() {
        super.onResume();

        setSkipButtonText(R.string.setup_next_btn_next);
        setTitle(R.string.setup_welcome_follow_shows_title);
        setSkipButtonEnabled(hasFollowedAnyShows());
    }

    @Override
    public void onStop() {
        mBus.unregister(this);
        mBus.unregister(mFollowSetupController);

        super.onStop();
    }

    @Override
    protected void onForwardResume() {
        super.onForwardResume();

        // Clears only SHOW entries, so both the enabled state and the tracked count start from
        // whatever the cache holds afterwards.
        mFollowManager.clearCachedFollowedEntitiesByType(FollowableType.SHOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mSetupFollowHelper.createFollowView(inflater, container, 1, R.string.setup_welcome_follow_shows_subtitle, FollowFragment.class);
    }

    @Override
    void trackPageView() {
        mSetupTracker.trackFollowTopShowsPageView();
    }

    @Override
    public boolean onSkipButtonClicked() {
        // Tracks the number of cached shows, for example 2 if two are followed, before any
        // navigation.
        mSetupTracker.trackFollowShowsNext(mFollowManager.getCachedFollowedEntitesByType(FollowableType.SHOW).size());

        // When no SHOW is cached at click time, home is set to start with HomeActivity's secondary
        // fragment; otherwise the stored start page is left unchanged.
        if (!hasFollowedAnyShows()) {
            mAppPreferences.setStartPage(HomeActivity.SECONDARY_FRAGMENT_TO_START_WITH);
        }

        mSetupNavigationListener.addToHistory(true);
        mSetupNavigationListener.next(SetupWorkflow.State.FOLLOW_CELEBRITIES, true);
        return true;
    }

    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        mFollowSetupController.setFollowedEntities(mFollowManager.getCachedFollowedEntities());

        // Uses the same test as onResume: following a first show enables the button and
        // unfollowing the last disables it.
        setSkipButtonEnabled(hasFollowedAnyShows());
    }

    @Override
    public FollowFragment.FollowType getFollowType() {
        return FollowFragment.FollowType.SETUP_FOLLOW_HOT_SHOWS;
    }

    @Override
    public String getProfileUserId() {
        // This setup list supplies no profile user id to the follow fragment.
        return null;
    }

    private boolean hasFollowedAnyShows() {
        return !mFollowManager.getCachedFollowedEntitesByType(FollowableType.SHOW).isEmpty();
    }
}
