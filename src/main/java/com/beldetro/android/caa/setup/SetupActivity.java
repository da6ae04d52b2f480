/*
 * Runs setup as a state machine over SetupWorkflow states. The workflow, the history stack and the
 * launch configuration are kept in a SetupStateHolderFragment that is found again by tag. Screens
 * report progress through onSetupStepCompleted or next. nextState then picks the following state
 * from the mode and the setup controllers, and showState shows that state's fragment, passes
 * through states that have no fragment, or closes on FINISH. Screens push back targets with
 * addToHistory, and back navigation pops the stack until a state with a fragment turns up. finish
 * reports results to the launch callbacks, may route to a passthrough URI, and every branch ends
 * through finishSetup.
 */
package com.beldetro.android.caa.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.setup.screen.BaseSetupFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarFake;
import com.beldetro.android.caa.ui.splashscreen.SplashScreenActivity;
import com.beldetro.android.caa.utils.KeyboardUtils;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import java.util.Stack;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Keeps track of the current setup state and directs the fragments through the setup workflow.
 **/
public class SetupActivity extends ZeeActivityBase implements BaseSetupFragment.SetupNavigationListener {

    /**
     * Intent extra with a URI to route to once setup ends. It is only used if the preferences say
     * setup was completed.
     */
    public static final String INTENT_KEY_URI_ON_COMPLETION = "passthrough_uri";
    private AuthenticationFacade.AuthenticationFacadeWithActivity mAuthFacadeWithActivity;

    private enum Direction {
        FORWARD, BACK, NONE
    }

    /**
     * Tag used to find the state holder again when this activity is recreated.
     */
    private static final String SETUP_STATE_HOLDER_TAG = "setup_state_holder";
    private SetupState mSetupState;

    /**
     * Set when onCreate finds no usable launch configuration. finish then skips all callbacks and
     * routing.
     */
    private boolean mIsResumedAfterProcessKilled = false;

    //Views
    private View mRootView;

    //Controllers
    private ActionBarFake mSetupActionBar;

    private BeldetroURIRouter mBeldetroURIRouter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns off the login requirement before the base onCreate runs.
        setIsProtectedByLogin(false);
        super.onCreate(savedInstanceState);
        SetupActivityLauncher.LaunchConfiguration launchConfig = SetupActivityLauncher.getLaunchConfiguration();

        FragmentManager fm = getSupportFragmentManager();
        // A holder found here was added by an earlier instance of this activity.
        mSetupState = (SetupStateHolderFragment) fm.findFragmentByTag(SETUP_STATE_HOLDER_TAG);

        // A missing static launch configuration, or a holder that has lost its configuration, is
        // treated as a killed process. The default config is used only so a holder can be built,
        // and the activity then leaves for the splash screen.
        if (launchConfig == null || (mSetupState != null && mSetupState.getConfig() == null) ) {
            launchConfig = SetupActivityLauncher.LaunchConfiguration.createDefaultConfig();
            mIsResumedAfterProcessKilled = true;
        }

        String uriToLaunchAfterSetup = getIntent().getStringExtra(INTENT_KEY_URI_ON_COMPLETION);

        // A fresh holder replaces a stale one after a process kill. Because it is added without a
        // container, the screen replacements in launchCurrentFragment never remove it.
        if (mSetupState == null || mIsResumedAfterProcessKilled) {
            SetupStateHolderFragment stateFragment = new SetupStateHolderFragment();
            stateFragment.initialize(launchConfig, uriToLaunchAfterSetup);
            fm.beginTransaction().add(stateFragment, SETUP_STATE_HOLDER_TAG).commitAllowingStateLoss();
            mSetupState = stateFragment;
        } 
        
        mAuthFacadeWithActivity = new AuthenticationFacade.AuthenticationFacadeWithActivity(this, mVolleyRequestQueue, 
        		currentUserManager, mEasyTracker, 
        		mAppPreferences, mAppGlobals, mBus);

        mBeldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
        setContentView(R.layout.setup);

        mRootView = findViewById(R.id.root_container_for_background);

