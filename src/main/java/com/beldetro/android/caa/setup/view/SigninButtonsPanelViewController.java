/*
 * Connects the four sign-in buttons of a setup panel to click handlers that sign in through
 * Google, Facebook or Twitter, or take the email path, and then move the setup workflow to its
 * next state. Each network handler first disables every button and shows a connecting state on the
 * clicked one. It then calls the authentication facade with the shared mAuthSetupState and a
 * callback. Every callback outcome re-enables the buttons before it shows a toast or a dialog, or
 * navigates. Each call to next is preceded by addToHistory, and both pass mAnimate, which is read
 * when the call runs, as are mMode and mTwitterDoAuth; setters can change all three after
 * construction.
 */
package com.beldetro.android.caa.setup.view;

import static com.beldetro.android.caa.externalnetworks.google.GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.FINISH;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.LOGIN_EMAIL;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.SIGNIN_EMAIL;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.SIGNIN_END;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.SIGNIN_FORGOT_PASSWORD;
import static com.beldetro.android.caa.setup.SetupWorkflow.State.SIGNIN_SIGNUP_COMPLETION;

import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.SigninExternalNetworkCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninTwitterCallback;
import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.setup.screen.BaseSetupFragment;
import com.beldetro.android.caa.ui.shared.ConnectingButton;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogListener;

import tracking.easytracker.beldetro.SetupTracker;

public class SigninButtonsPanelViewController {

    /**
     * The three network buttons are ConnectingButton so they can switch between a connecting and a
     * disconnected state. The email button is a plain View that only needs a click listener,
     * enabling and visibility.
     */
    private ConnectingButton mFacebookButton;
    private ConnectingButton mTwitterButton;
    private ConnectingButton mGoogleButton;
    private View mSignupEmailButton;
    /**
     * Passed to every addToHistory and next call made by this class; the constructor sets it to
     * true and setShouldAnimate changes it.
     */
    private boolean mAnimate;

    /**
     * Told of every enable or disable by enableAllButtons, so the host's own views change in step
     * with the four buttons; it must be non-null or that method throws NullPointerException.
     */
    private SignupButtonsPanelViewListener mSignupButtonsPanelViewListener;

    /**
     * Both are looked up from the application when the object is created, before the constructor
     * body runs, so every handler can use them without further setup.
     */
    private ToastManager mToastManager = BeldetroApplication.get(ToastManager.class);
    private AppPreferences mPrefs = BeldetroApplication.get(AppPreferences.class);
    private SetupTracker mSetupTracker;

    /**
     * Callback to the host; it receives the same flag that enableAllButtons applies to the four
     * buttons, false when a network sign-in starts and true when its callback arrives.
     */
    public interface SignupButtonsPanelViewListener {
        void enableAllButtons(boolean enabled);
    }

    private BaseSetupFragment.SetupNavigationListener mSetupNavigationListener;
    private AuthenticationSetupState mAuthSetupState;
    private AuthenticationFacade.AuthenticationFacadeWithActivity mAuthFacadeWithActivity;
    private ZeeActivityBase mActivity;
    /**
     * Defaults to true. When false, a Twitter click skips authentication, progress and tracking,
     * and goes straight to SIGNIN_SIGNUP_COMPLETION.
     */
    private boolean mTwitterDoAuth = true;
    /**
     * Read by the email button at click time; it holds whatever the constructor or setMode last
     * stored, including null.
     */
    private Mode mMode;

    /** sign up with email button */
    private View.OnClickListener mSignUpWithEmailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The email path starts from a reset setup state with no stored tokens, in the same
            // way that the Google path and a fresh Facebook sign-in clear tokens before they
            // start.
            mAuthSetupState.reset();
            mPrefs.onClearTokens();

            // The history entry is added before the mode check, so with a null mMode the entry is
            // still added but no next state is requested and the screen does not change.
            mSetupNavigationListener.addToHistory(mAnimate);

