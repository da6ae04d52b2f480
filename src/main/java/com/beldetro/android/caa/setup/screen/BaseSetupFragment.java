/*
 * Serves as the base for setup screens hosted by SetupActivity. Once the activity is created it
 * copies shared controllers, auth state, launch config and tracker out of the activity's
 * SetupState, and it passes every action-bar call to the activity's SetupActionBarController.
 * forward() and back() only raise flags, and the next onResume consumes each flag once by calling
 * onForwardResume or onBackResume. Skip presses from the action-bar button and from the menu item
 * both go through skipClicked. That method lets the subclass handle the skip and otherwise reports
 * the step as completed to the host.
 */
package com.beldetro.android.caa.setup.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;
import com.beldetro.android.caa.setup.FollowSetupController;
import com.beldetro.android.caa.setup.RemoteControllerSetupController;
import com.beldetro.android.caa.setup.SetupActionBarController;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupState;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.TvSetupController;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.SetupTracker;

public abstract class BaseSetupFragment extends ZeeFragmentBase implements SetupActionBarController
{
	protected TvSetupController mTvSetupController;
	protected FollowSetupController mFollowSetupController;
	private SetupActionBarController mSetupActionBarController;
	protected RemoteControllerSetupController mRemoteControllerSetupController;
	protected AuthenticationSetupState mAuthSetupState;
	protected EasyTracker.GAauthFrom mGaFrom;
	protected SetupActivityLauncher.LaunchConfiguration mLaunchConfiguration;
	protected SetupTracker mSetupTracker;
	
	protected SetupNavigationListener mSetupNavigationListener;
	protected AuthenticationFacade.AuthenticationFacadeWithActivity mAuthFacadeWithActivity;
	
