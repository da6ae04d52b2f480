/*
 * Holds the objects that the setup screens share and keeps them alive when the activity is
 * recreated, by retaining the fragment instance. onCreate injects GenresController and turns on
 * retention. initialize must then be called with the launch configuration to build the history
 * stack, the workflow and the per-feature controllers; until then every getter returns null.
 * Screens reach these objects through the SetupState interface.
 */
package com.beldetro.android.caa.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;
import com.beldetro.android.caa.home.feed.GenresController;

import java.util.Stack;

import javax.inject.Inject;

import tracking.easytracker.beldetro.SetupTracker;

/**
 * Fragment used for retaining state of setup across activity rotations
 * 
 */
public class SetupStateHolderFragment extends Fragment implements SetupState {
    // history entry used to go back to a previously viewed step
    public static class HistoryItem {
        /**
         * State to go back to when this entry is popped from the history stack.
         */
        SetupWorkflow.State mState;
        boolean mAnimate;

        public HistoryItem(SetupWorkflow.State state, boolean animate) {
            mState = state;
            mAnimate = animate;
        }
    }

    private SetupActivityLauncher.LaunchConfiguration mConfig;
    private TvSetupController mTvSetupController;
    private RemoteControllerSetupController mRemoteSetupController;
    private AuthenticationSetupState mAuthSetupState;
    private SetupWorkflow mWorkflow;
    @Inject
    protected GenresController mGenresController;
    private String mUriToLaunchAfterSetup;
    private Stack<HistoryItem> mHistory;
    private FollowSetupController mFollowSetupController;
    private SetupTracker mSetupTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.inject(this);
        // Retaining the instance keeps the fields set by initialize through a configuration change
        // such as rotation, so the user's progress is not rebuilt from scratch.
        setRetainInstance(true);
    }

    /**
     * Initialize all needed objects.
     * 
     * @param config
     *            current setup configuration
     * @param uriToLaunchAfterSetup
     *            uri that will be passed to setup screen
     */
    public void initialize(SetupActivityLauncher.LaunchConfiguration config, final String uriToLaunchAfterSetup) {
        mConfig = config;
        mUriToLaunchAfterSetup = uriToLaunchAfterSetup;
        // Each call replaces the history and workflow, so calling initialize again restarts the
        // flow at BEGIN with an empty back stack.
        mHistory = new Stack<HistoryItem>();
        mWorkflow = new SetupWorkflow();

        // config must be non-null here, because the TvSetupController constructor calls
        // config.getProviderCallback() on it straight away.
        mTvSetupController = new TvSetupController(config);
        mRemoteSetupController = new RemoteControllerSetupController(config);
        // Unlike the other controllers, the authentication state and follow controller are built
        // without the launch configuration.
        mAuthSetupState = new AuthenticationSetupState();
        mFollowSetupController = new FollowSetupController();
        mSetupTracker = new SetupTracker(config);
    }

    @Override
    public SetupActivityLauncher.LaunchConfiguration getConfig() {
        return mConfig;
    }

    @Override
    public TvSetupController getTvSetupController() {
        return mTvSetupController;
    }

    @Override
    public RemoteControllerSetupController getRemoteControllerSetupController() {
        return mRemoteSetupController;
    }

    @Override
    public AuthenticationSetupState getAuthSetupState() {
        return mAuthSetupState;
    }

    @Override
    public String getUriToLaunchAfterSetup() {
        return mUriToLaunchAfterSetup;
    }

    @Override
    public SetupWorkflow getWorkflow() {
        return mWorkflow;
    }

    @Override
    public Stack<HistoryItem> getHistory() {
        return mHistory;
    }

    @Override
    public FollowSetupController getFollowSetupController() {
        return mFollowSetupController;
    }

    @Override
    public SetupTracker getSetupTracker() {
        return mSetupTracker;
    }
}
