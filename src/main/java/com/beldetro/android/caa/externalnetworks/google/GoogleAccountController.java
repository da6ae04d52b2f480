/*
 * Signs a user in with a Google account through a PlusClient and obtains a one-time server access
 * code for the OAuth server ID taken from AppGlobals. connect opens the account picker when no
 * account is known; a background task then asks GoogleAuthUtil for the code, the client connects
 * once the code arrives, and onConnected hands the account name and code to the stored callback.
 * The host activity must forward onStart, onStop and onActivityResult, because the picker, the
 * consent screen and connection resolution all report back through the request codes below. The
 * callback is kept only until one outcome is delivered.
 */
package com.beldetro.android.caa.externalnetworks.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;

import java.io.IOException;

/**
 * Use this controller to log in with google account. We use the server access token parameter
 * to get the user access code.
 */
public class GoogleAccountController implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = GoogleAccountController.class.getSimpleName();
    /**
     * Turns on the verbose logging that is guarded by this flag throughout the class.
     */
    private final static boolean DEBUG = true;

    // Request codes for startActivityForResult / resolution dialogs
    private static final int AUTH_GOOGLE_RESOLUTION = 9001;
    /**
     * Request code for the consent screen raised when getToken needs user action; a RESULT_OK for
     * it requests the code again.
     */
    private static final int GOOGLE_CODE_PERMISSION = 9002;
    /**
     * Request code for the Play services error dialog; onActivityResult has no case for it, so
     * such a result falls into the default branch.
     */
    private static final int GOOGLE_PLAY_SERVICES_ERROR_DIALOG = 9003;
    /**
     * Request code for the account picker, whose result sets mAccountName.
     */
    private static final int GOOGLE_ACCOUNT_PICKER = 9004;

    //used when we pass scope in plusClient.Builder
    private static final String[] GOOGLE_SCOPES = new String[]{"https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/plus.me"};

    /**
     * Evaluated once, when the class is initialised, from AppPreferences; later changes to that
     * preference do not update it.
     */
    public static final boolean IS_GOOGLE_ACCOUNT_ENABLED = BeldetroApplication.get(AppPreferences.class)
            .isGooglePlayServicesAvailable();

    /**
     * Replaced by buildPlusClient whenever the account changes, so a reference kept elsewhere
     * would point at a discarded client.
     */
    private PlusClient mPlusClient;

    private AppPreferences mPrefs;

    private Activity mActivity;

    /**
     * Server client ID that is embedded in the scope string built by
     * RetrieveOneTimeServerAccessCode.
     */
    private String mOauthServerId;

    /** Keeps track of whether we are trying to resolve a connection error. */
    private boolean mResolutionInProgress = false;

    /**
     * Pending caller stored by connect; each completion path calls at most one method on it and
     * then sets it to null, so each outcome is reported once.
     */
    private GoogleConnectCallback mCallback;

    /**
     * Chosen account; when it is null or empty, the next connect opens the account picker.
     */
    private String mAccountName;

    /**
     * Code held between onServerAccessCodeRetrieved and onConnected; its presence makes
     * onConnected report new permissions and lets onConnectionFailed try a resolution.
     */
    private String mOneTimeServerAccessCode;

    public GoogleAccountController(final Activity activity, final AppPreferences appPreferences, final AppGlobals appGlobals) {
        mPrefs = appPreferences;
        mActivity = activity;
        mOauthServerId = appGlobals.getGoogleOauthServerId();
        // The first client is built without an account name, because mAccountName is still null at
        // this point.
        buildPlusClient();
    }

    private void buildPlusClient() {
        // The controller itself receives both the connection callbacks and the failure callbacks.
        PlusClient.Builder gBuilder = new PlusClient.Builder(mActivity, this, this).setScopes(GOOGLE_SCOPES);
        if (!TextUtils.isEmpty(mAccountName)) {
            gBuilder.setAccountName(mAccountName);
        }
        mPlusClient = gBuilder.build();
    }

    /**
     * ConnectionCallbacks, called when connection to google plus services is established
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (DEBUG) Logger.v(TAG, "onConnected()");

        // An account name chosen through the picker is kept; the client's name is copied only when
        // none is set, for example after onStart connects on its own.
        if (TextUtils.isEmpty(mAccountName)) {
            mAccountName = mPlusClient.getAccountName();
        }
        Person person = mPlusClient.getCurrentPerson();
        // When the person is null, the stored display name stays as it was.
        if (person != null) {
            mPrefs.setGoogleAccountDisplayName(person.getDisplayName());
        }

        if (mCallback != null) {
            // Without a pending code this is a plain connection; with one, the code is handed over
            // once and cleared, so a later reconnect cannot report it again.
            if (TextUtils.isEmpty(mOneTimeServerAccessCode)) {
                if (DEBUG) Logger.v(TAG, "- doesn't have one time server access code");
                mCallback.onGoogleConnected();
            } else {
                if (DEBUG) Logger.v(TAG, "- has one time server access code");
                mCallback.onGoogleConnectedWithNewPermissions(mAccountName, mOneTimeServerAccessCode);
                mOneTimeServerAccessCode = null;
            }
            // Clearing the callback here means that later automatic reconnects, such as the one
            // from onStart, report to no caller.
            mCallback = null;
        } else {
            if (DEBUG) Logger.v(TAG, "- no callbacks");
        }
    }

    @Override
    public void onDisconnected() {
        if (DEBUG) Logger.v(TAG, "onDisconnected()");
    }

    /**
     * OnConnectionFailedListener
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (DEBUG) Logger.v(TAG, "onConnectionFailed() error: "+connectionResult.toString());
        // A resolution is tried only during a sign-in that already holds a code, has a waiting
        // callback and has no resolution running; any other failure goes straight to the callback
        // as an error.
        if (!TextUtils.isEmpty(mOneTimeServerAccessCode) && mCallback != null && !mResolutionInProgress) {
            tryToResolveConnection(connectionResult);
        } else {
            if (mCallback != null) {
                mCallback.onGoogleConnectError();
                mCallback = null;
            }
        }
    }

    private void onServerAccessCodeRetrieved(String code) {
        if (DEBUG) Logger.v(TAG, "onServerAccessCodeRetrieved() with isConnected: "+mPlusClient.isConnected());
        // The code is stored before connecting, because onConnected reads it to decide which
        // callback method to call.
        mOneTimeServerAccessCode = code;
        mPlusClient.connect();
    }

    public void connect(GoogleConnectCallback callback) {
        if (DEBUG) Logger.v(TAG, "connect()");
        // Passing true shows the Play services error dialog when the services are missing,
        // outdated or disabled.
        if (isGooglePlayServicesAvailable(true)) {
            // An existing connection is reported as plain success, with no account name or server
            // code.
            if (mPlusClient.isConnected()) {
                if (DEBUG) Logger.v(TAG, "- plus client already connected");
                if (callback != null) {
                    callback.onGoogleConnected();
                }
                // Drops any callback left from an earlier connect so it cannot fire later.
                mCallback = null;
            } else {
                // Stored before either branch, because the picker result and the background task
                // both report through mCallback.
                mCallback = callback;
                if (TextUtils.isEmpty(mAccountName)) {
                    if (DEBUG) Logger.v(TAG, "- lunching the account picker");
                    // Restricts the picker to accounts of the Google type.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    mActivity.startActivityForResult(intent, GOOGLE_ACCOUNT_PICKER);
                } else {
                    if (DEBUG) Logger.v(TAG, "- accountName present, retrieveing the server code");
                    // A known account skips the picker and goes straight to requesting the server
                    // code.
                    new RetrieveOneTimeServerAccessCode().execute();
                }

            }
        } else {
            Logger.w(TAG, "- GooglePlayServices NOT available");
            // No callback is stored on this path, so only the callback passed in hears of the
            // error.
            if(callback != null){
                callback.onGoogleConnectError();
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; the three recoverable states can show the
     * platform dialog and return false, and any exception is logged and also yields false.
     */
    private boolean isGooglePlayServicesAvailable(final boolean displayResolutionDialog) {
        boolean available = false;
        try {
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
            switch (errorCode) {
                case ConnectionResult.SUCCESS:
                    available = true;
                    break;
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                    if (displayResolutionDialog) {
                        final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, mActivity, GOOGLE_PLAY_SERVICES_ERROR_DIALOG);
                        errorDialog.show();
                    }
                    break;
                default:
                    available = false;
                    break;
            }
        } catch (Throwable e) {
            Logger.e(TAG, "Unable to connect to Google Play services", e);
        }
        return available;
    }

    /**
     * Clears the stored display name and account first, so the next connect opens the picker
     * again; revoking runs only on a connected client, and only then is the listener handed over.
     */
    public void disconnectAndRevokeAccess(PlusClient.OnAccessRevokedListener listener) {
        if (DEBUG) Logger.v(TAG, "disconnectAndRevokeAccess()");
        mPrefs.setGoogleAccountDisplayName("");
        mAccountName = null;
        if (mPlusClient != null && mPlusClient.isConnected()) {
            mPlusClient.clearDefaultAccount();
            mPlusClient.revokeAccessAndDisconnect(listener);
        }
    }

    /**
     * Does the same clearing as disconnectAndRevokeAccess but keeps the granted access and only
     * disconnects the client.
     */
    public void disconnect() {
        if (DEBUG) Logger.v(TAG, "disconnect()");
        mPrefs.setGoogleAccountDisplayName("");
        mAccountName = null;
        if (mPlusClient != null && mPlusClient.isConnected()) {
            mPlusClient.clearDefaultAccount();
            mPlusClient.disconnect();
        }
    }

    public Person getCurrentPerson() {
        return mPlusClient.getCurrentPerson();
    }

    /*
     * Client shall pass all the activity lifecycle method down to this class.
     */

    public void onStart() {
        if (DEBUG) Logger.v(TAG, "onStart()");
        // Passes false so that lifecycle calls never show the error dialog.
        if(isGooglePlayServicesAvailable(false)){
            mPlusClient.connect();
        }
    }

    public void onStop() {
        if (DEBUG) Logger.v(TAG, "onStop()");
        if(isGooglePlayServicesAvailable(false)){
            mPlusClient.disconnect();
        }
    }

    /**
     * Use this method to reset when people are trying to add a new account
     */
    public void reset() {
        // Discards the client and all pending sign-in state, then builds a fresh client without an
        // account, so the next connect runs the picker.
        if (mPlusClient != null && mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
        mPlusClient = null;
        mAccountName = null;
        mOneTimeServerAccessCode = null;
        mCallback = null;
        buildPlusClient();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //Result of the resolution started in tryToResolveConnection
            case AUTH_GOOGLE_RESOLUTION:
                if (DEBUG) Logger.v(TAG, "onActivityResult() for AUTH_GOOGLE_RESOLUTION");
                // The flag is cleared first so that a failure in the next connection attempt can
                // start a resolution again.
                mResolutionInProgress = false;
                if (resultCode == Activity.RESULT_OK) {
                    //if one time server access code is null we have not yet retrieved
                    if (TextUtils.isEmpty(mOneTimeServerAccessCode)) {
                        new RetrieveOneTimeServerAccessCode().execute();
                    } else if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()){
                        mPlusClient.connect();
                    }
                }
                break;
            //Result of the consent screen started when GoogleAuthUtil.getToken needs user action
            case GOOGLE_CODE_PERMISSION:
                if (DEBUG) Logger.v(TAG, "onActivityResult() for GOOGLE_CODE_PERMISSION");
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d(TAG, "Resolved permissions, now retrieving");
                    new RetrieveOneTimeServerAccessCode().execute();
                } else {
                    // A declined consent screen ends the sign-in with an error.
                    if (mCallback != null) {
                        mCallback.onGoogleConnectError();
                        mCallback = null;
                    }
                }
                break;
            case GOOGLE_ACCOUNT_PICKER:
                if (DEBUG) Logger.v(TAG, "onActivityResult() for GOOGLE_ACCOUNT_PICKER");
                if (resultCode == Activity.RESULT_OK){
                    // A new account needs a new client, because the account name is applied only
                    // when the client is built.
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    buildPlusClient();
                    // Once an account is chosen, retrieve the one time server access code; when it arrives
                    // the plus client gets connected and the callback receives the code.
                    new RetrieveOneTimeServerAccessCode().execute();
                }else{
                    if (mCallback != null) {
                        mCallback.onGoogleConnectError();
                        mCallback = null;
                    }
                }
                break;
            // Any other request code, including the error dialog one, is treated as a failed
            // sign-in.
            default:
                if (mCallback != null) {
                    mCallback.onGoogleConnectError();
                    mCallback = null;
                }
                break;
        }
    }


    /**
     * Attempt to resolve a connection failure. This will usually involve starting
     * a UI flow that lets the user give the required Google+ permissions to this
     * app.
     * @param connectionResult The result describing the failure.
     */
    private void tryToResolveConnection(ConnectionResult connectionResult) {
        if (DEBUG) Logger.v(TAG, "tryToResolveConnection()");

        // Only a failure that carries a resolution starts a UI flow; the result returns through
        // AUTH_GOOGLE_RESOLUTION.
        if (connectionResult != null && connectionResult.hasResolution()) {
            // If we are already resolving an error, don't attempt to resolve
            // until that is finished.
            mResolutionInProgress = true;
            try {
                connectionResult.startResolutionForResult(mActivity, AUTH_GOOGLE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                Logger.e(TAG, "sendIntentException... trying to connect again");
                // Clearing the flag lets the retried connection start a new resolution if it fails
                // again.
                mResolutionInProgress = false;
                mPlusClient.connect();
            }
        }
    }


    /**
     * An AsyncTask to retrieve a one time server access code for the selected account.
     */
    private class RetrieveOneTimeServerAccessCode extends AsyncTask<Void, Void, String> {

        /**
         * Result telling onPostExecute that a consent screen was started and that the outcome is
         * not final yet.
         */
        private static final String USER_ACTION_NEEDED = "user_action_needed";

        @Override
        protected String doInBackground(Void... params) {

            if (DEBUG) Logger.v(TAG, "Retrieving one time server access code in AsyncTask");

            String code = null;

            final Bundle appActivities = new Bundle();

            // Combines the server client ID and the scopes joined by spaces into one scope string,
            // so getToken returns the server code that is later passed to
            // onServerAccessCodeRetrieved.
            String scopes = "oauth2:server:client_id:" + mOauthServerId + ":api_scope:" + TextUtils.join(" ", GOOGLE_SCOPES);

            // Without an account the task returns null, which onPostExecute reports as an error.
            if (!TextUtils.isEmpty(mAccountName)) {
                try {
                    // getToken blocks while it talks to Play services, which is why it runs in
                    // doInBackground and not on the main thread.
                    code = GoogleAuthUtil.getToken(mActivity, mAccountName, scopes, appActivities);
                } catch (IOException transientEx) {
                    // Network, auth and unexpected failures all leave code null, so onPostExecute
                    // reports an error.
                    Logger.e(TAG, "Error retrieveing one time server access token: " + transientEx.toString());
                } catch (UserRecoverableAuthException e) {
                    // The user has to consent first; the result comes back in onActivityResult
                    // with GOOGLE_CODE_PERMISSION and the code is requested again from there.
                    mActivity.startActivityForResult(e.getIntent(), GOOGLE_CODE_PERMISSION);
                    Logger.w(TAG, "Error retrieveing one time server access token.. probably user action with dialog needed: " + e.toString());
                    return USER_ACTION_NEEDED;
                } catch (GoogleAuthException authEx) {
                    Logger.e(TAG, "Error retrieveing one time server access token: " + authEx.toString());
                } catch (Exception e) {
                    Logger.e(TAG, "Unexpected error retrieveing one time server access token: " + e.toString());
                }
                if (!TextUtils.isEmpty(code)) {
                    if (DEBUG) Logger.v(TAG, "code retrieved");
                }
            }
            return code;
        }

        @Override
        protected void onPostExecute(String code) {
            super.onPostExecute(code);

            // The marker value is checked first so that it is never mistaken for a real code.
            if (USER_ACTION_NEEDED.equals(code)) {
                // waiting for the consent screen, handled in onActivityResult
            } else if (TextUtils.isEmpty(code) && mCallback != null) {
                // An empty result ends the sign-in with a single error report.
                mCallback.onGoogleConnectError();
                mCallback = null;
            } else if (!TextUtils.isEmpty(code)) {
                // A real code continues the sign-in by connecting the client.
                onServerAccessCodeRetrieved(code);
            }
        }
    }

    /**
     * Callback to be passed to connect. The callbacks will be just one.
     */
    public static interface GoogleConnectCallback {

        /**
         * Called for an existing connection or for a connection that carried no new server code.
         */
        public void onGoogleConnected();

        /**
         * Called once after a new server code was obtained and the client connected, with the
         * account name and that code.
         */
        public void onGoogleConnectedWithNewPermissions(final String accountName, final String serverAccessCode);

        /**
         * Called when Play services are unavailable, the picker or consent is cancelled, the
         * connection fails, or the task yields no code.
         */
        public void onGoogleConnectError();

    }
}
