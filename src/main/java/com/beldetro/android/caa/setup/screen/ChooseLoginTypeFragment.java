/*
 * Shows the login-choice setup step. It inflates the sign-in welcome layout with login title
 * texts, then attaches a sign-in button panel in LOGIN mode, wired to the auth state, facade,
 * navigation listener and tracker that the base class fills in. Each resume sets the title and
 * disables the skip button. Arriving through forward or back navigation clears the auth setup
 * state and the stored tokens.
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
 * Setup screen that lets the user choose how to log in.
 */
public class ChooseLoginTypeFragment extends BaseSetupFragment implements SigninButtonsPanelViewController.SignupButtonsPanelViewListener
{
	private View mMainView;
	private SigninButtonsPanelViewController mSignupButtonsPanel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		mMainView = inflater.inflate(R.layout.setup_signin_welcome, container, false);
		TextView signupTitle = (TextView) mMainView.findViewById(R.id.signin_title);
		signupTitle.setText(R.string.setup_login_title);
		TextView signupSubtitle = (TextView) mMainView.findViewById(R.id.signin_subtitle);
		signupSubtitle.setText(R.string.setup_login_subtitle);
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View signupButtonsPanelView = mMainView.findViewById(R.id.signup_btns_panel);
		// The panel is built here rather than in onCreateView because the base class only fills in
		// the auth and tracker fields in onActivityCreated.
		mSignupButtonsPanel = new SigninButtonsPanelViewController(signupButtonsPanelView, mAuthSetupState, mAuthFacadeWithActivity, mSetupNavigationListener, mActivity, this, null, mSetupTracker);
		mSignupButtonsPanel.setShouldAnimate(true);
		mSignupButtonsPanel.setMode(SigninButtonsPanelViewController.Mode.LOGIN);
	}

	/**
	 * Intentionally left empty; this screen ignores the panel's enable/disable requests.
	 */
	@Override
	public void enableAllButtons(boolean enabled)
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarVisibility(true);		
		setTitle(R.string.setup_login_actionbar_title);
		// Skip stays disabled on this screen, so it proceeds through the panel's buttons. The text
		// is still set so the button reads correctly once it is enabled.
		setSkipButtonEnabled(false);
		setSkipButtonText(R.string.setup_next_btn_next);
	}
	
	@Override
	protected void onForwardResume()
	{
		super.onForwardResume();
		// Any partial login from an earlier visit is discarded before the user chooses again.
		mAuthSetupState.reset();		
		mAppPreferences.onClearTokens();
	}
	
	@Override
	protected void onBackResume()
	{
		super.onBackResume();
		mAuthSetupState.reset();
		// Back navigation clears the same auth state and tokens as forward navigation.
		mAppPreferences.onClearTokens();
	}

	@Override
	void trackPageView() {
		mSetupTracker.trackChooseLoginTypePageView();
	}
}
