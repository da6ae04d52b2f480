package com.google.android.gms.auth;

/**
 * Stand-in for Google Play Services (not served): a token request Google refused for good (an
 * unknown account, a bad scope).
 */
public class GoogleAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public GoogleAuthException(String message) {
        super(message);
    }
}
