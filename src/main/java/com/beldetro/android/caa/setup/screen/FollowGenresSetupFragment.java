/*
 * Runs the genre-follow step of setup and goes on to the FOLLOW_TOP_SHOWS state. Unlike the show
 * and celebrity screens, it listens on the Otto bus only between onResume and onPause. Its button
 * always reads "next" but is enabled only while FollowManager has a GENRE cached. A
 * SetupClickEvent carries the current genre count: setupGaEvent builds it, each
 * FollowablesChangedEvent refreshes it, and a button press sends it through mEasyTracker.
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
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.ui.follow.FollowGenresFragment;

import java.util.Collection;

import javax.inject.Inject;

import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.SetupClickEvent;

public class FollowGenresSetupFragment extends BaseSetupFragment {

    @Inject GenresController mGenresController;
    @Inject FollowManager mFollowManager;

    /**
     * Created once, then reused on later resumes; its value follows the number of cached genres.
     */
    private SetupClickEvent mGaSetupClickEvent;
    private SetupFollowHelper mSetupFollowHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BeldetroApplication.inject(this);

        mSetupFollowHelper = new SetupFollowHelper(mActivity, getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the bus registration below, so by the time onEvent can fire, the click event
        // exists and holds the current count.
        setupGaEvent();

        mBus.register(this);
        mBus.register(mFollowSetupController);

        setSkipButtonText(R.string.setup_next_btn_next);
        setTitle(R.string.setup_welcome_follow_genres_title);
        // With two genres cached the button is enabled; with none it stays disabled until a genre
        // is followed.
        setSkipButtonEnabled(!mFollowManager.getCachedFollowedEntitesByType(FollowableType.GENRE).isEmpty());
        setRootBackground(R.drawable.setup_signin_background);
    }

    @Override
    protected void onForwardResume() {
        super.onForwardResume();

        // Resets the followings held by GenresController, whereas the show and celebrity screens
        // clear FollowManager's cache by type.
        mGenresController.clearFollowings();
    }

    @Override
    public void onPause() {
        // Mirrors the registration in onResume, so neither handler receives events while the
        // fragment is paused.
        mBus.unregister(this);
        mBus.unregister(mFollowSetupController);

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mSetupFollowHelper.createFollowView(inflater, container, 0, R.string.setup_welcome_follow_genres_subtitle, FollowGenresFragment.class);
    }

    @Override
    void trackPageView() {
        mSetupTracker.trackFollowGenresPageview();
    }

    @Override
    public boolean onSkipButtonClicked() {
        mSetupNavigationListener.addToHistory(true);
        mSetupNavigationListener.next(SetupWorkflow.State.FOLLOW_TOP_SHOWS, true);

        // Sends the count last stored by setupGaEvent or onEvent, for example 4 after a fourth
        // genre was followed.
        mEasyTracker.trackEvent(mGaSetupClickEvent);

        return true;
    }

    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        mFollowSetupController.setFollowedEntities(mFollowManager.getCachedFollowedEntities());

        // Recomputed on every change: following one genre enables the button and sets the value to
        // 1, and unfollowing it returns both to disabled and 0.
        Collection<Followable> followedGenres = mFollowManager.getCachedFollowedEntitesByType(FollowableType.GENRE);
        setSkipButtonEnabled(!followedGenres.isEmpty());

        if (mGaSetupClickEvent != null) {
            mGaSetupClickEvent.setVal(followedGenres.size());
        }
    }

    private void setupGaEvent() {
        if (mGaSetupClickEvent == null) {
            mGaSetupClickEvent = new SetupClickEvent(GaLocation.SETUP_GENRE);
        }

        Collection<Followable> followedGenres = mFollowManager.getCachedFollowedEntitesByType(FollowableType.GENRE);
        // A null collection is counted as 0 here.
        mGaSetupClickEvent.setVal(followedGenres != null ? followedGenres.size() : 0);
    }
}
