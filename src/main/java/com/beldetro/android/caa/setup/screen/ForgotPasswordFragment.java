/*
 * Lets the user request a password reset by entering an email or username and pressing the bottom
 * button or Enter. doForgetPassword shows a non-cancelable progress dialog and calls resetPassword
 * on the auth facade. Its callback hides the progress, then either shows an email-sent dialog or
 * maps the error to a dialog or a toast. The mForgetPasswordCallInProgress flag allows only one
 * request at a time. Confirming or cancelling the email-sent dialog, recognised by
 * DIALOG_EMAIL_SENT, triggers the activity's back handling.
 */
package com.beldetro.android.caa.setup.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.ResetResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.utils.Logger;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class ForgotPasswordFragment extends BaseSetupFragment implements ISimpleDialogListener, ISimpleDialogCancelListener {

    private EditText mUsernameEditText;
    private DialogFragment mSignupProgressDialog;
    /**
     * Set before the request starts and cleared in both callbacks; while it is true,
     * doForgetPassword does nothing.
     */
    private boolean mForgetPasswordCallInProgress;

    private View.OnKeyListener goEventListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Android delivers separate key events for press and release, so Enter can call
            // doForgetPassword twice; the in-progress flag makes the second call a no-op.
            // Returning false leaves the key event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                doForgetPassword();
            return false;
        }
    };

    private TextWatcher mUsernameTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables the button exactly when the field holds text: typing "a" enables it, and
            // deleting it disables it again.
            if (TextUtils.isEmpty(mUsernameEditText.getText()))
                setSkipButtonEnabled(false);
            else
                setSkipButtonEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no op
        }

        @Override
        public void afterTextChanged(Editable s) {
            //no op
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_forgot_password, container, false);
        mUsernameEditText = (EditText) view.findViewById(R.id.username_edit);
        mUsernameEditText.addTextChangedListener(mUsernameTextWatcher);
        // Attached here so that text set from code in onForwardResume also passes through the
        // watcher.
        mUsernameEditText.setOnKeyListener(goEventListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.setup_title_forgot_pwd);
    }

    @Override
    public void onResume() {
        super.onResume();

        mUsernameEditText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(mUsernameEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onForwardResume() {
        super.onForwardResume();

        // Setting the text fires the watcher, so a non-empty prefilled address re-enables the
        // button at once, while an empty one leaves it disabled.
        setSkipButtonEnabled(false);
        setSkipButtonText(R.string.setup_next_btn_reset);
        mUsernameEditText.setText(mAuthSetupState.getEmailAddress());
    }

    @Override
    public boolean onSkipButtonClicked() {
        doForgetPassword();
        return true;
    }

    private void doForgetPassword() {
        if (!mForgetPasswordCallInProgress) {

            mForgetPasswordCallInProgress = true;

            showProgress();
            String emailOrUsername = mUsernameEditText.getText().toString();
            mAuthFacadeWithActivity.resetPassword(emailOrUsername, new ZGatewayCallback<ResetResponse>() {
                @Override
                public void onResponse(ResetResponse response) {
                    hideProgress();
                    mForgetPasswordCallInProgress = false;
                    showEmailSentDialog();
                }

                @Override
                public void onError(ZGatewayError error) {
                    hideProgress();

                    // NOT_FOUND opens the incorrect-email dialog; no connection and every other
                    // problem type produce a toast instead.
                    switch (error.getProblemType()) {
                        case ResetResponse.Error.NOT_FOUND:
                            showIncorrectEmailDialog();
                            break;

                        case ZGatewayError.NO_INTERNET_CONNECTION:
                            mToastManager.showNoInternetConnectionError();
                            break;

                        default:
                            mToastManager.showGenericServerError();
                            break;
                    }
                    // Cleared only after the error has been shown, so a retry is possible once the
                    // message is up.
                    mForgetPasswordCallInProgress = false;
                }
            });
        }
    }

    /**
     * Targets this fragment with DIALOG_EMAIL_SENT, so the dialog's positive and cancel callbacks
     * return here with that request code.
     */
    protected void showEmailSentDialog() {
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle(R.string.forgot_email_sent_dialog_title)
                .setMessage(R.string.forgot_email_sent_dialog_msg)
                .setPositiveButtonText(R.string.updatereminder_close)
                .setTargetFragment(this, DIALOG_EMAIL_SENT)
                .show();
    }

    /**
     * Unlike showEmailSentDialog, it sets no target fragment or request code.
     */
    private void showIncorrectEmailDialog() {
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle(R.string.forgot_incorrect_dialog_title)
                .setMessage(R.string.forgot_incorrect_dialog_msg)
                .setPositiveButtonText(R.string.updatereminder_close)
                .show();
    }

    private void showProgress() {
        // Kept in a field so hideProgress can dismiss it; being non-cancelable, it stays up until
        // a callback hides it.
        mSignupProgressDialog = ProgressDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setCancelable(false)
                .setMessage(R.string.please_wait)
                .show();
    }

    private void hideProgress() {
        try {
            // Dismisses only a dialog that exists and is visible; any exception from dismissal is
            // logged instead of propagating into the callback.
            if (mSignupProgressDialog != null && mSignupProgressDialog.isVisible())
                mSignupProgressDialog.dismiss();
        } catch (Exception ex) {
            Logger.e("zsetup", "Error hiding progress popup", ex);
        }
    }

    @Override
    void trackPageView() {
        mSetupTracker.trackForgotPasswordPageView();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch(requestCode) {
            case DIALOG_EMAIL_SENT:
                // Confirming the email-sent message leaves the screen through the activity's back
                // handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * This method will be invoked when the Dialog is cancelled.
     */
    @Override
    public void onCancelled(int requestCode) {
        switch(requestCode) {
            case DIALOG_EMAIL_SENT:
                // Cancelling the email-sent dialog leaves the screen the same way as confirming
                // it.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * This method will be invoked when the Negative Button is clicked.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * Request code that ties the email-sent dialog to the positive and cancel callbacks.
     */
    private static final int DIALOG_EMAIL_SENT = 1;
}
