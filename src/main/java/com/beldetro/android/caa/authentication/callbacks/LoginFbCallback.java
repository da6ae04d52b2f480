package com.beldetro.android.caa.authentication.callbacks;

import com.beldetro.android.caa.authentication.model.ZGatewayError;

/**
 * Define facebook login callbacks.
 */
public interface LoginFbCallback {

    /**
     * Callback when log in using facebook successfully.
     * @param beldetroNewUser whether the user is new to Beldetro
     */
    void onLoginSuccess(boolean beldetroNewUser);

    /**
     * Callback when log in using facebook failed.
     *
     * @param error return error
     */
    void onLoginFailed(ZGatewayError error);

    /**
     * Callback when update user fails, must log in to Beldetro account.
     */
    void onUpdateCurrentUserFailed();

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onFailedWithNoInternetConnection();

    /**
     * Callback when failed to authenticate with Facebook.
     */
    void onSocialAuthFailed();

}
