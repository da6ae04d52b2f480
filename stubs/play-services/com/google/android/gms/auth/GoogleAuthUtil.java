package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for Google Play Services (not served): Google tokens come from the device's Google
 * accounts (type com.google) through Android's AccountManager. An account the device doesn't hold
 * is refused; an account that holds no token for the scope yet needs the user's consent first
 * (UserRecoverableAuthException, with the consent screen's intent). Nobody gets a token unless an
 * account with a token for that scope is on the device.
 */
public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** The consent screen's action; its extras name the account and the scope. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    public static final String KEY_SCOPE = "scope";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        String token;
        try {
            token = accountManager.blockingGetAuthToken(account, scope, false);
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException("Canceled");
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        if (token == null) {
            Intent consent = new Intent(ACTION_CONSENT);
            consent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
            consent.putExtra(KEY_SCOPE, scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
