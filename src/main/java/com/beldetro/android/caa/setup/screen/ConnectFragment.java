/*
 * Runs the setup step where the user links Facebook, Twitter and, when the Google flag is on,
 * Google accounts, then moves the setup workflow on. onCreateView binds three ConnectingButtons to
 * click listeners. onResume and onForwardResume choose visibility and copy from the launch
 * configuration's mode and required network, then refreshButtons reads the current user's linked
 * networks to mark each button connected or disconnected. A click disables every button, calls
 * connectTo on the auth facade, and its callback re-enables them and either reports the failure or
 * records the link in the shared auth setup state, refreshes and may auto-advance.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.callbacks.ConnectCallback;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.ui.shared.ConnectingButton;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserGoogle;
import com.beldetro.android.caa.user.connector.user.UserTwitter;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * The launch configuration, navigation listener, auth setup state, tracker, toast manager and auth
 * facade used here are not declared in this class, so they come from BaseSetupFragment or its
 * ancestors.
 */
public class ConnectFragment extends BaseSetupFragment {

    /**
     * Assigned in onCreateView and used by every refresh and listener, so those methods assume the
     * view has already been created.
     */
    private ConnectingButton mConnectToFacebookButton;
    private ConnectingButton mConnectToGoogleButton;
    private ConnectingButton mConnectToTwitterButton;

