/*
 * Lets the user choose a preferred remote-controllable device from the discovery service that
 * mRemoteControllerSetupController is configuring, then routes the setup workflow. onCreateView
 * finds the device list view. onResume gives that view the selection callback and the current
 * service. Back and skip both leave this screen instead of stepping back. Where they go depends on
 * whether the launch configuration is in REMOTE_CTRL_SETUP mode.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SetupSelectDeviceView;

public class RemoteControllerSelectDeviceFragment extends BaseSetupFragment {
	
	private SetupSelectDeviceView selectDeviceView;

	public RemoteControllerSelectDeviceFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.setup_select_device, container, false);
		selectDeviceView = (SetupSelectDeviceView) view.findViewById(R.id.remote_select_device_view);
		return view;
	}

	
	@Override
	void trackPageView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AuthenticatedDiscoveryService serviceToConfigure = mRemoteControllerSetupController.getServiceToConfigure();
		
		// The callback and service are reapplied on every resume, so the view always receives the
		// service the controller currently returns.
		selectDeviceView.setCallback(selectDeviceCallback);
		
		selectDeviceView.setDiscoveryService(serviceToConfigure);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back always jumps forward to REMOTE_CTRL_FINISH without recording history, and returns
		// true.
		mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
		return true;
	}
	
	@Override
	public boolean onSkipButtonClicked() {
		// In REMOTE_CTRL_SETUP mode, skipping goes straight to FINISH. In any other mode it stops
		// only at REMOTE_CTRL_FINISH.
		if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP))
			mSetupNavigationListener.next(SetupWorkflow.State.FINISH, true);
		else
			mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
		return true;
	}

	private SetupSelectDeviceView.Callback selectDeviceCallback  = new SetupSelectDeviceView.Callback() {

		@Override
		public void onDeviceSelected(RemoteControllableDevice device) {
			// The chosen device is marked preferred before any navigation, on every path.
			device.setPreferredDevice();
			
			if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP))
				mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
			else {
				// Outside REMOTE_CTRL_SETUP mode, the controller is told to skip its first pending
				// entry. If it then still reports remote setup as needed, the workflow loops back
				// to REMOTE_CTRL_SETUP with this screen in history. Otherwise it goes to
				// REMOTE_CTRL_FINISH.
				mRemoteControllerSetupController.skipFirstPending();
				if (mRemoteControllerSetupController.isRemoteSetupNeeded()) {
					mSetupNavigationListener.addToHistory(true);
					mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_SETUP, true);
				} else {
					mSetupNavigationListener.next(SetupWorkflow.State.REMOTE_CTRL_FINISH, true);
				} 
			} 
		}
	};
	
}
