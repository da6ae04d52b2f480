/*
 * Shows a setup screen offering only Facebook sign-in, using the same upgrading-signup layout with
 * Facebook-specific title and message text. The view is inflated and kept in mMainView by
 * onCreateView. onActivityCreated then attaches a SigninButtonsPanelViewController in
 * LOGIN_OR_SIGNUP mode, with this fragment as its listener. Unlike the other two sign-up variants,
 * it resets mAuthSetupState on both forward and back resume, and it calls the base class first
 * each time. Skipping leaves the sign-in flow at SIGNIN_END.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SigninButtonsPanelViewController;
import com.beldetro.android.caa.ui.settings.DebugSettingsActivity;

public class InAppSignupFacebookFragment extends BaseSetupFragment
implements SigninButtonsPanelViewController.SignupButtonsPanelViewListener {
	
	private View mMainView;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		mMainView = inflater.inflate(R.layout.setup_upgrading_signup, container, false);
		((TextView)mMainView.findViewById(R.id.page_title)).setText(getString(R.string.in_app_signup_facebook_title));
		((TextView)mMainView.findViewById(R.id.page_msg)).setText(getString(R.string.in_app_signup_facebook_msg));
		// The never-post note is made visible on this screen.
		mMainView.findViewById(R.id.page_msg_never_post).setVisibility(View.VISIBLE);
		
		DebugSettingsActivity.registerDebugUI(getActivity(), mMainView.findViewById(R.id.page_msg));
		
		return mMainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This depends on mMainView from onCreateView. Of the three button setters, only Facebook
		// is set visible.
		View signupButtonsPanelView = mMainView.findViewById(R.id.signup_btns_panel);	
		SigninButtonsPanelViewController signupButtonsPanel = new SigninButtonsPanelViewController(signupButtonsPanelView, 
				mAuthSetupState, mAuthFacadeWithActivity, mSetupNavigationListener, mActivity, this, SigninButtonsPanelViewController.Mode.LOGIN_OR_SIGNUP, mSetupTracker);
		signupButtonsPanel.setShouldAnimate(true);
		signupButtonsPanel.setTwitterBtnVisiblity(false);
		signupButtonsPanel.setFacebookBtnVisiblity(true);
		signupButtonsPanel.setEmailBtnVisiblity(false);
		signupButtonsPanelView.findViewById(R.id.login_or_create).setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.setup_title_setup_beldetro_account);
		setActionBarVisibility(true);
		setSkipButtonEnabled(true);
		setSkipButtonText(R.string.setup_next_btn_skip);
	}
	
	@Override
	protected void onForwardResume() {
		// The base forward handling runs before the shared auth state is cleared.
		super.onForwardResume();
		mAuthSetupState.reset();
	}
	
	@Override
	protected void onBackResume() {
		// Returning to this screen by going back also clears the auth state, so each arrival
		// starts with a reset state.
		super.onBackResume();
		mAuthSetupState.reset();
	}
	
	@Override
	public boolean onSkipButtonClicked() {
		mSetupTracker.trackSkipEvent();
		mLoginChecker.setLegacyUserSkipSession(true);
		// The screen goes into navigation history before the jump to SIGNIN_END; returns true.
		mSetupNavigationListener.addToHistory(true);
		mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
		return true;
	}

	@Override
	public void enableAllButtons(boolean enabled) {
		// Only the skip button is enabled or disabled in response to the panel.
		setSkipButtonEnabled(enabled);
	}
	
	@Override
	void trackPageView() {
		mSetupTracker.trackInAppSignupFacebookPageView();
	}
}
