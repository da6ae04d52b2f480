/*
 * Runs the Twitter OAuth flow, logs the result into the backend through the gateway, and keeps the
 * Twitter token, secret, full name and username for later reads. loginWithTwitter authorizes,
 * stores the new token and secret, then hands the gateway two callbacks, and both paths end in a
 * single SigninTwitterCallback event. refreshTwitterData later fetches the profile with the stored
 * credentials and overwrites the names. The credentials start out as the values saved in
 * AppPreferences and are written back there when the backend has no account for them.
 */
package com.beldetro.android.caa.authentication;

import android.app.Activity;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.SigninTwitterCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterOAuth;
import com.beldetro.android.caa.externalnetworks.twitter.entities.VerifyCredentialsResponse;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.comms.JsonRequest;

import misc.Utils;

class TwitterSigninHelper {
    private TwitterOAuth mTwitter;
    private ZGatewayController mZGatewayController;
    private String mTwitterToken;
    private String mTwitterSecret;
    private String mTwitterFullName;
    private String mTwitterUsername;

    /**
     * Restores any saved token and secret so a profile fetch can run without a new authorization;
     * the names start null.
     */
    TwitterSigninHelper(AppPreferences appPreferences, ZGatewayController zGatewayController) {
        mZGatewayController = zGatewayController;
        mTwitter = new TwitterOAuth();
        mTwitterToken = appPreferences.getTwitterToken();
        mTwitterSecret = appPreferences.getTwitterSecret();
    }

    String getTwitterUsername() {
        return mTwitterUsername;
    }
    String getTwitterFullName() { return mTwitterFullName; }

    void loginWithTwitter(final Activity activity, final SigninTwitterCallback callback) {

        // Checked before OAuth starts, so an offline attempt fails at once without opening the
        // authorization flow.
        if (!Utils.isInternetConnectionAvailable()) {
            callback.onFailedWithNoInternetConnection();
            return;
        }

        // Cancels any authorization already in progress before a new one starts on the same
        // TwitterOAuth instance.
        mTwitter.cancel();

        mTwitter.authorize(activity, new TwitterOAuth.TwitterOAuthCallback() {
            @Override
            public void onError() {
                callback.onSocialAuthFailed();
            }

            @Override
            public void onDismiss(boolean hasBeenStarted) {
                // A dismissal after the flow has started reports nothing from this callback.
                if (!hasBeenStarted) {
                    callback.onSocialAuthFailed();
                }
            }

            @Override
            public void onAuthorized(String token, String tokenSecret) {
                // The names are empty strings until refreshTwitterData fills them.
                setTwitterAuthDetails(token, tokenSecret, "", "");
                // The login callback's onResponse does nothing, so a successful login reaches the
                // caller only through the current-user callback.
                mZGatewayController.loginWithTwitter(token, tokenSecret, createLoginCallback(callback), createCurrentUserCallback(callback));
            }
        });
    }

    /**
     * Overwrites all four fields, so passing empty names clears any names held before.
     */
    void setTwitterAuthDetails(String token, String secret, String fullName, String username) {
        mTwitterToken = token;
        mTwitterSecret = secret;
        mTwitterUsername = username;
        mTwitterFullName = fullName;
    }

    void setTwitterAuthDetails(String fullName, String username) {
        mTwitterUsername = username;
        mTwitterFullName = fullName;
    }

    /**
     * Clears the credentials as well, including those loaded from AppPreferences in the
     * constructor; the saved preferences are not changed.
     */
    void reset() {
        mTwitterFullName = null;
        mTwitterSecret = null;
        mTwitterToken = null;
        mTwitterUsername = null;
    }

    void refreshTwitterData(final RefreshTwitterDataCallback callback) {
        getTwitterData(new RefreshTwitterDataCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    interface RefreshTwitterDataCallback {
        void onSuccess();
        void onError();
    }

    private ZGatewayCallback<LoginResponse> createLoginCallback(final SigninTwitterCallback socialNetworkCallback) {
        return new ZGatewayCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
            }

            @Override
            public void onError(ZGatewayError error) {
                // NOT_FOUND writes the token and secret to preferences before reporting, so they
                // outlast a later reset of this helper. No-internet and every other problem type
                // each map to their own caller event.
                switch (error.getProblemType()) {
                    case LoginResponse.Error.NOT_FOUND: // no beldetro account for this Twitter login
                        BeldetroApplication.get(AppPreferences.class).setTwitterTokenAndSecret(mTwitterToken, mTwitterSecret);
                        socialNetworkCallback.onLoginFailedWithNoBeldetroAccount();
                        break;
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        socialNetworkCallback.onFailedWithNoInternetConnection();
                        break;
                    default:
                        socialNetworkCallback.onLoginFailed();
                        break;
                }
            }
        };
    }

    private ConnectorManager.UpdateCurrentUserCallback createCurrentUserCallback(final SigninTwitterCallback socialNetworkCallback) {
        return new ConnectorManager.UpdateCurrentUserCallback() {
            @Override
            public void onUpdateSuccess(CurrentUser currentUser) {
                // A null user counts as a failed login. Otherwise isBeldetroAccount is passed on as
                // the userExists flag.
                if (currentUser != null) {
                    socialNetworkCallback.onLoginSuccess(currentUser.isBeldetroAccount());
                } else {
                    socialNetworkCallback.onLoginFailed();
                }
            }

            @Override
            public void onUpdateNoInternetError() {
                socialNetworkCallback.onFailedWithNoInternetConnection();
            }

            @Override
            public void onUpdateError() {
                socialNetworkCallback.onLoginFailed();
            }
        };
    }

    private void getTwitterData(final RefreshTwitterDataCallback callback) {
        mTwitter.getTwitterData(mTwitterToken, mTwitterSecret, new JsonRequest.RequestCompleteCallback<VerifyCredentialsResponse>() {
            @Override
            public void onSuccess(int statusCode, VerifyCredentialsResponse responseObject) {
                // Keeps the current token and secret and replaces only the names: the response
                // name becomes the full name and the screen name becomes the username.
                setTwitterAuthDetails(mTwitterToken, mTwitterSecret, responseObject.getName(), responseObject.getScreenName());
                callback.onSuccess();
            }

            @Override
            public void onNoInternetConnectionError() {
                // No-internet and HTTP errors both end in onError, so callers cannot tell them
                // apart.
                callback.onError();
            }

            @Override
            public void onError(int statusCode, String responseBody) {
                callback.onError();
            }
        });
    }

}
