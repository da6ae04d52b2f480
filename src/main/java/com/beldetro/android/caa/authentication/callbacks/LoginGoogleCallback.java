package com.beldetro.android.caa.authentication.callbacks;

import com.beldetro.android.caa.authentication.model.ZGatewayError;

/**
 * Interface define login google callbacks.
 */
public interface LoginGoogleCallback {

    /**
     * Call back function when login with google successfully.
     */
    void onLoginSuccess(boolean isNewUser);

    /**
     * Callback when log in failed.
     * @param error the error code catch on log in and error title
     */
    void onLoginFailed(ZGatewayError error);

    /**
     * Callback when refresh user fail, must log in to Beldetro account.
     */
    void onUpdateCurrentUserFailed();

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onFailedWithNoInternetConnection();

    /**
     * Callback when failed to authenticate with Google+.
     */
    void onSocialAuthFailed();
}
