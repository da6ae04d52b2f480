/*
 * Keeps the signed-in user's status and publishes it on the event bus. start registers the manager
 * and, except on first launch, runs a background task that checks stored credentials, then tries
 * silent logins with Facebook and Twitter, and then derives a status. stop cancels that task,
 * stops the connector and goes back to INITIALIZING. Lost and restored connections switch between
 * online and offline states and save the status to return to. Login and logout both go through the
 * connector manager and end by recomputing the status, which posts an event only when it changes.
 */
package com.beldetro.android.caa.user;

import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.AsyncTask;
import misc.NetworkHandler;

@Singleton
public class CurrentUserManager {
    private final AppPreferences mAppPreferences;
    private final ConnectorManager mConnectorManager;
    private final Bus mBus;
    private final ZAccountManager mAccountManager;
    private final ServiceUrls mServiceUrls;
    /**
     * Starts at INITIALIZING and goes back there on stop; start sets it to NOT_CONNECTED on first
     * launch.
     */
    private UserStatus currentUserStatus = UserStatus.INITIALIZING;
    /**
     * Holds the status to restore when the connection returns. It is null until onLostConnection
     * saves one, and updateUserStatus clears it.
     */
    private UserStatus previousUserStatus;
    /**
     * Holds the running initialization so that stop can cancel it; onPostExecute sets it back to
     * null.
     */
    private InitializeTask initTask;

    /**
     * Interface needed to supply a callback on log-in.
     */
    public interface OnLoginCallback {
        public void onFinished();
    }

    public enum UserStatus {
        /**
         * CONNECTED_OFFLINE and OFFLINE are the offline forms of CONNECTED and NOT_CONNECTED;
         * INITIALIZING has no offline form.
         */
        INITIALIZING, NOT_CONNECTED, CONNECTED, CONNECTED_OFFLINE, OFFLINE
    }

    @Inject
    public CurrentUserManager(Bus bus, ConnectorManager connectorManager, AppPreferences appPreferences, ZAccountManager accountManager, ServiceUrls serviceUrls) {
        mBus = bus;
        mConnectorManager = connectorManager;
        mAppPreferences = appPreferences;
        mAccountManager = accountManager;
        mServiceUrls = serviceUrls;
    }

    public void start() {
        mBus.register(this);
        if (mAppPreferences.isFirstLaunch()) {
            currentUserStatus = UserStatus.NOT_CONNECTED;
        } else {
            currentUserStatus = UserStatus.INITIALIZING;
            initTask = new InitializeTask();
            initTask.execute();
        }
    }

    public void stop() {
        mBus.unregister(this);
        if (initTask != null) {
            initTask.cancel(true);
        }
        mConnectorManager.stop();
        currentUserStatus = UserStatus.INITIALIZING;
    }

    /**
     * Only CONNECTED and NOT_CONNECTED move to an offline state and save themselves in
     * previousUserStatus; any other status stays as it is. The current status is posted in every
     * case, including when it did not change.
     */
    public void onLostConnection() {
        if (currentUserStatus == UserStatus.CONNECTED) {
            previousUserStatus = currentUserStatus;
            currentUserStatus = UserStatus.CONNECTED_OFFLINE;
        }

        if (currentUserStatus == UserStatus.NOT_CONNECTED) {
            previousUserStatus = currentUserStatus;
            currentUserStatus = UserStatus.OFFLINE;
        }

        dispatchOnUserStatusChanged(currentUserStatus);
    }

    private void dispatchOnUserStatusChanged(UserStatus userStatus) {
        mBus.post(new UserStatusChangedEvent(userStatus));
    }

    /**
     * Otto calls this producer when a subscriber registers and hands it the status at that moment.
     */
    @Produce
    public UserStatusChangedEvent produceUserStatusChangedEvent() {
        return new UserStatusChangedEvent(currentUserStatus);
    }

    /**
     * Restores the saved status from an offline state. If nothing was saved, for example after
     * updateUserStatus went offline and cleared it, the status becomes null and is recomputed.
     * That recompute always posts, because null differs from every real status. Otherwise, the
     * status is posted as it stands.
     */
    public void onConnectionIsBack() {
        if (currentUserStatus == UserStatus.CONNECTED_OFFLINE || currentUserStatus == UserStatus.OFFLINE) {
            currentUserStatus = previousUserStatus;
        }
        if (currentUserStatus == null) {
            updateUserStatus();
        } else {
            dispatchOnUserStatusChanged(currentUserStatus);
        }
    }

    public void reset() {
        stop();
        start();
    }

    public UserStatus getUserStatus() {
        return currentUserStatus;
    }

    public boolean hasBeldetroAccount() {
        CurrentUser cu = mConnectorManager.getCurrentUser();
        // Prefers the connector's current user; when there is none, it falls back to the flag
        // stored in preferences.
        return cu != null ? cu.isBeldetroAccount() : mAppPreferences.hasBeldetroAccount();
    }

