package com.beldetro.android.caa.authentication.callbacks;

/**
 * Define for signing in or signing up using external social network such as Google, Facebook accounts.
 */
public interface SigninExternalNetworkCallback {

    /**
     * Records how the existing user with this email address first signed up, and is passed to
     * onSignupFailedWithEmailUnavailable. Adding a constant here means every implementation of
     * that callback has to handle the new value.
     */
    enum OriginalSignupAccountType {EMAIL, FACEBOOK, GOOGLE}

    /**
     * Callback when sign in successfully
     */
    void onSigninSuccess(boolean newly);

    /**
     * Callback when failed sign in.
     */
    void onSigninFailed();

    /**
     * Callback when Cloud call fails because the display name provided in the request is unacceptable.
     */
    void onSignupFailedWithUnacceptableDisplayName();

    /**
     * Callback when Cloud call fails because an invalid user exists with the email address.
     * @param originalSignupAccountType the parameter is the originalSignupAccountType of the invalid user.
     */
    void onSignupFailedWithEmailUnavailable(OriginalSignupAccountType originalSignupAccountType);

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onFailedWithNoInternetConnection();

    /**
     * Callback when failed to authenticate with social network. It can be Google, Facebook...
     */
    void onSocialAuthFailed();
}
