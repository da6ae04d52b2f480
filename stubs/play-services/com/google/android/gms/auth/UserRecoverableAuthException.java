package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play Services (not served): a token request that needs the user first (to
 * grant the app access); the intent shows that screen, whose result tells whether to ask again.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private static final long serialVersionUID = 1L;

    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
