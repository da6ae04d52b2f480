/*
 * Gives screens one entry point for account work: availability checks, login by email or username,
 * signup, logout, account deletion, profile updates, password reset and silent sign-in. Most calls
 * are forwarded to a ZGatewayController, or to an UpdateHelper that wraps it; both constructors
 * build these two from the eight collaborators, so the collaborators must be set first. The nested
 * AuthenticationFacadeWithActivity adds the flows that need an Activity. It routes Facebook,
 * Twitter and Google connect, disconnect and sign-in through ConnectHelper and SigninController,
 * and hands activity results to the matching account controller. Static methods read, clear and
 * write the access token in shared preferences.
 */
package com.beldetro.android.caa.authentication;

import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.ConnectCallback;
import com.beldetro.android.caa.authentication.callbacks.LoginFbCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninExternalNetworkCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninTwitterCallback;
import com.beldetro.android.caa.authentication.callbacks.UpdateCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;
import com.beldetro.android.caa.authentication.model.AvailableRequest;
import com.beldetro.android.caa.authentication.model.AvailableResponse;
import com.beldetro.android.caa.authentication.model.DeleteResponse;
import com.beldetro.android.caa.authentication.model.DisconnectResponse;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.LogoutResponse;
import com.beldetro.android.caa.authentication.model.ResetResponse;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Calendar;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * An instance gets its collaborators either from application injection in the no-argument
 * constructor or as arguments to the second constructor. Its own methods use only
 * mFacebookAccountController and the two controllers built from the collaborators.
 */
public class AuthenticationFacade {

    /* Allows the use of the generated _InjectAdapter class */
    @Inject
    protected FacebookAccountController mFacebookAccountController;
    @Inject
    protected VolleyRequestQueue mVolleyRequestQueue;
    @Inject
    protected CurrentUserManager mCurrentUserManager;
    @Inject
    protected ConnectorManager mConnectorManager;
    @Inject
    protected EasyTracker mEasyTracker;
    @Inject
    protected AppPreferences mAppPreferences;
    @Inject
    protected Bus mBus;
    @Inject
    protected ServiceUrls mServiceUrls;

    /**
     * Nearly every public method forwards to this controller. mUpdateHelper wraps it for profile
     * updates. Subclass constructors read both fields, so they must be set before a subclass body
     * runs.
     */
    protected ZGatewayController mZGatewayController;
    protected UpdateHelper mUpdateHelper;

    public static class AuthenticationFacadeWithActivity extends AuthenticationFacade {

        /**
         * onActivityResult matches these codes to pick the account controller that receives a
         * result. They must not clash with other request codes the hosting Activity handles, or a
         * result would reach the wrong controller.
         */
        public static final int REQUEST_CODE_AUTH_FACEBOOK = 9000;
        public static final int REQUEST_CODE_AUTH_GOOGLE_RESOLUTION = 9001;
        public static final int REQUEST_CODE_AUTH_GOOGLE_CODE_PERMISSION = 9002;
        public static final int REQUEST_CODE_PLAY_SERVICES = 9003;
        public static final int REQUEST_CODE_GOOGLE_ACCOUNT_PICKER = 9004;

        private Activity mActivity;
        private ConnectHelper mConnectHelper;
        private GoogleAccountController mGoogleAccountController;
        private SigninController mSigninController;

        public AuthenticationFacadeWithActivity(Activity activity, VolleyRequestQueue volleyRequestQueue,
                                                CurrentUserManager currentUserManager, EasyTracker easyTracker,
                                                AppPreferences appPreferences, AppGlobals appGlobals, Bus bus) {

            // Java runs the implicit super() first, so the no-argument AuthenticationFacade
            // constructor has already injected the fields and built mZGatewayController and
            // mUpdateHelper. The helpers below read those fields and would get nulls if that order
            // changed.
            mActivity = activity;
            // One GoogleAccountController is handed to both ConnectHelper and SigninController.
            // Results forwarded by onActivityResult therefore reach the same instance the helpers
            // use.
            mGoogleAccountController = new GoogleAccountController(activity, appPreferences, appGlobals);
            mConnectHelper = new ConnectHelper(activity, BeldetroApplication.get(AppGlobals.class), mZGatewayController,
                    mGoogleAccountController, mFacebookAccountController);
            mSigninController = new SigninController(mZGatewayController, mUpdateHelper, mFacebookAccountController,
                     mGoogleAccountController, appPreferences);
        }

