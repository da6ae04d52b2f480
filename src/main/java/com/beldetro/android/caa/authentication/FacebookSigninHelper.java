/*
 * Signs a user in with Facebook, creating or upgrading the account when needed. loginWithFacebook
 * clears the old token, authorizes, fetches the Facebook profile into mFbUserData and then logs in
 * through the gateway, reporting to a LoginFbCallback. signinWithFacebook turns those results into
 * SigninExternalNetworkCallback calls. An unknown user takes the expedited signup, and a user who
 * is not yet a Beldetro account is upgraded through UpdateHelper. updateTwitterAccountWithFacebook
 * authorizes in the same way, upgrades the current account with the Facebook email and birthday,
 * and then links Facebook. reset drops the cached profile and token.
 */
package com.beldetro.android.caa.authentication;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.beldetro.android.caa.authentication.callbacks.LoginFbCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninExternalNetworkCallback;
import com.beldetro.android.caa.authentication.callbacks.UpdateCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.externalnetworks.facebook.FBUserResponse;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.Logger;

import java.text.ParseException;

import misc.Utils;

class FacebookSigninHelper {

    private FacebookAccountController mFacebookAccountController;
    private ZGatewayController mZGatewayManager;

    /**
     * Holds the profile from the latest successful fetch in loginWithFacebook; it is null before
     * that and after reset, and updateTwitterAccountWithFacebook never sets it.
     */
    private FBUserResponse mFbUserData;
    /**
     * Runs the account update and user refresh in updateFacebookAccountToFullUser.
     */
    private UpdateHelper mUpdateHelper;

    FacebookSigninHelper(UpdateHelper updateHelper,
                         ZGatewayController zGatewayManager,
                         FacebookAccountController facebookAccountController) {
        mUpdateHelper = updateHelper;
        mFacebookAccountController = facebookAccountController;
        mZGatewayManager = zGatewayManager;
    }

    FBUserResponse getFbUserData() {
        return mFbUserData;
    }

    /**
     * callback is called with no null check throughout this flow, so it must be non-null. The
     * boolean passed to onSigninSuccess is true after a signup or upgrade and false for an
     * existing Beldetro account.
     */
    void signinWithFacebook(Activity activity, final SigninExternalNetworkCallback callback) {
        final LoginFbCallback fbLoginCallback = new LoginFbCallback() {

            @Override
            public void onUpdateCurrentUserFailed() {
                callback.onSigninFailed();
            }

            @Override
            public void onSocialAuthFailed() {
                callback.onSocialAuthFailed();
            }

            @Override
            public void onLoginSuccess(boolean isUserBeldetroAccount) {
                // An existing Beldetro account reports success with false (nothing created). Any
                // other account is first upgraded to a full user with an empty request.
                if (isUserBeldetroAccount) {
                    callback.onSigninSuccess(false);
                } else {
                    updateFacebookAccountToFullUser(callback, new UpdateRequest());
                }
            }

            @Override
            public void onLoginFailed(ZGatewayError error) {
                // NOT_FOUND means the gateway knows no account for this Facebook login, so one is
                // created with the token just obtained. Any other problem type is a plain sign-in
                // failure.
                switch (error.getProblemType()) {
                    case LoginResponse.Error.NOT_FOUND:
                        signUpWithFacebookExpedited(callback);
                        break;

                    default:
                        callback.onSigninFailed();
                        break;
                }
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                callback.onFailedWithNoInternetConnection();
            }
        };

        loginWithFacebook(activity, fbLoginCallback);
    }

