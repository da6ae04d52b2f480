/*
 * Asks whether to set up remote control for the discovery service that
 * mRemoteControllerSetupController returns, or to skip it. onCreateView wires the choice view to
 * the callback once. onResume gives it the current service each time. Choosing setup moves to
 * REMOTE_CTRL_SETUP_STEP. Skipping either ends the remote part or loops to the next pending
 * service.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SetupRemoteChoiceView;

public class RemoteControllerSetupFragment extends BaseSetupFragment {

	public RemoteControllerSetupFragment() {
		super();
	}
	
	private SetupRemoteChoiceView mRemoteChoiceView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.setup_remote_choice, container, false);
		mRemoteChoiceView = (SetupRemoteChoiceView) mainView.findViewById(R.id.setup_remote_choice_view); 
		mRemoteChoiceView.setCallback(remoteChoiceCallback);
		return mainView;
	}
	
	@Override
	void trackPageView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mRemoteChoiceView.setDiscoveryService(mRemoteControllerSetupController.getServiceToConfigure());
	}
	
	@Override
	public boolean onSkipButtonClicked() {
		// The action-bar skip differs from the in-view skip. In REMOTE_CTRL_SETUP mode it goes to
		// FINISH rather than REMOTE_CTRL_FINISH.
		if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP))
			mSetupNavigationListener.next(SetupWorkflow.State.FINISH, true);
		else
			mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
		return true;
	}

	private SetupRemoteChoiceView.Callback remoteChoiceCallback = new SetupRemoteChoiceView.Callback() {

		@Override
		public void onRemoteSetupClicked(View v) {
			mSetupNavigationListener.addToHistory(true);
			// This screen is kept in history so back from the setup step can return to it.
			mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SETUP_STEP, true);
		}
		
		@Override
		public void onRemoteSkipClicked(View v) {
			// In the dedicated mode, only this one service is handled, so skipping ends the remote
			// part.
			if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP)) {
				mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
			} else {
				// History is recorded before the controller skips its first pending entry, and
				// applies whichever way the check below goes. The select-device screen records
				// history only on the loop branch.
				mSetupNavigationListener.addToHistory(true);
				mRemoteControllerSetupController.skipFirstPending();
				if (mRemoteControllerSetupController.isRemoteSetupNeeded())
					mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SETUP, true);
				else
					mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
			}
		}
	};

}