        public void connectTo(ExternalNetwork externalNetwork, ConnectCallback callback) {
            // Only Facebook, Twitter and Google are routed. Any other network throws
            // UnsupportedOperationException, and a null value throws NullPointerException from the
            // enum switch.
            switch (externalNetwork) {
                case FACEBOOK:
                    mConnectHelper.connectToFacebook(mActivity, callback);
                    break;
                case TWITTER:
                    mConnectHelper.connectToTwitter(mActivity, callback);
                    break;
                case GOOGLE:
                    mConnectHelper.connectToGoogle(mActivity, callback);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public void disconnectFrom(ExternalNetwork externalNetwork, ZGatewayCallback<DisconnectResponse> callback) {
            // Needs no Activity, unlike connectTo, but covers the same three networks and rejects
            // others the same way.
            switch (externalNetwork) {
                case FACEBOOK:
                    mConnectHelper.disconnectFromFacebook(callback);
                    break;
                case TWITTER:
                    mConnectHelper.disconnectFromTwitter(callback);
                    break;
                case GOOGLE:
                    mConnectHelper.disconnectFromGoogle(callback);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Facebook results go to mFacebookAccountController and the three Google codes go to
            // mGoogleAccountController. Any other code, including REQUEST_CODE_PLAY_SERVICES,
            // matches no case and is ignored, so the host may pass every result here.
            switch (requestCode) {
                case REQUEST_CODE_AUTH_FACEBOOK:
                    mFacebookAccountController.authorizeCallback(requestCode, resultCode, data);
                    break;
                case REQUEST_CODE_AUTH_GOOGLE_CODE_PERMISSION:
                case REQUEST_CODE_AUTH_GOOGLE_RESOLUTION:
                case REQUEST_CODE_GOOGLE_ACCOUNT_PICKER:
                    mGoogleAccountController.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        /**
         * @param externalNetwork       external network to sign in with, i.e. Facebook or Google
         * @param authSetupState        state of Auth Login Flow
         * @param callback              {@link SigninExternalNetworkCallback} for the sign in result
         */
        public void signinWith(ExternalNetwork externalNetwork, AuthenticationSetupState authSetupState,
                SigninExternalNetworkCallback callback) {
            // Twitter has no case here and throws UnsupportedOperationException; Twitter sign-in
            // goes through loginWithTwitter instead.
            switch (externalNetwork) {
                case FACEBOOK:
                    mSigninController.signinWithFacebook(mActivity, authSetupState, callback);
                    break;
                case GOOGLE:
                    mSigninController.signinWithGoogle(mActivity, authSetupState, callback);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public void updateTwitterWithFacebook(AuthenticationSetupState authSetupState, SigninExternalNetworkCallback callback) {
            mSigninController.updateTwitterWithFacebook(mActivity, authSetupState, callback);
        }

        public void loginWithTwitter(AuthenticationSetupState authSetupState, SigninTwitterCallback callback) {
            mSigninController.loginWithTwitter(mActivity, authSetupState, callback);
        }

        public void setTwitterAuthDetailsFromCurrentUser(AuthenticationSetupState authSetupState, CurrentUser currentUser) {
            mSigninController.setTwitterAuthDetailsFromCurrentUser(authSetupState, currentUser);
        }

        public void loginWithFacebookLocally(LoginFbCallback callback) {
            mSigninController.loginWithFacebookLocally(mActivity, callback);
        }

        public void loginWithTwitterLocally(SigninTwitterCallback callback) {
            mSigninController.loginWithTwitterLocally(mActivity, callback);
        }

        public void updateFacebookAccountToFullUser(SigninExternalNetworkCallback callback,
                                                    UpdateRequest updateRequest) {
            // A new FacebookSigninHelper is built on each call around the shared update helper,
            // gateway and Facebook controller, so no helper instance lasts between calls.
            new FacebookSigninHelper(mUpdateHelper, mZGatewayController, mFacebookAccountController)
                    .updateFacebookAccountToFullUser(callback, updateRequest);
        }
    }

    public static String getAccessToken() {
        // Null is the default given to getString, so callers get null when nothing is stored under
        // ACCESS_TOKEN.
        return BeldetroApplication.get(SharedPreferencesWrapper.class)
                .getString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, null);
    }

    public static void clearAccessToken() {
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .clearKey(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN);
    }

    static void setAccessToken(String accessToken) {
        // Package-private, so only classes in this package store tokens. The value is saved even
        // when it is null or empty; an empty string, for example, is stored without starting a
        // sticker download.
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, accessToken);
        // A non-empty token means the user is logged in, so stickers can be fetched
        if (accessToken != null && !accessToken.isEmpty()) {
            BeldetroApplication.getInstance().downloadStickers();
        }
    }

    public AuthenticationFacade() {
        // Injection must come first, because the next line hands the injected fields to
        // ZGatewayController, which would otherwise receive nulls.
        BeldetroApplication.inject(this);
        this.mZGatewayController = new ZGatewayController(mFacebookAccountController, mVolleyRequestQueue,
                mCurrentUserManager, mConnectorManager, mEasyTracker, mAppPreferences, mBus, mServiceUrls);
        this.mUpdateHelper = new UpdateHelper(mZGatewayController, mConnectorManager);
    }

    public AuthenticationFacade(FacebookAccountController facebookAccountController,
                                VolleyRequestQueue volleyRequestQueue, CurrentUserManager currentUserManager,
                                ConnectorManager connectorManager, EasyTracker easyTracker,
                                AppPreferences appPreferences, Bus bus, ServiceUrls serviceUrls) {
        this.mFacebookAccountController = facebookAccountController;
        // Skips injection: the collaborators go straight into ZGatewayController and UpdateHelper.
        // Apart from mFacebookAccountController the injected fields stay null, which the methods
        // below tolerate because they use only that field and the two controllers.
        mZGatewayController = new ZGatewayController(mFacebookAccountController, volleyRequestQueue, currentUserManager,
                connectorManager, easyTracker, appPreferences, bus, serviceUrls);

        mUpdateHelper = new UpdateHelper(mZGatewayController, connectorManager);
    }

    public void isEmailOrUsernameAvailable(String usernameOrEmail, ZGatewayCallback<AvailableResponse> callback) {
        // The same request is used whether the text is a username or an email; the gateway
        // receives it wrapped in an AvailableRequest.
        mZGatewayController.available(new AvailableRequest(usernameOrEmail), callback);
    }

    public void loginWithEmailOrUsername(String usernameOrEmail, String password, ZGatewayCallback<LoginResponse> callback) {
        if (isEmail(usernameOrEmail)) {
            mZGatewayController.loginWithEmail(usernameOrEmail, password, callback);
        }
        else {
            mZGatewayController.loginWithUsername(usernameOrEmail, password, callback);
        }
    }

    public void logout(ZGatewayCallback<LogoutResponse> callback) {
        mZGatewayController.logout(callback);
    }

    public void logoutLocally() {
        // Takes no callback, unlike logout; any local state it clears is decided by
        // ZGatewayController.
        mZGatewayController.logoutLocally();
    }

    public void deleteAccount(ZGatewayCallback<DeleteResponse> callback) {
        mZGatewayController.deleteAccount(callback);
    }

    public void signupWithEmail(String username, String email, String displayName, String pwd, Calendar dateOfBirth,
            String serverAuthCode, String facebookToken, String twitterToken, String twitterSecret,
            ZGatewayCallback<SignupResponse> callback) {
        // All arguments are forwarded unchanged, so one signup call can carry the email fields
        // together with whichever external tokens and server auth code the caller supplies.
        mZGatewayController.signup(username, email, displayName, pwd, dateOfBirth, serverAuthCode, facebookToken,
                twitterToken, twitterSecret, callback);
    }

    public void update(UpdateRequest updateRequest, UpdateCallback callback) {
        mUpdateHelper.update(updateRequest, callback);
    }

    public boolean silentLoginSyncWith(ExternalNetwork externalNetwork) {
        // Returns the gateway's result directly instead of through a callback. GOOGLE, and any
        // other value, throws UnsupportedOperationException.
        switch (externalNetwork) {
            case FACEBOOK:
                return mZGatewayController.silentLoginWithFacebook();
            case TWITTER:
                return mZGatewayController.silentLoginWithTwitter();
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Resets the password by email if the input looks like an email address, otherwise by account name.
     */
    public void resetPassword(String accountNameOrEmail, ZGatewayCallback<ResetResponse> callback) {
        if (isEmail(accountNameOrEmail)) {
            // The gateway takes the account name first and the email second, with null in the slot
            // that is not used; for example, "bob" becomes resetPassword("bob", null, callback).
            mZGatewayController.resetPassword(null, accountNameOrEmail, callback);
        }
        else {
            mZGatewayController.resetPassword(accountNameOrEmail, null, callback);
        }
    }

    public void refreshFacebookTokenIfNecessary() {
        // The gateway is updated only when the Facebook controller reports a refreshed token
        // through this callback; if it never does, nothing is forwarded.
        mFacebookAccountController.refreshAccessTokenIfNecessary(new FacebookAccountController.TokenRefreshCallback() {
            @Override
            public void onTokenRefreshed(String token) {
                mZGatewayController.refreshFacebook(token);
            }
        });
    }

    protected boolean isEmail(String usernameOrEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(usernameOrEmail).matches();
    }
}
