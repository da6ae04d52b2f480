/*
 * Unlike the real Play Services client, which depends on the Google Play services app and Google's
 * servers, this one never checks for that app or the network. Its connect() can fail only with
 * SIGN_IN_REQUIRED, and everything it reports comes from the device's AccountManager.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play Services (not served): the Google+ client. It connects for a Google
 * account (type com.google) that is on the device: the builder's account name, or else the
 * default account that the last explicit connection set. Without one the connection fails with
 * SIGN_IN_REQUIRED, resolvable through the account chooser. Outcomes reach the callbacks on the
 * main thread, as with Play Services. The profile (getCurrentPerson) is the account's: its
 * AccountManager user data "displayName" and "birthday" (yyyy-MM-dd).
 */
public class PlusClient implements GooglePlayServicesClient {

    private static final String PREFS = "com.google.android.gms.plus.stand-in";
    private static final String DEFAULT_ACCOUNT = "default_account";

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final String mAccountName;
    private final String[] mScopes;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Account mConnectedAccount;
    private boolean mConnecting;

    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    public static class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mConnectionCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private String mAccountName;
        private String[] mScopes = new String[0];

        public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
            mContext = context;
            mConnectionCallbacks = connectionCallbacks;
            mFailedListener = connectionFailedListener;
        }

        public Builder setScopes(String... scopes) {
            mScopes = scopes;
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public PlusClient build() {
            return new PlusClient(this);
        }
    }

    private PlusClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListener = builder.mFailedListener;
        mAccountName = builder.mAccountName;
        mScopes = builder.mScopes;
    }

    @Override
    public void connect() {
        if (isConnected() || mConnecting) {
            return;
        }
        mConnecting = true;
        String accountName = !TextUtils.isEmpty(mAccountName) ? mAccountName : prefs().getString(DEFAULT_ACCOUNT, null);
        final Account account = findGoogleAccount(accountName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (account != null) {
                    mConnectedAccount = account;
                    prefs().edit().putString(DEFAULT_ACCOUNT, account.name).apply();
                    mConnectionCallbacks.onConnected(null);
                } else {
                    // The resolution here is the platform account chooser. Choosing an account in
                    // it stores nothing in this class, so a later connect() still goes by the
                    // builder's account name or the saved default. The real resolution completes
                    // the sign-in instead.
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooserIntent()));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        mConnecting = false;
        if (mConnectedAccount != null) {
            mConnectedAccount = null;
            mConnectionCallbacks.onDisconnected();
        }
    }

    @Override
    public boolean isConnected() {
        return mConnectedAccount != null;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    public String getAccountName() {
        if (mConnectedAccount == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return mConnectedAccount.name;
    }

    public void clearDefaultAccount() {
        prefs().edit().remove(DEFAULT_ACCOUNT).apply();
    }

    /** Forgets the account's grants (its tokens for this client's scopes) and disconnects. */
    public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
        if (mConnectedAccount == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        AccountManager accountManager = AccountManager.get(mContext);
        // Only the tokens this device has cached for these scopes, as found by peekAuthToken, are
        // invalidated, and only locally. The real call revokes the app's access on Google's
        // servers.
        for (String scope : mScopes) {
            String token = accountManager.peekAuthToken(mConnectedAccount, scope);
            if (token != null) {
                accountManager.invalidateAuthToken(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, token);
            }
        }
        clearDefaultAccount();
        disconnect();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The listener always gets SUCCESS here, even when no token was found for any
                    // scope. The real client can report a failure.
                    listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
                }
            }
        });
    }

    /** The signed-in account's profile, or null when not connected. */
    public Person getCurrentPerson() {
        if (mConnectedAccount == null) {
            return null;
        }
        AccountManager accountManager = AccountManager.get(mContext);
        // The real client fetches the profile from Google+. Here it is read from the account's
        // user data, so an account without a "displayName" or "birthday" entry gives false from
        // hasDisplayName() or hasBirthday().
        return new AccountPerson(mConnectedAccount.name, accountManager.getUserData(mConnectedAccount, "displayName"),
                accountManager.getUserData(mConnectedAccount, "birthday"));
    }

    private Account findGoogleAccount(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        for (Account account : AccountManager.get(mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    private PendingIntent chooserIntent() {
        return PendingIntent.getActivity(mContext, 0,
                AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                        false, null, null, null, null),
                PendingIntent.FLAG_IMMUTABLE);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class AccountPerson implements Person {
        private final String mId;
        private final String mDisplayName;
        private final String mBirthday;

        AccountPerson(String id, String displayName, String birthday) {
            mId = id;
            mDisplayName = displayName;
            mBirthday = birthday;
        }

        @Override
        public boolean hasDisplayName() {
            return mDisplayName != null;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public boolean hasBirthday() {
            return mBirthday != null;
        }

        @Override
        public String getBirthday() {
            return mBirthday;
        }

        @Override
        public boolean hasId() {
            return mId != null;
        }

        @Override
        public String getId() {
            return mId;
        }
    }
}