    /**
     * Reports only through callback, which must be non-null. Offline, it reports at once and
     * neither touches the token nor opens the dialog.
     */
    void loginWithFacebook(Activity activity, final LoginFbCallback callback) {
        if (!Utils.isInternetConnectionAvailable()) {
            callback.onFailedWithNoInternetConnection();
        } else {
            // Drops any token held from before, so the later getToken in
            // signUpWithFacebookExpedited reads the one from this authorization.
            mFacebookAccountController.clearToken();
            mFacebookAccountController.authorize(activity,
                    AuthenticationFacade.AuthenticationFacadeWithActivity.REQUEST_CODE_AUTH_FACEBOOK, new Facebook.DialogListener() {

                @Override
                public void onFacebookError(FacebookError error) {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onError(DialogError error) {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onCancel() {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onComplete(Bundle values) {
                    // The profile is fetched only after the dialog completes; if the fetch fails
                    // it is reported as onSocialAuthFailed, like a failed dialog.
                    mFacebookAccountController.getFacebookUserData(new FacebookAccountController.OnFacebookUserDataListener() {

                        @Override
                        public void onSuccess(FBUserResponse userData) {

                            // Cached before the gateway login, so getFbUserData returns this
                            // profile even when the login then fails, for example on the NOT_FOUND
                            // signup path.
                            mFbUserData = userData;
                            mZGatewayManager.loginWithFacebook(
                                    new ZGatewayCallback<LoginResponse>() {

                                        // Empty on purpose: a successful login is reported by the
                                        // user-update callback below, once the current user has
                                        // been refreshed.
                                        @Override
                                        public void onResponse(LoginResponse response) {
                                        }

                                        @Override
                                        public void onError(ZGatewayError error) {
                                            switch (error.getProblemType()) {
                                                case ZGatewayError.NO_INTERNET_CONNECTION:
                                                    callback.onFailedWithNoInternetConnection();
                                                    break;

                                                default:
                                                    callback.onLoginFailed(error);
                                                    break;
                                            }
                                        }
                                    },
                                    new ConnectorManager.UpdateCurrentUserCallback() {

                                        @Override
                                        public void onUpdateSuccess(CurrentUser currentUser) {
                                            // A null user counts as a failed refresh. On this
                                            // branch and on both error branches below,
                                            // logoutLocally is called before reporting, so a login
                                            // whose refresh failed is discarded.
                                            if (currentUser == null) {
                                                mZGatewayManager.logoutLocally();
                                                callback.onUpdateCurrentUserFailed();
                                            } else {
                                                // The Beldetro-account flag decides whether
                                                // signinWithFacebook reports success directly or
                                                // first upgrades the account.
                                                callback.onLoginSuccess(currentUser
                                                        .isBeldetroAccount());
                                            }
                                        }

                                        @Override
                                        public void onUpdateNoInternetError() {
                                            mZGatewayManager.logoutLocally();
                                            callback.onFailedWithNoInternetConnection();
                                        }

                                        @Override
                                        public void onUpdateError() {
                                            mZGatewayManager.logoutLocally();
                                            callback.onUpdateCurrentUserFailed();
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            callback.onSocialAuthFailed();
                        }
                    });
                }
            });
        }
    }

    /**
     * requestData is passed to UpdateHelper unchanged; signinWithFacebook sends an empty one,
     * while updateTwitterAccountWithFacebook sends email and birthday. Success is reported as
     * onSigninSuccess(true) only after the user refresh; onUpdateSuccess alone reports nothing.
     */
    void updateFacebookAccountToFullUser(final SigninExternalNetworkCallback callback,
                                         UpdateRequest requestData) {
        mUpdateHelper.update(requestData, new UpdateCallback() {

            @Override
            public void onUpdateSuccess() {
            }

            @Override
            public void onUpdateError(ZGatewayError error) {
                // The display-name and the three email-taken errors keep their own callbacks, and
                // the email case says which kind of account first took that email. Any other
                // problem type is a generic sign-in failure.
                switch (error.getProblemType()) {
                    case UpdateResponse.Error.UNACCEPTABLE_DISPLAYNAME:
                        callback.onSignupFailedWithUnacceptableDisplayName();
                        break;
                    case UpdateResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
                        callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.EMAIL);
                        break;
                    case UpdateResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK:
                        callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.FACEBOOK);
                        break;
                    case UpdateResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE:
                        callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.GOOGLE);
                        break;
                    default:
                        callback.onSigninFailed();
                        break;
                }
            }

            @Override
            public void onRefreshUserSuccess(CurrentUser currentUser) {
                callback.onSigninSuccess(true);
            }

            @Override
            public void onRefreshUserFailure() {
                callback.onSigninFailed();
            }

            @Override
            public void onNoInternetError() {
                callback.onFailedWithNoInternetConnection();
            }
        });
    }

    /**
     * Like loginWithFacebook up to the profile fetch, but instead of logging in it upgrades the
     * current account with the Facebook email and birthday and then links Facebook to it.
     * mFbUserData is left unchanged.
     */
    void updateTwitterAccountWithFacebook(final Activity activity,
                                          final SigninExternalNetworkCallback callback) {
        if (!Utils.isInternetConnectionAvailable()) {
            callback.onFailedWithNoInternetConnection();
        } else {
            mFacebookAccountController.clearToken();
            mFacebookAccountController.authorize(activity,
                    AuthenticationFacade.AuthenticationFacadeWithActivity.REQUEST_CODE_AUTH_FACEBOOK, new Facebook.DialogListener() {

                @Override
                public void onFacebookError(FacebookError error) {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onError(DialogError error) {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onCancel() {
                    callback.onSocialAuthFailed();
                }

                @Override
                public void onComplete(Bundle values) {
                    mFacebookAccountController.getFacebookUserData(new FacebookAccountController.OnFacebookUserDataListener() {

                        @Override
                        public void onSuccess(FBUserResponse userData) {

                            // Only the email and the date of birth are sent in the upgrade
                            // request.
                            UpdateRequest updateRequest = new UpdateRequest()
                            .setEmailAddress(userData.getEmail());

                            // A birthday that fails to parse stops the flow before any gateway
                            // call and is reported as onSigninFailed; the raw birthday string is
                            // logged.
                            try {
                                updateRequest.setDateOfBirth(userData.getBirthday());
                            } catch (ParseException e) {
                                Logger.e("zsetup", String.format("Facebook birthday in " +
                                        "wrong format: %s", userData.getBirthdayString()));
                                callback.onSigninFailed();
                                return;
                            }

                            // The wrapper forwards every failure to the caller with null checks,
                            // and in onSigninSuccess it links Facebook before reporting success.
                            updateFacebookAccountToFullUser(
                                    new SigninExternalNetworkCallback() {

                                        @Override
                                        public void onFailedWithNoInternetConnection() {
                                            if (callback != null) {
                                                callback.onFailedWithNoInternetConnection();
                                            }
                                        }

                                        @Override
                                        public void onSocialAuthFailed() {
                                            if (callback != null) {
                                                callback.onSocialAuthFailed();
                                            }
                                        }

                                        @Override
                                        public void onSignupFailedWithUnacceptableDisplayName() {
                                            if (callback != null) {
                                                callback.onSignupFailedWithUnacceptableDisplayName();
                                            }
                                        }

                                        @Override
                                        public void onSignupFailedWithEmailUnavailable(
                                                SigninExternalNetworkCallback.OriginalSignupAccountType type) {
                                            if (callback != null) {
                                                callback.onSignupFailedWithEmailUnavailable(type);
                                            }
                                        }

                                        @Override
                                        public void onSigninFailed() {
                                            if (callback != null) {
                                                callback.onSigninFailed();
                                            }
                                        }

                                        @Override
                                        public void onSigninSuccess(
                                                boolean isCreateOrUpdate) {

                                            // No gateway callback is given, so only the user
                                            // refresh reports back. Success is reported as false
                                            // whatever isCreateOrUpdate was, and a no-internet
                                            // refresh error is reported as onSigninFailed, not as
                                            // a connection failure.
                                            mZGatewayManager.connectToFacebook(null,
                                                    new ConnectorManager.UpdateCurrentUserCallback() {

                                                        @Override
                                                        public void onUpdateSuccess(CurrentUser currentUser) {
                                                            if (callback != null) {
                                                                callback.onSigninSuccess(false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onUpdateNoInternetError() {
                                                            if (callback != null) {
                                                                callback.onSigninFailed();
                                                            }
                                                        }

                                                        @Override
                                                        public void onUpdateError() {
                                                            if (callback != null) {
                                                                callback.onSigninFailed();
                                                            }
                                                        }
                                                    });
                                        }
                                    }, updateRequest);
                        }

                        // A failed profile fetch is reported like a failed dialog, as
                        // onSocialAuthFailed.
                        @Override
                        public void onError() {
                            callback.onSocialAuthFailed();
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears the profile cached by loginWithFacebook and the controller's token, so the next
     * getFbUserData returns null until a new login fetches a profile.
     */
    void reset() {
        mFbUserData = null;
        mFacebookAccountController.clearToken();
    }

    /**
     * Sends a signup whose only non-null field is the Facebook token read from the controller. A
     * successful response reports onSigninSuccess(true) straight away, without a separate user
     * refresh here.
     */
    private void signUpWithFacebookExpedited(final SigninExternalNetworkCallback callback) {
        mZGatewayManager.signup(null, null, null, null, null, null,
                mFacebookAccountController.getToken(), null, null, new ZGatewayCallback<SignupResponse>() {

                    @Override
                    public void onResponse(SignupResponse response) {
                        if (callback != null) {
                            callback.onSigninSuccess(true);
                        }
                    }

                    @Override
                    public void onError(ZGatewayError error) {
                        // Maps signup errors the same way updateFacebookAccountToFullUser maps
                        // update errors: display name, the three email-taken cases by first
                        // account type, and everything else as onSigninFailed.
                        switch (error.getProblemType()) {
                            case SignupResponse.Error.UNACCEPTABLE_DISPLAYNAME:
                                if (callback != null) {
                                    callback.onSignupFailedWithUnacceptableDisplayName();
                                }
                                break;
                            case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
                                if (callback != null) {
                                    callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.EMAIL);
                                }
                                break;
                            case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK:
                                if (callback != null) {
                                    callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.FACEBOOK);
                                }
                                break;
                            case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE:
                                if (callback != null) {
                                    callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.GOOGLE);
                                }
                                break;
                            default:
                                if (callback != null) {
                                    callback.onSigninFailed();
                                }
                                break;
                        }
                    }

                });
    }
}
