/*
 * Links an already signed-in user to Facebook, Google or Twitter, and unlinks them again. Each
 * connect method checks for an internet connection and then runs that network's own authorization.
 * It then asks the shared ZGatewayController to connect, handing it two callbacks: a gateway
 * callback whose errors go through handleConnectError, and a user-update callback that is the only
 * place onConnectSuccess is reported. The disconnect methods hand the gateway an
 * ExternalNetworkLogoutTask that clears the network's local state and then calls onFinished. Every
 * call on the caller's ConnectCallback is null-guarded, so callers may pass null.
 */
package com.beldetro.android.caa.authentication;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.ConnectCallback;
import com.beldetro.android.caa.authentication.callbacks.OnLogoutCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.ConnectResponse;
import com.beldetro.android.caa.authentication.model.DisconnectResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterOAuth;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.Logger;

import misc.Utils;

class ConnectHelper {

    /**
     * Shared by every connect and disconnect flow; all server-side linking and unlinking goes
     * through it.
     */
    private ZGatewayController mZGatewayManager;
    private FacebookAccountController mFacebookAccountController;
    private GoogleAccountController mGoogleAccountController;
    /**
     * Built in the constructor rather than passed in, unlike the Facebook and Google controllers.
     */
    private TwitterOAuth mTwitter;

    ConnectHelper(Activity activity, AppGlobals appGlobals, ZGatewayController zGatewayManager,
                  GoogleAccountController googleAccountController,
                  FacebookAccountController facebookAccountController) {
        mFacebookAccountController = facebookAccountController;
        mTwitter = new TwitterOAuth();
        mGoogleAccountController = googleAccountController;
        mZGatewayManager = zGatewayManager;
    }

