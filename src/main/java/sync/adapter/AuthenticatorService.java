/*
 * The framework binds this service to reach the authenticator, and onBind hands out the binder of
 * the one Authenticator built in onCreate. All seven callbacks return null without doing anything,
 * so system requests to edit properties, add accounts, check credentials or fetch tokens get no
 * result.
 */
package sync.adapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Declares the app's account type (android.accounts.AccountAuthenticator), which the sync adapter's accounts need.
 * Accounts are only added by the app itself (ZAccountManager) and have no credentials, so the authenticator does
 * nothing.
 */
public class AuthenticatorService extends Service {

    /**
     * Set in onCreate, which the framework runs before any onBind, so onBind always finds it.
     */
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds gets the binder of this same authenticator instance.
        return mAuthenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            // With no bundle and no intent returned, the system has nothing to show to add an
            // account from settings.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            // Accounts of this type have no credentials, so there is never a token to return.
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
