/*
 * Runs the email step of setup. It checks the two form fields, asks the gateway whether the typed
 * email or username is still free, and then either sends the user on to sign-up completion (the
 * name is free) or logs in with the typed password (the name is taken). The text watcher, onResume
 * and the mLoginInProgress flag together decide whether the login button and the skip button are
 * enabled. Gateway replies arrive through two chained callbacks inside tryLogin, and the progress
 * dialog opened before the first request stays up until one of them finishes. Dialog button
 * presses come back through the ISimpleDialogListener methods, told apart by request code.
 */
package com.beldetro.android.caa.setup.screen;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.andreabaccega.widget.FormEditText;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.AvailableResponse;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.SetupWorkflow.State;
import com.beldetro.android.caa.utils.Logger;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogListener;

public class EmailSigninFragment extends BaseSetupFragment implements ISimpleDialogListener {
    /**
     * Request codes handed to setTargetFragment, so onPositiveButtonClicked and
     * onNegativeButtonClicked can tell which dialog answered.
     */
    private static final int DIALOG_INVALID_LOGIN = 1;
    private static final int DIALOG_ACCOUNT_ALREADY_EXISTS = 2;
   
    private FormEditText mEmailEditText;
    private FormEditText mPwdEditText;
    private Button mLoginOrCreateButton;
    private DialogFragment mProgressDialog;
    /**
     * Set by showProgressDialog and cleared by hideProgressDialog; while it is true,
     * updateLoginButtonState keeps both buttons disabled.
     */
    private boolean mLoginInProgress;