	private boolean mForward;
	private boolean mBack;
	private boolean mSkipClicked;

	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance when the activity is recreated, so the fields and pending
		// forward/back flags survive a rotation.
		setRetainInstance(true);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement SetupNavigationListener, or this cast throws
		// ClassCastException. Enabling the options menu is what makes onCreateOptionsMenu add the
		// skip item.
		mSetupNavigationListener = (SetupNavigationListener) activity;
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The host must also be a SetupActivity. The fields below stay null until this runs, so
		// the action-bar delegates and subclass hooks depend on it having happened.
		SetupState setupState = ((SetupActivity)getActivity()).getSetupState();
		mTvSetupController = setupState.getTvSetupController();
		mFollowSetupController = setupState.getFollowSetupController();
		mSetupActionBarController = ((SetupActivity)getActivity()).getSetupActionBarController();
		mRemoteControllerSetupController = setupState.getRemoteControllerSetupController();
		mAuthSetupState = setupState.getAuthSetupState();
		mAuthFacadeWithActivity = ((SetupActivity)getActivity()).getAuthFacadeWithActivity();
		mGaFrom = setupState.getConfig().getGaFrom();
		mLaunchConfiguration = setupState.getConfig();
		mSetupTracker = setupState.getSetupTracker();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		trackPageView();
		// The action-bar controller comes from the activity, so the listener is set again on each
		// resume to point the skip button at the screen now showing.
		mSetupActionBarController.setSkipButtonOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				skipClicked();
			}
		});
		// Clears any earlier press, so isSkipClicked reports only presses made since this resume.
		mSkipClicked = false;
		
		setActionBarVisibility(true);
		// Each flag is consumed exactly once. If both forward() and back() were called,
		// onForwardResume runs before onBackResume.
		if (mForward)
		{
			onForwardResume();
			mForward = false;
		}
		if (mBack)
		{
			onBackResume();
			mBack = false;
		}
	}
	
	@Override
	public void setTitle(int stringId)
	{
		mSetupActionBarController.setTitle(stringId);
	}
	
	/**
	 * Each subclass reports its own page view here, once per resume.
	 */
	abstract void trackPageView();
	
	/**
	 * Called on resume after forward() was requested.
	 */
	protected void onForwardResume()
	{
		
		// Restores the skip button's default state. Subclasses that override this method should
		// call super to keep that reset.
		resetSkipButton();
	}
	
	/**
	 * Called on resume after back() was requested.
	 */
	protected void onBackResume()
	{
		
	}
	
	/**
	 * Subclasses return true when they handle skip themselves. Returning false makes skipClicked
	 * complete the step through the navigation listener.
	 */
	public boolean onSkipButtonClicked()
	{
		//The code that handle skip button presses. By default it simply close the setup screen (onSetupStepCompleted)
		return false;
	}
	
	public boolean isSkipClicked()
	{
		return mSkipClicked;
	}
	
	protected void setupStepCompleted()
	{
		// Guards against a missing listener, which is possible before onAttach has run.
		if(mSetupNavigationListener != null)
		{
			mSetupNavigationListener.onSetupStepCompleted();
		}
	}
	
	public void forward()
	{
		// Only marks the navigation; the actual work happens in onForwardResume on the next
		// resume.
		mForward = true;
	}
			
	// ZeeFragmentBase
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.setup_skip, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}		

	// ZeeFragmentBase
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// For example, selecting skip_menu runs skipClicked and returns true, while any other item
		// is left to the superclass's result.
		boolean menuSelection = item.getItemId() == R.id.skip_menu;
		if(menuSelection)
		{
			skipClicked();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return menuSelection;
	}
	

	private void skipClicked()
	{
		// Set before the hook runs, so a subclass sees isSkipClicked() as true inside
		// onSkipButtonClicked.
		mSkipClicked = true;
		//The skip button is a smart button, it also Play a part to determine whether to forward the state or to complete the setup.
		boolean skipHandled = onSkipButtonClicked();
		if (!skipHandled)
		{
			mSetupNavigationListener.onSetupStepCompleted();
		}
	}
	
	@Override
	public void setSkipButtonText(int stringId)
	{
		mSetupActionBarController.setSkipButtonText(stringId);
	}

	@Override
	public void resetSkipButton()
	{
		mSetupActionBarController.resetSkipButton();
	}

	@Override
	public void setSkipButtonEnabled(boolean enabled)
	{
		mSetupActionBarController.setSkipButtonEnabled(enabled);
	}

	@Override
	public void setActionBarVisibility(boolean shouldShow)
	{
		mSetupActionBarController.setActionBarVisibility(shouldShow);
	}

	@Override
	public void setSkipButtonOnClickListener(View.OnClickListener onClickListener)
	{
		mSetupActionBarController.setSkipButtonOnClickListener(onClickListener);
	}
	
	/**
	 * @return Whether handled
	 */
	public boolean onBackPressed()
	{
		return false;
	}
	
	public void back()
	{
		// Like forward(), this is acted on in onResume via onBackResume.
		mBack = true;
	}
		
	public interface SetupNavigationListener
	{
		void onSetupStepCompleted();
		void addToHistory(boolean completedStep);
		SetupWorkflow.State getCurrentState();
		void next(SetupWorkflow.State state, boolean isBackTransition);
	}
	
	protected void finishApp()
	{
		// Starts the launcher home screen in a new task, which sends the app to the background.
		// This method does not finish the activity itself.
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	
	Drawable getRootBackground()
	{
		View backgroundView = ((SetupActivity)mActivity).getRootView();
		Drawable currentBackground = backgroundView.getBackground();
		// With no background, a transparent colour is used as the starting layer.
		if (currentBackground == null)
		{
			currentBackground = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		}
		else if (currentBackground instanceof TransitionDrawable)
		{
			// For an earlier transition, layer 1 (the image it ended on) is used, so chained
			// transitions start from what is on screen rather than nesting.
			currentBackground = ((TransitionDrawable) currentBackground).getDrawable(1);
		}
		return currentBackground;
	}

	void setRootBackground(int resId)
	{
		View backgroundView = ((SetupActivity)mActivity).getRootView();
		Drawable currentBackground = getRootBackground();
		// The two layers are ordered old then new for the transition applied to the root view.
		Drawable[] drawables = {currentBackground, getResources().getDrawable(resId)};
		ViewUtils.setTransitionDrawableRetainingPadding(backgroundView, drawables);
	}
}
