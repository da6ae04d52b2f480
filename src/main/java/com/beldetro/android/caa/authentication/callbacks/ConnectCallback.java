package com.beldetro.android.caa.authentication.callbacks;

/**
 * Define which features for connect to other party via social account.
 */
public interface ConnectCallback {

    /**
     * Callback when connect successfully
     */
    void onConnectSuccess();

    /**
     * Callback when connect failed.
     */
    void onConnectFailed();

    /**
     * Callback when couldn't connect with the other party because the selected social account has already associated with another user in Beldetro.
     */
    void onConnectFailedWithConnectedToAnotherAccount();

    /**
     * Callback when failed because no (Internet) connectivity or timeout.
     */
    void onFailedWithNoInternetConnection();

    /**
     * Callback when failed to authenticate with the social network.
     */
    void onSocialAuthFailed();

}