    /**
     * When offline, only onFailedWithNoInternetConnection is reported and no Facebook dialog is
     * opened; otherwise the result arrives later through the dialog listener.
     */
    void connectToFacebook(Activity activity, final ConnectCallback callback) {
        if (!Utils.isInternetConnectionAvailable()) {
            if (callback != null) {
                callback.onFailedWithNoInternetConnection();
            }
        } else {
            mFacebookAccountController.authorize(activity,
                    AuthenticationFacade.AuthenticationFacadeWithActivity.REQUEST_CODE_AUTH_FACEBOOK, new Facebook.DialogListener() {

                        // A Facebook error, a dialog error and a cancel are all reported the same
                        // way, as onSocialAuthFailed; the error objects themselves are neither
                        // logged nor passed on.
                        @Override
                        public void onFacebookError(FacebookError error) {
                            Logger.w("zsetup", "Facebook auth failed");
                            if (callback != null) {
                                callback.onSocialAuthFailed();
                            }
                        }

                        @Override
                        public void onError(DialogError error) {
                            Logger.w("zsetup", "Facebook auth failed");
                            if (callback != null) {
                                callback.onSocialAuthFailed();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Logger.w("zsetup", "Facebook auth failed");
                            if (callback != null) {
                                callback.onSocialAuthFailed();
                            }
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            // No token or bundle value is passed to the gateway here. Gateway
                            // errors reach handleConnectError, and a successful user refresh
                            // reports onConnectSuccess.
                            mZGatewayManager.connectToFacebook(
                                    createFacebookConnectCallback(callback),
                                    createUserCallback(callback));

                        }
                    });
        }
    }

    void connectToGoogle(Activity activity, final ConnectCallback callback) {
        if (!Utils.isInternetConnectionAvailable()) {
            if (callback != null) {
                callback.onFailedWithNoInternetConnection();
            }
        } else {
            // Of the three Google outcomes, only the one carrying new permissions leads to a
            // gateway call.
            GoogleAccountController.GoogleConnectCallback connectCallback = new GoogleAccountController.GoogleConnectCallback() {

                @Override
                public void onGoogleConnectedWithNewPermissions(String accountName,
                        String oneTimeServerAccessCode) {
                    // The one-time server access code from Google is the only credential sent to
                    // the gateway for this link.
                    mZGatewayManager.connectToGoogle(oneTimeServerAccessCode,
                            createGoogleConnectCallback(callback), createUserCallback(callback));
                }

                // Deliberately empty: in this case neither the gateway nor the caller's callback
                // is called.
                @Override
                public void onGoogleConnected() {
                }

                @Override
                public void onGoogleConnectError() {
                    if (callback != null) {
                        callback.onSocialAuthFailed();
                    }
                }
            };

            // Starts the Google flow; the outcome arrives asynchronously through connectCallback.
            mGoogleAccountController.connect(connectCallback);
        }
    }

    void connectToTwitter(Activity activity, final ConnectCallback callback) {
        if (!Utils.isInternetConnectionAvailable()) {
            if (callback != null) {
                callback.onFailedWithNoInternetConnection();
            }
        } else {
            mTwitter.authorize(activity, new TwitterOAuth.TwitterOAuthCallback() {

                // The token and secret are also captured by the gateway callback, which stores
                // them only if the gateway accepts the link.
                @Override
                public void onAuthorized(String token, String secret) {
                    mZGatewayManager.connectToTwitter(secret, token,
                            createTwitterConnectCallback(callback, token, secret),
                            createUserCallback(callback));
                }

                @Override
                public void onError() {
                    Logger.w("zsetup", "Twitter auth failed");
                    if (callback != null) {
                        callback.onSocialAuthFailed();
                    }
                }

                // A dismissal counts as a failure only when no login was attempted; if one was
                // attempted, nothing is reported here.
                @Override
                public void onDismiss(boolean didAttemptLogin) {
                    if (callback != null && !didAttemptLogin) {
                        callback.onSocialAuthFailed();
                    }
                }
            });
        }
    }

    /**
     * The gateway receives both the result callback and the logout task; the task runs only if the
     * gateway invokes it.
     */
    void disconnectFromFacebook(final ZGatewayCallback<DisconnectResponse> zGatewayCallback) {
        mZGatewayManager.disconnectFromFacebook(zGatewayCallback,
                new ExternalNetworkLogoutTask() {
                    @Override
                    public void disconnect(final OnLogoutCallback callback) {
                        mFacebookAccountController
                                .logoutFacebook(new FacebookAccountController.OnLogoutCallback() {

                                    // Success and error both end in onFinished, so a failed
                                    // Facebook logout still lets the disconnect sequence complete.
                                    @Override
                                    public void onSuccess() {
                                        if (callback != null) {
                                            callback.onFinished();
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        if (callback != null) {
                                            callback.onFinished();
                                        }
                                    }
                                });
                    }
                });
    }

    void disconnectFromTwitter(final ZGatewayCallback<DisconnectResponse> zGatewayCallback) {
        mZGatewayManager.disconnectFromTwitter(zGatewayCallback,
                new ExternalNetworkLogoutTask() {

                    @Override
                    public void disconnect(OnLogoutCallback callback) {
                        // Removes the token and secret saved by createTwitterConnectCallback when
                        // the link succeeded.
                        BeldetroApplication.get(AppPreferences.class)
                                .clearTwitterTokenAndSecret();
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
    }

    void disconnectFromGoogle(final ZGatewayCallback<DisconnectResponse> zGatewayCallback) {
        mZGatewayManager.disconnectFromGoogle(zGatewayCallback,
                new ExternalNetworkLogoutTask() {
                    @Override
                    public void disconnect(OnLogoutCallback callback) {
                        // Runs synchronously, so onFinished follows straight after, with no wait
                        // for a result.
                        mGoogleAccountController.disconnect();
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
    }

    /**
     * Converts the gateway's user-refresh outcome into ConnectCallback calls: success becomes
     * onConnectSuccess, no internet becomes onFailedWithNoInternetConnection and any other error
     * becomes onConnectFailed.
     */
    private ConnectorManager.UpdateCurrentUserCallback createUserCallback(final ConnectCallback callback) {
        return new ConnectorManager.UpdateCurrentUserCallback() {

            @Override
            public void onUpdateSuccess(CurrentUser currentUser) {
                if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onUpdateNoInternetError() {
                if (callback != null) {
                    callback.onFailedWithNoInternetConnection();
                }
            }

            @Override
            public void onUpdateError() {
                if (callback != null) {
                    callback.onConnectFailed();
                }
            }
        };
    }

    // Z-GATEWAY CALLBACKS

    private ZGatewayCallback<ConnectResponse> createTwitterConnectCallback(
            final ConnectCallback callback, final String token, final String secret) {
        // Saves the Twitter credentials to AppPreferences only after the gateway accepts the link;
        // onResponse does not report success itself, since that comes from the user-update
        // callback.
        return new ZGatewayCallback<ConnectResponse>() {

            @Override
            public void onResponse(ConnectResponse response) {
                BeldetroApplication.get(AppPreferences.class)
                        .setTwitterTokenAndSecret(token, secret);
            }

            @Override
            public void onError(ZGatewayError error) {
                handleConnectError(callback, error);
            }
        };
    }

    private ZGatewayCallback<ConnectResponse> createGoogleConnectCallback(
            final ConnectCallback callback) {
        return new ZGatewayCallback<ConnectResponse>() {

            // Empty on purpose: success for the Google link is reported by createUserCallback once
            // the user refresh finishes.
            @Override
            public void onResponse(ConnectResponse response) {
            }

            @Override
            public void onError(ZGatewayError error) {
                handleConnectError(callback, error);
            }
        };
    }

    private ZGatewayCallback<ConnectResponse> createFacebookConnectCallback(
            final ConnectCallback callback) {
        return new ZGatewayCallback<ConnectResponse>() {

            // Empty on purpose: success for the Facebook link is reported by createUserCallback
            // once the user refresh finishes.
            @Override
            public void onResponse(ConnectResponse response) {
            }

            @Override
            public void onError(ZGatewayError error) {
                handleConnectError(callback, error);
            }
        };
    }

    /**
     * Shared by all three connect flows to map a gateway error to a single ConnectCallback method.
     */
    private void handleConnectError(ConnectCallback callback,
            ZGatewayError error) {
        
        // error is dereferenced with no null check, so it must be non-null.
        switch (error.getProblemType()) {
        
        // GONE means the network account is already linked to a different account, which is
        // reported separately from a generic failure.
        case ConnectResponse.Error.GONE:
            if (callback != null) {
                callback.onConnectFailedWithConnectedToAnotherAccount();
            }
            break;
            
        case ZGatewayError.NO_INTERNET_CONNECTION:
            if (callback != null) {
                callback.onFailedWithNoInternetConnection();
            }
            break;
        
        // Any other problem type, including unknown ones, becomes onConnectFailed.
        default:
            if (callback != null) {
                callback.onConnectFailed();
            }
            break;
        }
    }
}