    /**
     * Title and message copy, replaced per mode in onForwardResume.
     */
    private TextView mConnectTitleView;
    private TextView mConnectMsgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setup_connect, container, false);

        mConnectToFacebookButton = (ConnectingButton) view.findViewById(R.id.connect_facebook_button);
        mConnectToFacebookButton.setDisconnectedClickListener(mFacebookClickListener);

        mConnectToGoogleButton = (ConnectingButton) view.findViewById(R.id.connect_google_button);
        // With the flag off, the Google button keeps the layout's visibility and gets no
        // disconnected click listener, yet refreshButtons still updates its state in ANY mode.
        if (GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED) {
            mConnectToGoogleButton.setVisibility(View.VISIBLE);
            mConnectToGoogleButton.setDisconnectedClickListener(mGoogleClickListener);
        }

        mConnectToTwitterButton = (ConnectingButton) view.findViewById(R.id.connect_twitter_button);
        mConnectToTwitterButton.setDisconnectedClickListener(mTwitterClickListener);

        mConnectTitleView = (TextView) view.findViewById(R.id.connect_title);
        mConnectMsgView = (TextView) view.findViewById(R.id.connect_msg);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The skip button is re-enabled and given its default skip label on every resume; the
        // refresh methods switch the label to the done text when a network has a live token.
        refreshButtons();
        setSkipButtonEnabled(true);
        setSkipButtonText(R.string.setup_next_btn_skip);
        setTitle(R.string.setup_title_connect);
    }

    @Override
    protected void onForwardResume() {
        super.onForwardResume();

        // Copy for the connect screen is different depending on whether we are in connect mode or not
        if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
            // In CONNECT mode only the required network's button is shown: FACEBOOK shows Facebook
            // and hides Twitter, TWITTER does the reverse, and any other value leaves visibility
            // and copy untouched.
            SetupActivityLauncher.RequiredSocialNetwork requiredSocialNetwork = mLaunchConfiguration.getRequiredSocialNetwork();
            if (SetupActivityLauncher.RequiredSocialNetwork.FACEBOOK.equals(requiredSocialNetwork)) {
                mConnectToFacebookButton.setVisibility(View.VISIBLE);
                mConnectToTwitterButton.setVisibility(View.GONE);
                mConnectTitleView.setText(getString(R.string.login_connect_to_facebook));
                mConnectMsgView.setText(getString(R.string.login_connect_to_facebook_msg));
            } else if (SetupActivityLauncher.RequiredSocialNetwork.TWITTER.equals(requiredSocialNetwork)) {
                mConnectToFacebookButton.setVisibility(View.GONE);
                mConnectToTwitterButton.setVisibility(View.VISIBLE);
                mConnectTitleView.setText(getString(R.string.login_connect_to_twitter));
                mConnectMsgView.setText(getString(R.string.login_connect_to_twitter_msg));
            }
            // Google is hidden for every required network while in CONNECT mode.
            mConnectToGoogleButton.setVisibility(View.GONE);
        } else {
            // Outside CONNECT mode Facebook and Twitter are both shown with the generic thank-you
            // copy, and Google keeps whatever visibility onCreateView gave it.
            mConnectToFacebookButton.setVisibility(View.VISIBLE);
            mConnectToTwitterButton.setVisibility(View.VISIBLE);
            mConnectTitleView.setText(getString(R.string.login_thanks));
            mConnectMsgView.setText(getString(R.string.login_connect_to_social_msg));
            mConnectTitleView.setText(getString(R.string.login_thanks));
        }
        // Refreshing after the visibility changes keeps each shown button's state in step with the
        // current user.
        refreshButtons();
    }

    @Override
    public boolean onBackPressed() {
        // Stored tokens are cleared only outside CONNECT mode; in CONNECT mode back leaves them in
        // place. Both paths return false.
        if (!mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
            mAppPreferences.onClearTokens();
        }
        return false;
    }

    @Override
    public boolean onSkipButtonClicked() {
        // A history entry is added before moving on, the same order autoAdvanceIfNecessary uses.
        // SIGNUP and IN_APP_SIGNUP end at SIGNIN_END; every other mode, CONNECT included, goes to
        // CONNECT_FINISH.
        mSetupNavigationListener.addToHistory(true);
        if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.SIGNUP, SetupActivityLauncher.SetupMode.IN_APP_SIGNUP)) {
            mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
        } else {
            mSetupNavigationListener.next(SetupWorkflow.State.CONNECT_FINISH, true);
        }
        return true;
    }

    /**
     * The user is read fresh on each call, so a refresh right after a successful connect sees the
     * new link. ANY refreshes all three buttons, FACEBOOK and TWITTER refresh only their own, and
     * values with no case leave every button as it was. The switch needs a non-null value, since
     * switching on a null enum throws NullPointerException.
     */
    private void refreshButtons() {
        CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
        SetupActivityLauncher.RequiredSocialNetwork requiredSocialNetwork = mLaunchConfiguration.getRequiredSocialNetwork();

        switch (requiredSocialNetwork) {
            case ANY:
                refreshFacebookButton(currentUser);
                refreshTwitterButton(currentUser);
                refreshGoogleButton(currentUser);
                break;
            case FACEBOOK:
                refreshFacebookButton(currentUser);
                break;
            case TWITTER:
                refreshTwitterButton(currentUser);
                break;
        }
    }

    /**
     * A missing user, missing network list, missing Twitter entry or expired token all give the
     * disconnected state.
     */
    private void refreshTwitterButton(CurrentUser currentUser) {
        if (currentUser == null || currentUser.getSocialNetworks() == null || currentUser.getSocialNetworks().getTwitter() == null) {
            mConnectToTwitterButton.setStateToDisconnected();
        } else {
            UserTwitter userTwitter = currentUser.getSocialNetworks().getTwitter();
            if (userTwitter.isTokenExpired()) {
                mConnectToTwitterButton.setStateToDisconnected();
            } else {
                setSkipButtonText(R.string.setup_next_btn_done);
                // Char plus String concatenates, so a screen name "abc" becomes the label "@abc".
                String twitterUser = '@' + currentUser.getSocialNetworks().getTwitter().getScreenName();
                mConnectToTwitterButton.setStateToConnected(twitterUser);
            }
        }
    }

    /**
     * Same checks as the Twitter refresh, but the label is the plain Facebook name with no prefix.
     */
    private void refreshFacebookButton(CurrentUser currentUser) {
        if (currentUser == null || currentUser.getSocialNetworks() == null || currentUser.getSocialNetworks().getFacebook() == null) {
            mConnectToFacebookButton.setStateToDisconnected();
        } else {
            UserFacebook userFacebook = currentUser.getSocialNetworks().getFacebook();
            if (userFacebook.isTokenExpired()) {
                mConnectToFacebookButton.setStateToDisconnected();
            } else {
                setSkipButtonText(R.string.setup_next_btn_done);
                String fbUser = currentUser.getSocialNetworks().getFacebook().getName();
                mConnectToFacebookButton.setStateToConnected(fbUser);
            }
        }
    }

    /**
     * Same checks again for Google, labelled with the Google name.
     */
    private void refreshGoogleButton(CurrentUser currentUser) {
        if (currentUser == null || currentUser.getSocialNetworks() == null || currentUser.getSocialNetworks().getGoogle() == null) {
            mConnectToGoogleButton.setStateToDisconnected();
        } else {
            UserGoogle userGoogle = currentUser.getSocialNetworks().getGoogle();
            if (userGoogle.isTokenExpired()) {
                mConnectToGoogleButton.setStateToDisconnected();
            } else {
                setSkipButtonText(R.string.setup_next_btn_done);
                String googleUserName = currentUser.getSocialNetworks().getGoogle().getName();
                mConnectToGoogleButton.setStateToConnected(googleUserName);
            }
        }
    }

    /**
     * Disabling everything first, skip included, stops a second connect or a skip from starting
     * while this request is pending.
     */
    private void startProgressOnButton(ConnectingButton button) {
        enableAllButtons(false);
        button.setStateToConnecting();
    }

    /**
     * Resets the button to disconnected even after a success; the refreshButtons call that follows
     * on the success path then sets it to connected if the token is valid.
     */
    private void hideProgressOnButton(ConnectingButton button) {
        enableAllButtons(true);
        button.setStateToDisconnected();
    }

    /**
     * The Google button is toggled too, whether or not it is visible.
     */
    private void enableAllButtons(boolean enabled) {
        mConnectToFacebookButton.setEnabled(enabled);
        mConnectToGoogleButton.setEnabled(enabled);
        mConnectToTwitterButton.setEnabled(enabled);
        setSkipButtonEnabled(enabled);
    }

    private void showAlreadyConnectedPopup(ExternalNetwork socialNetwork) {
        // The template carries a "{p}" placeholder; replace swaps every occurrence for the
        // network's display name, and any network without a case keeps the raw placeholder.
        String message = getString(R.string.connect_already_connected_to_another_account_message);

        switch (socialNetwork) {
            case FACEBOOK:
                message = message.replace("{p}", getString(R.string.facebook));
                break;
            case TWITTER:
                message = message.replace("{p}", getString(R.string.twitter));
                break;
            case GOOGLE:
                message = message.replace("{p}", getString(R.string.google));
                break;
        }

        // getActivity must be non-null here, so the dialog can only be shown while the fragment is
        // attached.
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle(R.string.connect_already_connected_to_another_account_title)
                .setMessage(message)
                .setPositiveButtonText(R.string.ok)
                .show();
    }

    /**
     * Advances only in CONNECT mode and only when the required network is FACEBOOK or TWITTER and
     * the shared state marks it connected; a Google success never advances from here.
     */
    private void autoAdvanceIfNecessary() {
        if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.CONNECT)) {
            switch (mLaunchConfiguration.getRequiredSocialNetwork()) {
                case FACEBOOK:
                    if (mAuthSetupState.isFacebookConnected()) {
                        mSetupNavigationListener.addToHistory(true);
                        mSetupNavigationListener.next(SetupWorkflow.State.CONNECT_FINISH, true);
                    }
                    break;
                case TWITTER:
                    if (mAuthSetupState.isTwitterConnected()) {
                        mSetupNavigationListener.addToHistory(true);
                        mSetupNavigationListener.next(SetupWorkflow.State.CONNECT_FINISH, true);
                    }
                    break;
            }
        }
    }

    private View.OnClickListener mFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The attempt is tracked before progress starts, so it is counted even when the
            // connect fails.
            mSetupTracker.trackConnectFacebookEvent();
            startProgressOnButton(mConnectToFacebookButton);
            // Every failure callback calls hideProgressOnButton first, so the buttons and skip are
            // re-enabled before any toast or dialog appears.
            mAuthFacadeWithActivity.connectTo(ExternalNetwork.FACEBOOK, new ConnectCallback() {
                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mConnectToFacebookButton);
                    mToastManager.showFacebookLoginFail();
                }

                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mConnectToFacebookButton);
                    mToastManager.showNoInternetConnectionError();
                }

                @Override
                public void onConnectSuccess() {
                    mSetupTracker.trackConnectFacebookSuccessEvent();
                    // The connected flag must be set before autoAdvanceIfNecessary, which reads it
                    // to decide whether to leave the screen.
                    mAuthSetupState.setFacebookConnected(true);
                    hideProgressOnButton(mConnectToFacebookButton);
                    refreshButtons();
                    autoAdvanceIfNecessary();
                }

                @Override
                public void onConnectFailedWithConnectedToAnotherAccount() {
                    hideProgressOnButton(mConnectToFacebookButton);
                    showAlreadyConnectedPopup(ExternalNetwork.FACEBOOK);
                }

                @Override
                public void onConnectFailed() {
                    hideProgressOnButton(mConnectToFacebookButton);
                    mToastManager.showFacebookLoginFail();
                }
            });
        }
    };

    /**
     * Follows the Facebook listener's flow, with the Google network, tracking events and connected
     * flag.
     */
    private View.OnClickListener mGoogleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSetupTracker.trackConnectGoogleEvent();
            startProgressOnButton(mConnectToGoogleButton);
            mAuthFacadeWithActivity.connectTo(ExternalNetwork.GOOGLE, new ConnectCallback() {
                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mConnectToGoogleButton);
                    mToastManager.showFacebookLoginFail();
                }

                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mConnectToGoogleButton);
                    mToastManager.showNoInternetConnectionError();
                }

                @Override
                public void onConnectSuccess() {
                    mSetupTracker.trackConnectGoogleSuccessEvent();
                    // Recorded in the shared state, though autoAdvanceIfNecessary has no Google
                    // case.
                    mAuthSetupState.setGoogleConnected(true);
                    hideProgressOnButton(mConnectToGoogleButton);
                    refreshButtons();
                    autoAdvanceIfNecessary();
                }

                @Override
                public void onConnectFailedWithConnectedToAnotherAccount() {
                    hideProgressOnButton(mConnectToGoogleButton);
                    showAlreadyConnectedPopup(ExternalNetwork.GOOGLE);
                }

                @Override
                public void onConnectFailed() {
                    hideProgressOnButton(mConnectToGoogleButton);
                    mToastManager.showFacebookLoginFail();
                }
            });
        }
    };

    /**
     * Follows the Facebook listener's flow for Twitter, with Twitter-specific failure toasts.
     */
    private View.OnClickListener mTwitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSetupTracker.trackConnectTwitterEvent();
            startProgressOnButton(mConnectToTwitterButton);
            mAuthFacadeWithActivity.connectTo(ExternalNetwork.TWITTER, new ConnectCallback() {
                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mConnectToTwitterButton);
                    mToastManager.showTwitterLoginFail();
                }

                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mConnectToTwitterButton);
                    mToastManager.showNoInternetConnectionError();
                }

                @Override
                public void onConnectSuccess() {
                    mSetupTracker.trackConnectTwitterSuccessEvent();
                    hideProgressOnButton(mConnectToTwitterButton);
                    // Set before autoAdvanceIfNecessary so a required Twitter link can advance
                    // straight to CONNECT_FINISH.
                    mAuthSetupState.setTwitterConnected(true);
                    refreshButtons();
                    autoAdvanceIfNecessary();
                }

                @Override
                public void onConnectFailedWithConnectedToAnotherAccount() {
                    hideProgressOnButton(mConnectToTwitterButton);
                    showAlreadyConnectedPopup(ExternalNetwork.TWITTER);
                }

                @Override
                public void onConnectFailed() {
                    hideProgressOnButton(mConnectToTwitterButton);
                    mToastManager.showTwitterLoginFail();
                }
            });
        }
    };

    @Override
    void trackPageView() {
        mSetupTracker.trackConnectNetworkPageView();
    }
}