            if (mMode != null) {
                switch (mMode) {
                    case SIGNUP:
                        mSetupNavigationListener.next(SIGNIN_SIGNUP_COMPLETION, mAnimate);
                        break;
                    case LOGIN:
                        mSetupNavigationListener.next(LOGIN_EMAIL, mAnimate);
                        break;
                    case LOGIN_OR_SIGNUP:
                        mSetupNavigationListener.next(SIGNIN_EMAIL, mAnimate);
                        break;
                }
            }
        }
    };

    /**
     * Chooses where the email button leads: SIGNUP goes to SIGNIN_SIGNUP_COMPLETION, LOGIN to
     * LOGIN_EMAIL and LOGIN_OR_SIGNUP to SIGNIN_EMAIL.
     */
    public enum Mode {
        SIGNUP, LOGIN, LOGIN_OR_SIGNUP
    }

    /** login with Google button */
    private View.OnClickListener mLoginWithGoogleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Disables all four buttons and notifies the host before the connecting state appears;
            // every callback below undoes this with hideProgressOnButton as its first step.
            startProgressOnButton(mGoogleButton);
            mSetupTracker.trackWelcomeGoogleClick();

            // Stored tokens are cleared before the facade call, so the Google result is not mixed
            // with tokens left by an earlier sign-in.
            mPrefs.onClearTokens();

            // The facade fills the shared mAuthSetupState and reports one of six outcomes; only
            // success and the email-in-use dialog lead to navigation.
            mAuthFacadeWithActivity.signinWith(ExternalNetwork.GOOGLE, mAuthSetupState, new SigninExternalNetworkCallback() {
                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mGoogleButton);
                    mToastManager.showNoInternetConnectionError();
                }

                @Override
                public void onSigninFailed() {
                    hideProgressOnButton(mGoogleButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onSigninSuccess(boolean isCreateOrUpdate) {
                    hideProgressOnButton(mGoogleButton);
                    mAuthSetupState.setLoginSuccessful(true);

                    mSetupNavigationListener.addToHistory(mAnimate);
                    mSetupNavigationListener.next(SIGNIN_END, mAnimate);
                }

                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mGoogleButton);
                    mToastManager.showGoogleLoginFail();
                }

                @Override
                public void onSignupFailedWithUnacceptableDisplayName() {
                    Logger.e("zsetup", "Google signup failed with unacceptable display name.");
                    hideProgressOnButton(mGoogleButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onSignupFailedWithEmailUnavailable(final OriginalSignupAccountType originalSignupAccountType) {
                    hideProgressOnButton(mGoogleButton);

                    switch (originalSignupAccountType) {
                        case EMAIL:
                            SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                    .setTitle(R.string.signup_we_have_seen_you_before)
                                    .setMessage(R.string.setup_signup_already_registered_msg)
                                    .setPositiveButtonText(R.string.setup_signup_already_registered_positive_button)
                                    .setListener(new SimpleDialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked(final int requestCode) {
                                            mSetupNavigationListener.addToHistory(mAnimate);
                                            mSetupNavigationListener.next(SIGNIN_EMAIL, mAnimate);
                                        }
                                    })
                                    .setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                    .show();

                            break;
                        case FACEBOOK:
                            SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                    .setTitle(R.string.signup_we_have_seen_you_before)
                                    .setMessage(R.string.setup_signup_already_registered_msg_with_facebook)
                                    .setPositiveButtonText(R.string.setup_signup_already_registered_positive_button)
                                    .setListener(new SimpleDialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked(final int requestCode) {
                                            // performClick runs mLoginWithFacebookOnClickListener,
                                            // so the Facebook flow starts exactly as from a user
                                            // tap, with progress, click tracking and the Twitter
                                            // check.
                                            mFacebookButton.performClick();
                                        }
                                    })
                                    .setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                    .show();

                            break;

                        case GOOGLE:
                        default:
                            mToastManager.showGenericServerError();
                            break;
                    }
                }
            });
        }
    };

    /** login with Facebook button */
    private View.OnClickListener mLoginWithFacebookOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Progress and tracking happen before the branch, so both Facebook paths share the
            // same connecting state and every callback in either path calls
            // hideProgressOnButton(mFacebookButton).
            startProgressOnButton(mFacebookButton);
            mSetupTracker.trackWelcomeFacebookClick();

            // A user already logged in to Twitter takes the updateTwitterWithFacebook path, which
            // keeps the stored tokens; otherwise signInWithFacebook clears them and signs in
            // afresh.
            if (BeldetroApplication.get(CurrentUserManager.class).isLoggedInToTwitter()) {
                updateTwitterFromFacebook();
            } else {
                signInWithFacebook();
            }
        }

        private void updateTwitterFromFacebook() {
            // All six callbacks of this path use the Facebook button for progress and the Facebook
            // failure toast, in the same way as a fresh sign-in, but their navigation differs.
            mAuthFacadeWithActivity.updateTwitterWithFacebook(mAuthSetupState, new SigninExternalNetworkCallback() {
                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showFacebookLoginFail();
                }

                @Override
                public void onSignupFailedWithUnacceptableDisplayName() {
                    Logger.e("zsetup", "Facebook signup failed with unacceptable display name.");
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onSignupFailedWithEmailUnavailable(final OriginalSignupAccountType originalSignupAccountType) {
                    hideProgressOnButton(mFacebookButton);

                    SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                            .setTitle(R.string.upgrade_with_facebook_already_registered_title)
                            .setMessage(R.string.upgrade_with_facebook_already_registered_msg)
                            .setPositiveButtonText(R.string.upgrade_with_facebook_already_registered_positive_btn)
                            .setListener(new SimpleDialogListener() {
                                @Override
                                public void onPositiveButtonClicked(final int requestCode) {
                                    // Logs out locally before asking for the login screen, so the
                                    // login screen opens without the current session.
                                    mAuthFacadeWithActivity.logoutLocally();
                                    BeldetroApplication.get(LoginChecker.class).goToLoginScreen();
                                }

                                @Override
                                public void onNegativeButtonClicked(final int requestCode) {
                                    mSetupNavigationListener.addToHistory(mAnimate);
                                    mSetupNavigationListener.next(FINISH, mAnimate);
                                }
                            }).setNegativeButtonText(R.string.cancel)
                            .show();
                }

                @Override
                public void onSigninSuccess(boolean isCreateOrUpdate) {
                    hideProgressOnButton(mFacebookButton);
                    mAuthSetupState.setLoginSuccessful(true);
                    if (isCreateOrUpdate) {
                        mSetupTracker.trackNewAccountSuccessEvent();
                    }
                    mSetupNavigationListener.addToHistory(mAnimate);
                    mSetupNavigationListener.next(SIGNIN_END, mAnimate);
                }

                @Override
                public void onSigninFailed() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showNoInternetConnectionError();
                }
            });
        }

        private void signInWithFacebook() {
            // Tokens are cleared only on this fresh sign-in path, not on the Twitter update path
            // above.
            mPrefs.onClearTokens();
            mAuthFacadeWithActivity.signinWith(ExternalNetwork.FACEBOOK, mAuthSetupState, new SigninExternalNetworkCallback() {
                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showNoInternetConnectionError();
                }

                @Override
                public void onSocialAuthFailed() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showFacebookLoginFail();
                }

                @Override
                public void onSignupFailedWithUnacceptableDisplayName() {
                    Logger.e("zsetup", "Facebook signup failed with unacceptable display name.");
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onSignupFailedWithEmailUnavailable(final OriginalSignupAccountType originalSignupAccountType) {
                    hideProgressOnButton(mFacebookButton);

                    // EMAIL offers SIGNIN_EMAIL. GOOGLE offers the Google flow or
                    // SIGNIN_FORGOT_PASSWORD, depending on the Google flag. FACEBOOK and any other
                    // type show a generic error toast.
                    switch (originalSignupAccountType) {
                        case EMAIL:
                            SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                    .setTitle(R.string.signup_we_have_seen_you_before)
                                    .setMessage(R.string.setup_signup_already_registered_msg)
                                    .setPositiveButtonText(R.string.setup_signup_already_registered_positive_button)
                                    .setListener(new SimpleDialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked(final int requestCode) {
                                            mSetupNavigationListener.addToHistory(mAnimate);
                                            mSetupNavigationListener.next(SIGNIN_EMAIL, mAnimate);
                                        }
                                    })
                                    .setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                    .show();

                            break;
                        case GOOGLE:
                            // The same flag sets the Google button's visibility in the
                            // constructor. When it is false the Google button is hidden, so the
                            // dialog sends the user to SIGNIN_FORGOT_PASSWORD instead of offering
                            // a Google click.
                            if (IS_GOOGLE_ACCOUNT_ENABLED) {
                                SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                        .setTitle(R.string.signup_we_have_seen_you_before)
                                        .setMessage(R.string.setup_signup_already_registered_msg_with_google)
                                        .setPositiveButtonText(R.string.setup_signup_already_registered_positive_button)
                                        .setListener(new SimpleDialogListener() {
                                            @Override
                                            public void onPositiveButtonClicked(final int requestCode) {
                                                // Starts mLoginWithGoogleOnClickListener, which
                                                // clears tokens again and signs in with Google.
                                                mGoogleButton.performClick();
                                            }
                                        })
                                        .setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                        .show();
                            } else {
                                SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                        .setTitle(R.string.signup_we_have_seen_you_before)
                                        .setMessage(R.string.setup_signup_already_registered_msg_reset_password)
                                        .setPositiveButtonText(R.string.ok)
                                        .setListener(new SimpleDialogListener() {
                                            @Override
                                            public void onPositiveButtonClicked(final int requestCode) {
                                                mSetupNavigationListener.addToHistory(mAnimate);
                                                mSetupNavigationListener.next(SIGNIN_FORGOT_PASSWORD, mAnimate);
                                            }
                                        })
                                        .setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                        .show();
                            }
                            break;

                        case FACEBOOK:
                        default:
                            mToastManager.showGenericServerError();
                            break;
                    }
                }

                @Override
                public void onSigninFailed() {
                    hideProgressOnButton(mFacebookButton);
                    mToastManager.showGenericServerError();
                }

                @Override
                public void onSigninSuccess(boolean isCreateOrUpdate) {
                    hideProgressOnButton(mFacebookButton);
                    mAuthSetupState.setLoginSuccessful(true);
                    // History is added once before the branch; both branches then move to
                    // SIGNIN_END, and only the new-account tracking differs.
                    mSetupNavigationListener.addToHistory(mAnimate);

                    if (isCreateOrUpdate) {
                        mSetupTracker.trackNewAccountSuccessEvent();
                        mSetupNavigationListener.next(SIGNIN_END, mAnimate);
                    } else {
                        mSetupNavigationListener.next(SIGNIN_END, mAnimate);
                    }
                }
            });
        }
    };

    /** sign in with Twitter button */
    private View.OnClickListener mSignInWithTwitterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With mTwitterDoAuth false no button enters the connecting state, so none are
            // disabled and no callback is needed to re-enable them.
            if (!mTwitterDoAuth) {
                mSetupNavigationListener.addToHistory(mAnimate);
                mSetupNavigationListener.next(SIGNIN_SIGNUP_COMPLETION, mAnimate);
            } else {
                startProgressOnButton(mTwitterButton);
                mSetupTracker.trackWelcomeTwitterClick();

                // Twitter uses its own callback type, whose success reports whether an account is
                // linked instead of whether one was created.
                mAuthFacadeWithActivity.loginWithTwitter(mAuthSetupState, new SigninTwitterCallback() {
                    @Override
                    public void onSocialAuthFailed() {
                        hideProgressOnButton(mTwitterButton);
                        mToastManager.showTwitterLoginFail();
                    }

                    @Override
                    public void onLoginSuccess(boolean userHasBeldetroAccountLinked) {
                        hideProgressOnButton(mTwitterButton);
                        if (userHasBeldetroAccountLinked) {
                            mSetupNavigationListener.addToHistory(mAnimate);
                            mSetupNavigationListener.next(SIGNIN_END, mAnimate);
                        } else {
                            mSetupNavigationListener.addToHistory(mAnimate);
                            mSetupNavigationListener.next(SIGNIN_SIGNUP_COMPLETION, mAnimate);
                        }
                    }

                    @Override
                    public void onLoginFailedWithNoBeldetroAccount() {
                        hideProgressOnButton(mTwitterButton);

                        mSetupNavigationListener.addToHistory(mAnimate);
                        mSetupNavigationListener.next(SIGNIN_SIGNUP_COMPLETION, mAnimate);
                    }

                    @Override
                    public void onLoginFailed() {
                        hideProgressOnButton(mTwitterButton);
                        mToastManager.showGenericServerError();
                    }

                    @Override
                    public void onFailedWithNoInternetConnection() {
                        hideProgressOnButton(mTwitterButton);
                        mToastManager.showNoInternetConnectionError();
                    }
                });
            }
        }
    };

    /**
     * rootView must contain all four button ids, or setOnClickListener throws
     * NullPointerException. The Facebook, Google and Twitter views must be ConnectingButton, or
     * the casts throw ClassCastException. Animation starts on and mode starts as the one given.
     */
    public SigninButtonsPanelViewController(final View rootView,
                                            AuthenticationSetupState authSetupState,
                                            AuthenticationFacade.AuthenticationFacadeWithActivity authFacadeWithActivity,
                                            BaseSetupFragment.SetupNavigationListener setupNavigationListener,
                                            ZeeActivityBase activity,
                                            SignupButtonsPanelViewListener signupButtonsPanelViewListener,
                                            Mode mMode,
                                            SetupTracker setupTracker) {
        // Stored references are used later by the click handlers; the constructor does not
        // null-check them, so a null argument fails only when a handler or enableAllButtons first
        // uses it.
        mAuthSetupState = authSetupState;
        mAuthFacadeWithActivity = authFacadeWithActivity;
        mSetupNavigationListener = setupNavigationListener;
        mActivity = activity;
        mSignupButtonsPanelViewListener = signupButtonsPanelViewListener;
        mSetupTracker = setupTracker;
        mAnimate = true;
        this.mMode = mMode;

        // The listener fields are already set, because Java runs field initialisers before the
        // constructor body, so each setOnClickListener call receives a non-null listener.
        mFacebookButton = (ConnectingButton) rootView.findViewById(R.id.signup_facebook_button);
        mFacebookButton.setOnClickListener(mLoginWithFacebookOnClickListener);

        mGoogleButton = (ConnectingButton) rootView.findViewById(R.id.signup_google_button);
        mGoogleButton.setOnClickListener(mLoginWithGoogleOnClickListener);

        mTwitterButton = (ConnectingButton) rootView.findViewById(R.id.signup_twitter_button);
        mTwitterButton.setOnClickListener(mSignInWithTwitterOnClickListener);

        mSignupEmailButton = rootView.findViewById(R.id.signup_email_button);
        mSignupEmailButton.setOnClickListener(mSignUpWithEmailOnClickListener);

        // The initial Google visibility comes from the shared flag; a later call to
        // setGoogleBtnVisibility replaces it.
        setGoogleBtnVisibility(IS_GOOGLE_ACCOUNT_ENABLED);
    }

    /**
     * Only navigation calls made after this take the new value, including those from dialogs
     * already on screen, since each handler reads the field when it runs.
     */
    public void setShouldAnimate(boolean animate) {
        mAnimate = animate;
    }

    /**
     * Shows the Twitter button or removes it from layout; see setViewVisibility for what hiding
     * means.
     */
    public void setTwitterBtnVisiblity(boolean visible) {
        setViewVisibility(mTwitterButton, visible);
    }

    public void setFacebookBtnVisiblity(boolean visible) {
        setViewVisibility(mFacebookButton, visible);
    }

    /**
     * Also called by the constructor with IS_GOOGLE_ACCOUNT_ENABLED, so calling it from outside
     * overrides that start value.
     */
    public void setGoogleBtnVisibility(boolean visible) {
        setViewVisibility(mGoogleButton, visible);
    }

    /**
     * Hiding the email button removes the only way into the mode-based email states from this
     * panel.
     */
    public void setEmailBtnVisiblity(boolean visible) {
        setViewVisibility(mSignupEmailButton, visible);
    }

    /**
     * Changes only the label on the ConnectingButton; its click handler and connecting state stay
     * the same.
     */
    public void setTwitterBtnText(String text) {
        mTwitterButton.setButtonText(text);
    }

    public void setFacebookBtnText(String text) {
        mFacebookButton.setButtonText(text);
    }

    public void setGoogleBtnText(String text) {
        mGoogleButton.setButtonText(text);
    }

    /**
     * Takes effect on the next Twitter click; a login already in progress is not affected.
     */
    public void setTwitterDoAuth(boolean twitterDoAuth) {
        mTwitterDoAuth = twitterDoAuth;
    }

    /**
     * The email button reads the mode at click time, so a change applies to the next click, and
     * null makes that click add a history entry only.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Hidden views are set to GONE rather than INVISIBLE, so on Android they take no space in the
     * layout.
     */
    private void setViewVisibility(View button, boolean visible) {
        if (visible){
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons are disabled before the connecting state is shown, so no second sign-in can start
     * while this one is in progress.
     */
    private void startProgressOnButton(ConnectingButton button) {
        enableAllButtons(false);
        button.setStateToConnecting();
    }

    /**
     * Re-enables all four buttons and notifies the host, not only the button given, because
     * startProgressOnButton disabled all of them.
     */
    private void hideProgressOnButton(ConnectingButton button) {
        enableAllButtons(true);
        button.setStateToDisconnected();
    }

    /**
     * Notifies the host first, then sets the four buttons, so the panel and the host always
     * receive the same enabled value.
     */
    private void enableAllButtons(boolean enabled) {
        mSignupButtonsPanelViewListener.enableAllButtons(enabled);

        mFacebookButton.setEnabled(enabled);
        mGoogleButton.setEnabled(enabled);
        mTwitterButton.setEnabled(enabled);
        mSignupEmailButton.setEnabled(enabled);
    }
}