    private OnClickListener onLoginButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            tryLogin();
        }
    };

    private OnClickListener onForgotPasswordLinkClick = new OnClickListener() {
        public void onClick(View v) {
            // Stores whatever is typed, even if empty or invalid, then records this screen in
            // history before moving to the forgot-password state.
            mAuthSetupState.setEmailAddress(mEmailEditText.getText().toString());
            mSetupNavigationListener.addToHistory(true);
            mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_FORGOT_PASSWORD, true);
        }
    };

    /**
     * Runs on every edit of either field, so both buttons track the field contents live.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_login, container, false);
        mLoginOrCreateButton = (Button) view.findViewById(R.id.login_create_button);
        mLoginOrCreateButton.setOnClickListener(onLoginButtonClickListener);
        mEmailEditText = (FormEditText)view.findViewById(R.id.email_edit);
        mPwdEditText = (FormEditText)view.findViewById(R.id.pwd_edit);
        mEmailEditText.addTextChangedListener(mTextWatcher);
        mPwdEditText.addTextChangedListener(mTextWatcher);
        view.findViewById(R.id.forgotPasswordLink).setOnClickListener(onForgotPasswordLinkClick);
        // Runs after both fields are bound, because the debug button's click handler writes into
        // them.
        setupDebugUserButton(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and button label depend on which workflow state shows this fragment; any other
        // state keeps the layout's defaults.
        if (State.LOGIN_EMAIL == mSetupNavigationListener.getCurrentState()) {
            setTitle(R.string.setup_title_login);
            mLoginOrCreateButton.setText(R.string.login_button_text);
        } else if (State.SIGNIN_EMAIL == mSetupNavigationListener.getCurrentState())  {
            setTitle(R.string.setup_title_login_or_create_account);
            mLoginOrCreateButton.setText(R.string.login_or_create_button_text);
        }

        setSkipButtonEnabled(false);
        // Both buttons start disabled, and the recomputation below decides the real state.
        mLoginOrCreateButton.setEnabled(false);

        setSkipButtonText(R.string.setup_next_btn_next);

        updateLoginButtonState();

        // setText fires the text watcher, so restoring the saved values recomputes the buttons
        // again; with a stored email and password both non-empty, both buttons end up enabled.
        mEmailEditText.setText(mAuthSetupState.getEmailAddress());
        mPwdEditText.setText(mAuthSetupState.getPassword());
    }

    @Override
    public boolean onSkipButtonClicked() {
        // The skip button acts as a second login button and runs the same checks.
        tryLogin();
        return true;
    }

    private void tryLogin() {
        // With either field empty, the attempt ends quietly with no message, since the buttons are
        // already disabled in that case.
        if (TextUtils.isEmpty(mEmailEditText.getText()) || TextUtils.isEmpty(mPwdEditText.getText())) {
            return;
        }

        // Both fields are tested before either result is acted on, so the password check still
        // runs when the email fails.
        boolean isEmailValid = mEmailEditText.testValidity();
        boolean isPwsValid = mPwdEditText.testValidity();

        if (!isEmailValid) {
            mEmailEditText.requestFocus();
            return; // nothing else to do.
        }

        if (!isPwsValid) {
            mPwdEditText.requestFocus();
            return; // nothing else to do.
        }

        // Clear the authentication state first.
        mAppPreferences.onClearTokens();
        // The dialog opened here is closed by whichever callback ends the chain.
        showProgressDialog();

        // Used only when the availability check reports that the name already exists; its success
        // path finishes sign-in and tracks the login.
        final ZGatewayCallback<LoginResponse> loginCallback = new ZGatewayCallback<LoginResponse>() {

            @Override
            public void onResponse(LoginResponse content) {
                hideProgressDialog();
                mSetupNavigationListener.addToHistory(true);
                mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
                mSetupTracker.trackAuthenticationLoginEvent();
            }

            @Override
            public void onError(ZGatewayError error) {
                hideProgressDialog();
                switch (error.getProblemType()) {
                    case LoginResponse.Error.UNAUTHORIZED:
                        // The dialog's negative button leads to password recovery through
                        // onNegativeButtonClicked.
                        showInvalidLoginDialog();
                        break;
                    case LoginResponse.Error.EMAIL_UNAVAILABLE_FACEBOOK_HINT:
                        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                .setTitle(R.string.signup_we_have_seen_you_before)
                                .setMessage(R.string.signup_email_hint_fb_dialog_msg)
                                .setPositiveButtonText(R.string.ok)
                                .show();
                        break;
                    case LoginResponse.Error.EMAIL_UNAVAILABLE_GOOGLE_HINT:
                        // With Google accounts enabled, the user is pointed at Google sign-in;
                        // otherwise a reset-password dialog is offered.
                        if (GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED) {
                            SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                    .setTitle(R.string.signup_we_have_seen_you_before)
                                    .setMessage(R.string.signup_email_hint_google_dialog_msg)
                                    .setPositiveButtonText(R.string.ok)
                                    .show();
                        } else {
                            SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                    .setTitle(R.string.signup_we_have_seen_you_before)
                                    .setMessage(R.string.setup_signup_already_registered_msg_reset_password)
                                    .setPositiveButtonText(R.string.ok)
                                    .setListener(new SimpleDialogListener() {

                                        @Override
                                        public void onPositiveButtonClicked(int requestCode) {
                                            // History is recorded with false here, unlike the
                                            // other forward moves in this fragment.
                                            mSetupNavigationListener.addToHistory(false);
                                            mSetupNavigationListener.next(
                                                    SetupWorkflow.State.SIGNIN_FORGOT_PASSWORD, false);
                                        }
                                    }).setNegativeButtonText(R.string.setup_signup_already_registered_negative_button)
                                    .show();
                        }
                        break;
                    // No connection is shown as a toast, and every code not listed gets the
                    // generic server error.
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        mToastManager.showNoInternetConnectionError();
                        break;
                    default:
                        mToastManager.showGenericServerError();
                        break;
                }
            }
        };

        // Captured once, so both callbacks use the name as it was when the attempt started; the
        // password, by contrast, is read from the field when a callback runs.
        final String usernameOrEmail = mEmailEditText.getText().toString();

        ZGatewayCallback<AvailableResponse> availableResponse = new ZGatewayCallback<AvailableResponse>() {
            @Override
            public void onResponse(AvailableResponse content) {
                // A free name means a new account, so both values are stored in the shared setup
                // state before moving to sign-up completion.
                hideProgressDialog();
                mAuthSetupState.setEmailAddress(usernameOrEmail);
                mAuthSetupState.setPassword(mPwdEditText.getText().toString());
                mSetupNavigationListener.addToHistory(true);
                mSetupNavigationListener.next(State.SIGNIN_SIGNUP_COMPLETION, true);
            }

            @Override
            public void onError(ZGatewayError error) {
                switch (error.getProblemType()) {
                    // CONFLICT and GONE both mean the name is taken, so the attempt turns into a
                    // login; the progress dialog is left open because loginCallback will close it.
                    case AvailableResponse.Error.CONFLICT:
                    case AvailableResponse.Error.GONE:
                        mAuthFacadeWithActivity.loginWithEmailOrUsername(usernameOrEmail, mPwdEditText.getText().toString(),
                                loginCallback);
                        break;
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        hideProgressDialog();
                        mToastManager.showNoInternetConnectionError();
                        break;
                    default:
                        hideProgressDialog();
                        mToastManager.showGenericServerError();
                        break;
                }
            }
        };

        // Starts the chain: the availability check first, then a login only when needed.
        mAuthFacadeWithActivity.isEmailOrUsernameAvailable(usernameOrEmail, availableResponse);
    }

    private void showProgressDialog() {
        mLoginInProgress = true;
        // Non-cancelable, so the user cannot dismiss it while a request is pending.
        mProgressDialog = ProgressDialogFragment
                .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setCancelable(false)
                .setMessage(R.string.setup_connecting)
                .show();
    }

    private void hideProgressDialog() {
        mLoginInProgress = false;

        try {
            // Dismissing only a visible dialog lets this run safely from any callback path,
            // including ones where the dialog was never shown or is already gone.
            if (mProgressDialog != null && mProgressDialog.isVisible()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so a gateway callback never throws out of here.
            Logger.e("zsetup", "Error hiding progress popup", ex);
        }
    }

    private void updateLoginButtonState() {
        if (!TextUtils.isEmpty(mPwdEditText.getText()) && !TextUtils.isEmpty(mEmailEditText.getText()) && !mLoginInProgress) {
            setSkipButtonEnabled(true);
            mLoginOrCreateButton.setEnabled(true);
        } else {
            setSkipButtonEnabled(false);
            mLoginOrCreateButton.setEnabled(false);
        }
    }

    private void showInvalidLoginDialog() {
        // The negative button offers the forgotten-password route, handled under
        // DIALOG_INVALID_LOGIN.
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle(R.string.login_error_dialog_title)
                .setMessage(R.string.login_error_dialog_msg)
                .setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.login_error_dialog_forgot_btn)
                .setTargetFragment(this, DIALOG_INVALID_LOGIN)
                .show();
    }

    @Override
    void trackPageView() {
        // Passes the current workflow state, so the page view is tracked separately for the login
        // and the sign-in-or-create variants.
        mSetupTracker.trackEmailSigninPageview(mSetupNavigationListener.getCurrentState());
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_ACCOUNT_ALREADY_EXISTS:
                // Keeps only the email: it saves the address, resets the rest of the setup state,
                // clears tokens, then restores the address.
                String email = mAuthSetupState.getEmailAddress();
                mAuthSetupState.reset();
                mAppPreferences.onClearTokens();
                mAuthSetupState.setEmailAddress(email);
                mEmailEditText.setText(email);
                mEmailEditText.setSelection(email.length());
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_INVALID_LOGIN:
                // Same route as the forgot-password link: the typed email is stored before
                // navigating.
                mAuthSetupState.setEmailAddress(mEmailEditText.getText().toString());
                mSetupNavigationListener.addToHistory(true);
                mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_FORGOT_PASSWORD, true);
                break;
            case DIALOG_ACCOUNT_ALREADY_EXISTS:
                // Drops everything collected so far, including the email, unlike the positive
                // button.
                mAuthSetupState.reset();
                break;
        }
    }

    private void setupDebugUserButton(View view) {
        // The stub is inflated only in debug mode when debug login details exist; otherwise it
        // stays uninflated and nothing is shown.
        if (mAppPreferences.isDebugMode()) {
            final Pair<String, String> loginDetails = mAppGlobals.getDebugUserLoginDetails();
            if (loginDetails != null) {
                ViewStub stub = (ViewStub) view.findViewById(R.id.debug_user_button);
                Button debugUserBtn = (Button) stub.inflate();
                // The resource is used as a format string, with the debug email filling its
                // placeholder.
                String email = String.format(getString(R.string.setup_signin_debug_user_btn), loginDetails.first);
                debugUserBtn.setText(email);
                debugUserBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mEmailEditText.setText(loginDetails.first);
                        mPwdEditText.setText(loginDetails.second);
                        // The click goes through onLoginButtonClickListener to tryLogin, so the
                        // debug login passes the same checks and gateway calls as a manual one.
                        mLoginOrCreateButton.performClick();
                    }
                });
            }
        }
    }
}
