/*
 * Hosts the service-specific remote setup view inside an empty container. On each resume it
 * rebuilds that view for the service mRemoteControllerSetupController returns. When the inner view
 * reports completion, the controller receives a success or failure callback, and the workflow is
 * routed by launch mode. With no service, the step fails at once and completes without showing
 * anything.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoverySetupView;

public class RemoteControllerSetupStepFragment extends BaseSetupFragment {

	private ViewGroup mMainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = (ViewGroup) inflater.inflate(R.layout.empty_view_container, container, false);
		return mMainView;
	}
	
	@Override
	void trackPageView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();

		final AuthenticatedDiscoveryService serviceToConfigure = mRemoteControllerSetupController.getServiceToConfigure();
		
		// A null service has nothing to configure, so the failure callback is sent and
		// setupStepCompleted is called before returning.
		if (serviceToConfigure == null) {
			mRemoteControllerSetupController.sendFailureCallback();
			setupStepCompleted();
			return;
		}
		
		// A fresh setup view is requested each resume. Page tracking uses that view's own path,
		// since trackPageView is empty here.
		final RemoteDiscoverySetupView innerView = serviceToConfigure.getSetupView(getActivity());		
		mEasyTracker.trackPageView(innerView.getPageViewPath());
		
		innerView.setCallback(new RemoteDiscoverySetupView.RemoteDiscoverySetupViewCallback() {
			public void onComplete() {
				// Success is judged at completion time by asking the service whether it is
				// configured, not by how the view finished.
				if (serviceToConfigure.isConfigured())
					mRemoteControllerSetupController.sendSuccessCallback();
				else 
					mRemoteControllerSetupController.sendFailureCallback();
				
				// In REMOTE_CTRL_SETUP mode, the launch configuration decides whether device
				// selection follows or the remote part ends.
				if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP)) {
					if (mLaunchConfiguration.isSelectRemoteDevice())
						mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SELECT_DEVICE, true);
					else
						mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
				} else {
					// Otherwise the finished entry is skipped. The loop returns to
					// REMOTE_CTRL_SETUP while more setup is needed, and ends at device selection.
					mRemoteControllerSetupController.skipFirstPending();
					if (mRemoteControllerSetupController.isRemoteSetupNeeded())
						mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SETUP, true);
					else
						mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SELECT_DEVICE, true);
				}
			}
		});

		// Clearing first keeps repeated resumes from stacking several setup views in the
		// container.
		mMainView.removeAllViews();
		mMainView.addView((View) innerView);
	}
	
	@Override
	public boolean onSkipButtonClicked() {
		// In the dedicated mode the skip ends the whole setup at FINISH; in other modes it ends
		// only the remote part.
		if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP))
			mSetupNavigationListener.next(SetupWorkflow.State.FINISH, true);
		else
			mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
		return true;
	}

}
