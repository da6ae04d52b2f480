/*
 * Shows the signup-choice setup step. It inflates the signup welcome layout with its title, then
 * builds a sign-in button panel in SIGNUP mode from the auth state, facade, navigation listener
 * and tracker filled in by the base class. Each resume fades the root background to the sign-in
 * image, sets the title and disables the skip button. Arriving through forward or back navigation
 * resets the auth setup state and clears the stored tokens.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.view.SigninButtonsPanelViewController;

/**
 * Setup screen that lets the user choose how to sign up.
 */
public class ChooseSignupTypeFragment extends BaseSetupFragment implements SigninButtonsPanelViewController.SignupButtonsPanelViewListener
{
	private View mMainView;
	private SigninButtonsPanelViewController mSignupButtonsPanel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		mMainView = inflater.inflate(R.layout.setup_signin_welcome_signup, container, false);
		TextView signupTitle = (TextView) mMainView.findViewById(R.id.signin_title);
		signupTitle.setText(R.string.setup_signup_title_b);
		
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View signupButtonsPanelView = mMainView.findViewById(R.id.signup_btns_panel);
		// Must run after super.onActivityCreated, which sets the auth, navigation and tracker
		// fields passed to the panel.
		mSignupButtonsPanel = new SigninButtonsPanelViewController(signupButtonsPanelView, mAuthSetupState, mAuthFacadeWithActivity, mSetupNavigationListener, mActivity, this, null, mSetupTracker);
		mSignupButtonsPanel.setShouldAnimate(true);
		mSignupButtonsPanel.setMode(SigninButtonsPanelViewController.Mode.SIGNUP);
	}

	@Override
	public void enableAllButtons(boolean enabled)
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarVisibility(true);
		// Runs on every resume. Each call cross-fades from the current root background to the
		// sign-in background.
		setRootBackground(R.drawable.setup_signin_background);
		setTitle(R.string.setup_signup_actionbar_title_b);
		// Skip is disabled, so this step advances only through the panel's buttons.
		setSkipButtonEnabled(false);
		setSkipButtonText(R.string.setup_next_btn_done);
	}
	
	@Override
	protected void onForwardResume()
	{
		super.onForwardResume();
		// Clears a previous signup attempt before the user picks a signup type again.
		mAuthSetupState.reset();
		mAppPreferences.onClearTokens();
	}
	
	@Override
	protected void onBackResume()
	{
		super.onBackResume();
		mAuthSetupState.reset();
		// The back path clears the same state as the forward path.
		mAppPreferences.onClearTokens();
	}

	@Override
	void trackPageView() 
	{
		mSetupTracker.trackChooseSignupTypePageView();
	}
}