        mSetupActionBar = (ActionBarFake) findViewById(R.id.setup_action_bar);

        lockMenuDrawer();

        //we use a "fake" action bar for the Setup;
        getActionBar().hide();
        // The flow cannot resume after a process kill, so setup ends straight away, and
        // mIsResumedAfterProcessKilled keeps finish from firing any callbacks.
        if (mIsResumedAfterProcessKilled) {
            Logger.e("zsetup", "Launch configuration is null!");
            startActivity(new Intent(this, SplashScreenActivity.class));
            finishSetup();
        }else {
            // Starts from whatever state the workflow holds. If that state has no fragment,
            // showState falls through to nextState.
            showState(false, Direction.NONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The current screen gets the first chance to consume the back press.
        if (getWorkflow().getCurrentFragment() != null && getWorkflow().getCurrentFragment().onBackPressed()) {
            return;
        }

        //it could be that the view isn't there anymore - we have to restore the view hierarchy
        //we can just go to the last one on the list and see if it could be rendered.
        boolean animate = false;
        SetupWorkflow.State prevState = null;
        // Pops history until a state with a fragment is found or the stack runs out. Example: with
        // history [TV_BEGIN, TV_PROVIDER] and a fragment for TV_PROVIDER, the first pop yields
        // TV_PROVIDER and the loop stops.
        do {
            if (getHistory().size() > 0) {
                SetupStateHolderFragment.HistoryItem item = getHistory().pop();
                prevState = item.mState;
                animate = item.mAnimate;
            }
        } while (getHistory().size() > 0 && getWorkflow().getFragmentForState(prevState) == null);

        // Reached when no popped state yields a fragment, in which case setup is closed.
        if (getWorkflow().getFragmentForState(prevState) == null) {
            //ok, nothing left to offer here, lets get out of setup
            finishSetup();
        } else {
            if (getWorkflow().getCurrentFragment() != null) {
                KeyboardUtils.hideKeyboard(this);
            }
            getWorkflow().changeState(prevState);
            // Reuses the animate flag stored by addToHistory, so the slide-back animation matches
            // what the screen asked for.
            launchCurrentFragment(animate, Direction.BACK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed and consumed, so the base class never sees
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the current screen first and then to the auth facade.
        if (getWorkflow().getCurrentFragment() != null) {
            getWorkflow().getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
        getAuthFacadeWithActivity().onActivityResult(requestCode, resultCode, data);
        
    }

    @Override
    public void finish() {
        Logger.d("zsetup", "finish");

        // Callbacks and URI routing only run when a real launch configuration exists. After a
        // process kill, setup just closes.
        if (mSetupState != null && mSetupState.getConfig() != null && !mIsResumedAfterProcessKilled) {
            // A login-for-feature launch reports the two social connection flags to its caller and
            // skips provider handling and URI routing.
            if (getLaunchConfiguration().getLoginForFeatureCallback() != null) {
                Logger.d("zsetup", "loginForFeatureCallback");
                //we need to let the calling activity know which login has succeeded.
                //FIXME: Need to take into account beldetro API responses as well

                getLaunchConfiguration().getLoginForFeatureCallback().onConnectCompleted(
                        mSetupState.getAuthSetupState().isFacebookConnected(),
                        mSetupState.getAuthSetupState().isTwitterConnected()
                );

                finishSetup();
            } else {
                // A provider change is announced and remote control is restarted before leaving,
                // because discovery services are enabled per provider.
                if (mSetupState.getTvSetupController().isProviderChanged()) {
                    mSetupState.getTvSetupController().notifyProviderChanges();
                    //since we had a provider change we need to restart remote discovery services
                    remoteControlManager.start();
                }
                // send users to the requested URI, falling back to home if it can't be routed
                if (mSetupState.getUriToLaunchAfterSetup() != null && mAppPreferences.isSetupCompleted()) {
                    // An unroutable URI falls back to the home intent.
                    Intent intent = mBeldetroURIRouter.getIntentForAction(this, mSetupState.getUriToLaunchAfterSetup(), false, BeldetroURIRouter.DefaultIntentType.HOME);
                    if (intent == null) {
                        intent = mBeldetroURIRouter.getHomeIntent(this);
                    }

                    // CLEAR_TOP drops any activities above an existing target, SINGLE_TOP reuses
                    // the target if it is already on top, and NEW_TASK allows starting it as a
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finishSetup();
            }
        } else {
            finishSetup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public View getRootView() {
        return mRootView;
    }

    public synchronized AuthenticationFacade.AuthenticationFacadeWithActivity getAuthFacadeWithActivity() {
        return mAuthFacadeWithActivity;
    }

    protected SetupActivityLauncher.LaunchConfiguration getLaunchConfiguration() {
        return mSetupState.getConfig();
    }

    /**
     * Single exit point. It notifies the launcher and then calls the base finish, so the
     * overridden finish logic does not run twice.
     */
    private void finishSetup() {
        SetupActivityLauncher.onSetupFinished();

        super.finish();
    }

    /**
     * Checks what we are doing what do next.
     */
    private void nextState() {
        // Maps a completed state to the next one for the current mode and shows it. The transition
        // animates only when leaving CONNECT_FINISH, SIGNIN_END, TV_FINISH or REMOTE_CTRL_FINISH,
        // and when moving from TV setup into remote setup.
        switch (getWorkflow().getCurrentState()) {
            case BEGIN:
                // The mode picks the first sub-flow. Example: TV_GUIDE_ONLY moves to TV_BEGIN,
                // which in turn resolves to TV_ZIP_CODE or TV_PROVIDER.
                if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.SIGNUP)) {
                    //if sign up - we display the "signup" screen.
                    getWorkflow().changeState(SetupWorkflow.State.WELCOME);
                } else if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.CONNECT, SetupActivityLauncher.SetupMode.IN_APP_SIGNUP)) {
                    //if we are connecting or doing in app signup - we don't need the "signup" screen.
                    getWorkflow().changeState(SetupWorkflow.State.SIGNIN_BEGIN);
                } else if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP)) {
                    getWorkflow().changeState(SetupWorkflow.State.REMOTE_CTRL_START);
                } else if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.TV_GUIDE_ONLY)) {
                    getWorkflow().changeState(SetupWorkflow.State.TV_BEGIN);
                } else {
                    handleIllegalState();
                    // The break skips the showState below, because handleIllegalState has already
                    // moved to FINISH and shown it.
                    break;
                }
                showState(false, Direction.FORWARD);
                break;
            case SIGNIN_BEGIN:
                if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
                    //in CONNECT mode we go on to CONNECT_BEGIN
                    getWorkflow().changeState(SetupWorkflow.State.CONNECT_BEGIN);
                } else if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.IN_APP_SIGNUP)) {
                    //if we are in IN_APP_SIGNUP mode - we check what login is required, and prompt
                    //the user to login to this network only.
                    if (getLaunchConfiguration().getRequiredSocialNetwork() == SetupActivityLauncher.RequiredSocialNetwork.FACEBOOK) {
                        getWorkflow().changeState(SetupWorkflow.State.IN_APP_SIGNUP_FACEBOOK);
                    } else if (getLaunchConfiguration().getRequiredSocialNetwork() == SetupActivityLauncher.RequiredSocialNetwork.TWITTER) {
                        getWorkflow().changeState(SetupWorkflow.State.IN_APP_SIGNUP_TWITTER);
                    } else {
                        //otherwise, if we don't know what social feature is required, we display the screen that lets
                        //the user specify which network he wants to connect to his beldetro account.
                        getWorkflow().changeState(SetupWorkflow.State.IN_APP_SIGNUP_BELDETRO);
                    }
                } else {
                    //otherwise, from SIGNIN_BEGIN we go to the "sign up" screen.
                    getWorkflow().changeState(SetupWorkflow.State.WELCOME);
                }
                showState(false, Direction.FORWARD);
                break;
            case CONNECT_BEGIN:
                if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
                    //from CONNECT_BEGIN we go right to the connect screen
                    getWorkflow().changeState(SetupWorkflow.State.CONNECT_CONNECT);
                    showState(false, Direction.FORWARD);
                } else {
                    // CONNECT_BEGIN has a next state only in CONNECT mode. Any other mode ends
                    // setup.
                    handleIllegalState();
                }
                break;
            case CONNECT_FINISH:
                // CONNECT mode finishes right after connecting. Other modes continue to the end of
                // the sign-in flow.
                if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
                    getWorkflow().changeState(SetupWorkflow.State.FINISH);
                } else {
                    getWorkflow().changeState(SetupWorkflow.State.SIGNIN_END);
                }
                showState(true, Direction.FORWARD);
                break;
            case SIGNIN_END:
                // Completion is tracked unless the user is in a legacy skip session. The
                // completion flags are set in every case, and they must be set before FINISH,
                // because finish checks isSetupCompleted before routing the passthrough URI.
                if (!mAppPreferences.isLegacyUserSkipSession()) {
                    mSetupState.getSetupTracker().trackSetupComplete();
                }

                //we don't show this screen anymore
                mAppPreferences.clearFirstLaunch();
                mAppPreferences.setupCompleted();

                FollowSetupController followSetupController = mSetupState.getFollowSetupController();

                // Each getFollowedEntities call returns a fresh copy of the same set, and all
                // follows are sent in one batch.
                if (!followSetupController.getFollowedEntities().isEmpty()) {
                    FollowManager followManager = BeldetroApplication.get(FollowManager.class);
                    followManager.batchFollow(followSetupController.getFollowedEntities(), GaLocation.SETUP);
                }
                getWorkflow().changeState(SetupWorkflow.State.FINISH);
                showState(true, Direction.FORWARD);
                break;
            case TV_BEGIN:
                // The zip code screen comes first only when the TV controller needs one. Otherwise
                // setup goes straight to provider choice.
                if (mSetupState.getTvSetupController().isZipCodeNeeded()) {
                    getWorkflow().changeState(SetupWorkflow.State.TV_ZIP_CODE);
                } else {
                    getWorkflow().changeState(SetupWorkflow.State.TV_PROVIDER);
                }
                showState(false, Direction.FORWARD);
                break;

            case TV_FINISH:
                // isRemoteSetupNeeded also builds the pending service queue that remote setup
                // screens later read through getServiceToConfigure.
                if (mSetupState.getRemoteControllerSetupController().isRemoteSetupNeeded()) {
                    getWorkflow().changeState(SetupWorkflow.State.REMOTE_CTRL_START);
                } else {
                    getWorkflow().changeState(SetupWorkflow.State.FINISH);
                }
                showState(true, Direction.FORWARD);
                break;
            case REMOTE_CTRL_START:
                // A dedicated remote setup launch shows the confirmation screen only when
                // getShowRemoteConfirm is set. Otherwise it jumps straight to the setup step.
                if (getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.REMOTE_CTRL_SETUP)) {
                    if (getLaunchConfiguration().getShowRemoteConfirm()) {
                        getWorkflow().changeState(SetupWorkflow.State.REMOTE_CTRL_SETUP);
                        showState(false, Direction.FORWARD);
                    } else {
                        getWorkflow().changeState(SetupWorkflow.State.REMOTE_CTRL_SETUP_STEP);
                        showState(false, Direction.FORWARD);
                    }
                } else {
                    //if we came from TV setup let's continue to next piece
                    getWorkflow().changeState(SetupWorkflow.State.REMOTE_CTRL_SETUP);
                    showState(true, Direction.FORWARD);
                }
                break;
            case REMOTE_CTRL_FINISH:
                getWorkflow().changeState(SetupWorkflow.State.FINISH);
                showState(true, Direction.FORWARD);
                break;
            case FINISH:
                // Showing FINISH makes showState call finish, which ends the activity.
                showState(false, Direction.FORWARD);
                break;
            default:
                handleIllegalState();
                break;

        }
    }

    /**
     * Used when a state has no rule for the current mode. It logs the state and mode, then jumps
     * to FINISH, which ends setup.
     */
    private void handleIllegalState() {
        //this state is illegal in this context.
        Log.i("zsetup", String.format("Invalid state %s for setup type: %s", getWorkflow().getCurrentState().toString(), getLaunchConfiguration().getMode().toString()));

        //FIXME: Track this.
        getWorkflow().changeState(SetupWorkflow.State.FINISH);
        showState(false, Direction.NONE);
    }

    /**
     * FINISH closes the activity. Any other state shows its fragment, or, if the workflow has none
     * for it, asks nextState for the following state. The two methods call each other until a
     * state with a fragment, or FINISH, is reached.
     */
    private void showState(boolean animate, Direction direction) {
        Logger.d("zsetup", getWorkflow().getCurrentState().toString());
        switch (getWorkflow().getCurrentState()) {
            case FINISH:
                finish();
                break;
            default:
                if (getWorkflow().getCurrentFragment() != null) {
                    launchCurrentFragment(animate, direction);

                } else {
                    nextState();
                }
                break;
        }
    }

    @Override
    public void onSetupStepCompleted() {
        nextState();
    }

    /**
     * Tells the screen which way it was entered before committing it. Direction NONE calls neither
     * forward nor back.
     */
    private void launchCurrentFragment(boolean animate, Direction direction) {
        //create and commit current screen
        BaseSetupFragment screen = getWorkflow().getCurrentFragment();

        // A null screen passes through to nextState, as in showState.
        if (screen == null) {
            nextState();
        } else {
            if (direction == Direction.FORWARD) {
                screen.forward();
            } else if (direction == Direction.BACK) {
                screen.back();
            }
            {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();

                // Slides in from the right going forward and from the left going back. With
                // animate false or direction NONE, the screen is replaced without animation.
                if (animate) {
                    if (direction == Direction.FORWARD) {
                        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else if (direction == Direction.BACK) {
                        ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    }
                }

                // replace swaps whatever screen is in the panel, and leaves the container-less
                // state holder in place.
                ft.replace(R.id.setup_screen_panel, screen);
                // Allowing state loss keeps a commit made after the activity's state was saved
                // from throwing.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void addToHistory(boolean animate) {
        // Records the state that is current now. A screen must call this before the workflow moves
        // on, or the wrong state becomes the back target.
        getHistory().add(new SetupStateHolderFragment.HistoryItem(getWorkflow().getCurrentState(), animate));
    }

    @Override
    public SetupWorkflow.State getCurrentState() {
        return getWorkflow().getCurrentState();
    }

    public SetupActionBarController getSetupActionBarController() {
        // Returns a new adapter on every call, all backed by the one fake action bar view that
        // onCreate looks up.
        return new SetupActionBarController() {

            @Override
            public void setSkipButtonText(int resId) {
                mSetupActionBar.setRightButtonText(resId);
            }

            @Override
            public void setSkipButtonEnabled(boolean enable) {
                mSetupActionBar.setRightButtonEnabled(enable);
            }

            @Override
            public void setActionBarVisibility(boolean visible) {
                // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
                if (visible) {
                    mSetupActionBar.setVisibility(View.VISIBLE);
                } else {
                    mSetupActionBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void resetSkipButton() {
                // Restores the default skip label and re-enables the button in one step.
                mSetupActionBar.setRightButtonText(R.string.setup_next_btn_skip);
                mSetupActionBar.setRightButtonEnabled(true);
            }

            @Override
            public void setTitle(int resId) {
                mSetupActionBar.setTitle(resId);
            }

			@Override
			public void setSkipButtonOnClickListener(View.OnClickListener listener) {
				 mSetupActionBar.setOnRightButtonClickListener(listener);
			}
        };
    }

	@Override
	public void next(SetupWorkflow.State nextState, boolean animate) {
		getWorkflow().changeState(nextState);
        showState(animate, Direction.FORWARD);
	}
	
	/**
	 * Read from the holder on each call, so it follows whichever holder onCreate installed.
	 */
	private SetupWorkflow getWorkflow() {
		return mSetupState.getWorkflow();
	}
	
	private Stack<SetupStateHolderFragment.HistoryItem> getHistory() {
		return mSetupState.getHistory();
	}
	
	public SetupState getSetupState() {
		return mSetupState;
	}
}
