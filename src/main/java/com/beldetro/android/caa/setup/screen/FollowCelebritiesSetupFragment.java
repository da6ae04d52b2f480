/*
 * Runs the celebrity-follow step of setup inside a view built by SetupFollowHelper, and moves on
 * to the SIGNUP state when the bottom button is pressed. While the fragment is started, both it
 * and the shared follow-setup controller are registered on the Otto bus. Each
 * FollowablesChangedEvent copies FollowManager's cached follows into that controller and relabels
 * the button. The button stays enabled throughout, reading "next" once any CELEBRITY is cached and
 * "skip" otherwise.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.ui.follow.FollowFragment;

import javax.inject.Inject;

public class FollowCelebritiesSetupFragment extends BaseSetupFragment implements FollowFragment.Contract {

    @Inject FollowManager mFollowManager;

    private SetupFollowHelper mSetupFollowHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills mFollowManager, and BaseSetupFragment's members, through the inject adapter; every
        // later lifecycle step and handler reads the manager.
        BeldetroApplication.inject(this);

        // Created in onCreate because onCreateView, which runs afterwards, needs the helper to
        // build the layout.
        mSetupFollowHelper = new SetupFollowHelper(mActivity, getChildFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregistration in onStop, so onEvent only runs while the fragment is
        // started.
        mBus.register(this);
        mBus.register(mFollowSetupController);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.setup_welcome_follow_celebs_title);
        setSkipButtonEnabled(true);
        refreshSkipButtonText(hasFollowedAnyCelebrities());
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

        // Removes only the CELEBRITY entries from FollowManager's cache, which
        // hasFollowedAnyCelebrities and the count tracked in onSkipButtonClicked both read.
        mFollowManager.clearCachedFollowedEntitiesByType(FollowableType.CELEBRITY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mSetupFollowHelper.createFollowView(inflater, container, 2, R.string.setup_welcome_follow_celebs_subtitle, FollowFragment.class);
    }

    @Override
    void trackPageView() {
        mSetupTracker.trackFollowTopCelebsPageView();
    }

    @Override
    public boolean onSkipButtonClicked() {
        // Sends the cached celebrity count, for example 3 after three follows, before recording
        // history and navigating.
        mSetupTracker.trackFollowCelebsNext(mFollowManager.getCachedFollowedEntitesByType(FollowableType.CELEBRITY).size());
        mSetupNavigationListener.addToHistory(true);
        mSetupNavigationListener.next(SetupWorkflow.State.SIGNUP, true);
        return true;
    }

    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        mFollowSetupController.setFollowedEntities(mFollowManager.getCachedFollowedEntities());

        // Following a first celebrity turns the label from "skip" to "next", and unfollowing the
        // last one turns it back.
        refreshSkipButtonText(hasFollowedAnyCelebrities());
    }

    @Override
    public FollowFragment.FollowType getFollowType() {
        return FollowFragment.FollowType.SETUP_FOLLOW_HOT_CELEBS;
    }

    @Override
    public String getProfileUserId() {
        // This setup list supplies no profile user id to the follow fragment.
        return null;
    }

    private boolean hasFollowedAnyCelebrities() {
        return !mFollowManager.getCachedFollowedEntitesByType(FollowableType.CELEBRITY).isEmpty();
    }

    private void refreshSkipButtonText(boolean hasFollowedAnyCelebrities) {
        if (hasFollowedAnyCelebrities) {
            setSkipButtonText(R.string.setup_next_btn_next);
        } else {
            setSkipButtonText(R.string.setup_next_btn_skip);
        }
    }
}
