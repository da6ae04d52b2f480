package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;

import java.util.Stack;

import tracking.easytracker.beldetro.SetupTracker;

/**
 * Interface used by setup fragments in order to get access to all resources outside of fragment. Used when swapping fragments. As here are the resources
 * needed by current fragment
 * 
 */
public interface SetupState {

    /**
     * @return setup configuration ( used for retrieving info about current setup mode etc.)
     */
    public SetupActivityLauncher.LaunchConfiguration getConfig();

    /**
     * @return tv setup controller (contains tv setup data)
     */
    public TvSetupController getTvSetupController();

    /**
     * @return remote control setup controller ( contains all specific data for remote setup))
     */
    public RemoteControllerSetupController getRemoteControllerSetupController();

    /**
     * @return authentication setup state (contains all specific data for authentication setup))
     */
    public AuthenticationSetupState getAuthSetupState();

    /**
     * @return uri that will be launched after setup is finished
     */
    public String getUriToLaunchAfterSetup();

    /**
     * @return setup workflow controller that handles workflow state
     */

    public SetupWorkflow getWorkflow();

    /**
     * @return history of all screens that was before current screen
     */
    public Stack<SetupStateHolderFragment.HistoryItem> getHistory();

    /**
     * @return follow controller (contains interested genres, shows and celebs)
     */
    public FollowSetupController getFollowSetupController();

    /**
     * @return Setup tracker ( used for tracking GA events)
     */
    public SetupTracker getSetupTracker();

}
