package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SetupSelectMasterProviderView;

import epg.EpgMasterProvider;

/**
 * Lets the user pick a master EPG provider for the zip code held by mTvSetupController. The
 * selection view is created and given its callback in onCreateView. onResume passes it the zip
 * code and starts loading. Picking a provider stores it in the controller and advances to
 * TV_PROVIDER. The action-bar button advances by the same path without storing a provider.
 */
public class TvMasterProviderFragment extends BaseSetupFragment {

	private SetupSelectMasterProviderView mMasterProviderView;
	
	public TvMasterProviderFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.setup_select_masterprovider, container, false);
		
		mMasterProviderView = (SetupSelectMasterProviderView) mainView.findViewById(R.id.select_master_provider);
		mMasterProviderView.setCallback(setupSelectMasterProviderViewCallback);
		return mainView;
	}

	
	@Override
	void trackPageView() {
		mEasyTracker.trackPageView("/setup/select-country-provider");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The button is relabelled as Next but left disabled on every resume.
		setSkipButtonEnabled(false);
		setSkipButtonText(R.string.setup_next_btn_next);
		// The zip code is set before loadContent so the load uses the controller's current value.
		mMasterProviderView.setZipcode(mTvSetupController.getZipCode());
		mMasterProviderView.loadContent();
	}
	
	@Override
	public boolean onSkipButtonClicked() {
		nextScreen();
		return true;
	}
	
	private void nextScreen() {
		// Both the button and a selection come through here, so both record this screen in history
		// before moving to TV_PROVIDER.
		mSetupNavigationListener.addToHistory(true);
		mSetupNavigationListener.next(SetupWorkflow.State.TV_PROVIDER, true);
	}
	
	private SetupSelectMasterProviderView.Callback setupSelectMasterProviderViewCallback = new SetupSelectMasterProviderView.Callback() {
		
		@Override
		public void onMasterProviderSelected(EpgMasterProvider masterProvider) {
			// The provider is stored in the controller before navigation starts.
			mTvSetupController.setMasterProvider(masterProvider);
			nextScreen();
		}
	};
	
}
