package com.beldetro.android.caa.authentication.callbacks;

/**
 * Define sign in with Twitter callbacks.
 */
public interface SigninTwitterCallback {

    /**
     * Callback when sign in with Twitter account successfully.
     * @param newUser whether the user is new to Beldetro
     */
    void onLoginSuccess(boolean newUser);

    /**
     * Callback when log in failed because there is no Beldetro account.
     */
    void onLoginFailedWithNoBeldetroAccount();

    /**
     * Callback when sign in failed.
     */
    void onLoginFailed();

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onFailedWithNoInternetConnection();

    /**
     * Callback when failed to authenticate with Twitter.
     */
    void onSocialAuthFailed();

}