    public boolean isLoggedIn() {
        return (currentUserStatus == UserStatus.CONNECTED);
    }

    public boolean hasSavedCredentials() {
        // Both the connector URL and the access token must be non-empty.
        return !TextUtils.isEmpty(mServiceUrls.getConnectorUrl()) &&
                !TextUtils.isEmpty(AuthenticationFacade.getAccessToken());
    }

    public CurrentUser getCurrentUser() {
        return mConnectorManager.getCurrentUser();

    }

    /**
     * Derives the status from two facts: whether the connector has a current user and whether the
     * network is up. For example, a user who is present while the network is down gives
     * CONNECTED_OFFLINE. Clearing previousUserStatus first means a later onConnectionIsBack with
     * nothing newly saved falls through to a recompute.
     */
    private void updateUserStatus() {
        previousUserStatus = null;
        boolean online = NetworkHandler.isConnected();
        UserStatus newStatus;

        if (mConnectorManager.getCurrentUser() != null) {
            if (online) {
                newStatus = UserStatus.CONNECTED;
            } else {
                newStatus = UserStatus.CONNECTED_OFFLINE;
            }
        } else {
            if (online) {
                newStatus = UserStatus.NOT_CONNECTED;
            } else {
                newStatus = UserStatus.OFFLINE;
            }
        }

        // Posts only on a real change, so repeated calls that reach the same status post nothing.
        if (currentUserStatus != newStatus) {
            currentUserStatus = newStatus;
            dispatchOnUserStatusChanged(newStatus);
        }
    }

    public void onLogin(final String connectorUrl, final OnLoginCallback callback) {
        // The connector is started off the main thread; the status is then recomputed and the
        // callback run in onPostExecute.
        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_HI) {
            @Override
            protected Void doInBackground(Void... params) {
                mConnectorManager.start(connectorUrl);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                updateUserStatus();

                if (callback != null) {
                    callback.onFinished();
                }
            }
        }.execute();
    }

    public void onLogout() {
        mAppPreferences.setCurrentUser(null);
        // The account name is read from the connector's user before the connector is stopped and
        // its user reset; with no current user, null is passed to removeAccount.
        String accountName = null;
        CurrentUser currentUser = mConnectorManager.getCurrentUser();
        if (currentUser != null) {
            accountName = currentUser.getName();
        }
        mAccountManager.removeAccount(accountName);
        mConnectorManager.stop();
        mConnectorManager.resetCurrentUser();
        updateUserStatus();
    }

    public boolean isLoggedInToTwitter() {
        boolean ret = false;
        try {
            // When there is no current user, the dereference throws NullPointerException, and the
            // catch turns that into false.
            if (getCurrentUser().isConnectedToTwitter() && getCurrentUser().isConnectedToTwitterWithValidToken()) {
                ret = true;
            }
        } catch (NullPointerException e) {
            ret = false;
        }
        return ret;
    }


    public boolean isNetworkConnected() {
        // Shows the no-connection toast as a side effect for either offline status; INITIALIZING
        // counts as connected here.
        if (currentUserStatus == UserStatus.CONNECTED_OFFLINE || currentUserStatus == UserStatus.OFFLINE) {
            BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false when the id, the current user or that user's id is null; otherwise it compares
     * the ids with equals.
     */
    public boolean isMe(String userId) {
        boolean me = false;
        if (mConnectorManager != null && userId != null) {
            CurrentUser currentUser = mConnectorManager.getCurrentUser();
            if (currentUser != null) {
                String myId = currentUser.getId();
                if (myId != null) {
                    me = myId.equals(userId);
                }
            }
        }
        return me;
    }

    private class InitializeTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs the initialization on the high-priority network executor.
         */
        public InitializeTask() {
            super(NETWORK_EXECUTOR_HI);
        }

        /**
         * Tries the stored credentials first; only if they fail does it attempt a silent login
         * and, when that succeeds, check the credentials again.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
			/*
			 * If stored credentials are valid, we are logged in.
			 */
            return checkValidCredentials() ? true : (trySilentLogin() && checkValidCredentials());  // No need to call checkValidCredentials if trySilentLogin returns 'false'.
        }

        /**
         * Succeeds only when a URL and a token exist and starting the connector with them yields a
         * current user.
         */
        private boolean checkValidCredentials() {
            boolean result = false;
            String url = mServiceUrls.getConnectorUrl();
            String token = AuthenticationFacade.getAccessToken();
            if (url != null && token != null) {
                mConnectorManager.start(url);
                if (mConnectorManager.getCurrentUser() != null) {
                    result = true;
                }
            }
            return result;
        }

        private boolean trySilentLogin() {
            AuthenticationFacade authFacade = new AuthenticationFacade();
            // Twitter is tried only when the Facebook silent login fails.
            return authFacade.silentLoginSyncWith(ExternalNetwork.FACEBOOK) ||
                    authFacade.silentLoginSyncWith(ExternalNetwork.TWITTER);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updateUserStatus();
            initTask = null;
        }
    }

}
