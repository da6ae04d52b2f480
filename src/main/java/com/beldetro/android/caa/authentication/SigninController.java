/*
 * Drives sign-in through Google, Facebook and Twitter for the account setup flow, and copies each
 * outcome into a shared AuthenticationSetupState. Each public method gives one network's helper a
 * wrapping callback. That wrapper sets the network's connected flag, copies the helper's profile
 * details (name, email, birthday, username) into the state, passes the event to the caller's
 * callback, and records an authentication analytics event tagged as coming from setup. The Google,
 * Facebook and Facebook-to-Twitter flows first clear all three helpers and the state, so details
 * from an earlier attempt cannot carry into the new one.
 */
package com.beldetro.android.caa.authentication;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.plus.model.people.Person;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.LoginFbCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninExternalNetworkCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninTwitterCallback;
import com.beldetro.android.caa.authentication.model.AuthenticationSetupState;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.facebook.FBUserResponse;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserTwitter;
import com.beldetro.android.caa.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.EasyTracker.GAauthFrom;
import tracking.easytracker.beldetro.EasyTracker.GAauthMethod;
import tracking.easytracker.beldetro.EasyTracker.GAauthStatus;

class SigninController {

    private GoogleSigninHelper mGoogleSigninHelper;
    private FacebookSigninHelper mFbSigninHelper;
    private TwitterSigninHelper mTwitterSigninHelper;
    private EasyTracker mEasyTracker;

    /**
     * All three helpers are built around the same ZGatewayController, so backend logins from every
     * network go through one gateway.
     */
    SigninController(ZGatewayController zGatewayController, UpdateHelper updateHelper, FacebookAccountController facebookAccountController,
                     GoogleAccountController googleAccountController, AppPreferences appPreferences) {
        mGoogleSigninHelper = new GoogleSigninHelper(zGatewayController, googleAccountController);
        mFbSigninHelper = new FacebookSigninHelper(updateHelper, zGatewayController, facebookAccountController);
        mTwitterSigninHelper = new TwitterSigninHelper(appPreferences, zGatewayController);
        // Looked up from the application rather than passed in. The wrappers use it to log one
        // AUTHENTICATION_LOGIN event per outcome; no-internet outcomes are not tracked in any
        // flow, and updateTwitterWithFacebook tracks nothing.
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
    }

    /**
     * Restores Twitter names for a user who is already known, without touching the helper's token
     * or secret. Nothing happens unless the user has a Twitter entry under social networks; when
     * it does, the names go into the helper and then into the state, which also marks Twitter as
     * connected.
     */
    void setTwitterAuthDetailsFromCurrentUser(AuthenticationSetupState authenticationSetupState, CurrentUser currentUser) {
        if (currentUser.getSocialNetworks() != null && currentUser.getSocialNetworks().getTwitter() != null) {
            UserTwitter userTwitter = currentUser.getSocialNetworks().getTwitter();
            // The two-argument overload sets only the names, taking full name first and username
            // second.
            mTwitterSigninHelper.setTwitterAuthDetails(userTwitter.getName(), userTwitter.getScreenName());
            setDetailsFromTwitter(authenticationSetupState);
        }
    }

    void updateTwitterWithFacebook(final Activity activity, final AuthenticationSetupState authenticationSetupState, final SigninExternalNetworkCallback callback) {
        // Clears every helper, including the Twitter one, and the state before linking.
        reset(authenticationSetupState);
        // Every helper event is passed on unchanged; unlike signinWithFacebook, this copies no
        // Facebook profile details into the state and tracks no analytics.
        mFbSigninHelper.updateTwitterAccountWithFacebook(activity, new SigninExternalNetworkCallback() {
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
            public void onSignupFailedWithEmailUnavailable(OriginalSignupAccountType accountType) {
                if (callback != null) {
                    callback.onSignupFailedWithEmailUnavailable(accountType);
                }
            }

            @Override
            public void onSigninSuccess(boolean isNewUser) {
                // Facebook is now linked to the Twitter account, so it is no longer shown as pending
                if (callback != null) {
                    authenticationSetupState.setFacebookConnected(true);
                    callback.onSigninSuccess(isNewUser);
                }
            }

            @Override
            public void onSigninFailed() {
                if (callback != null) {
                    callback.onSigninFailed();
                }
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                if (callback != null) {
                    callback.onFailedWithNoInternetConnection();
                }
            }
        });
    }

    /**
     * Signs in with Google. On every outcome except a social-auth failure, the profile the helper
     * fetched is copied into the state even when the connected flag is cleared, so the state still
     * holds that data when the caller is told.
     */
    void signinWithGoogle(final Activity activity, final AuthenticationSetupState authenticationSetupState, final SigninExternalNetworkCallback callback) {
        reset(authenticationSetupState);
        mGoogleSigninHelper.signinWithGoogle(activity, new SigninExternalNetworkCallback() {
            @Override
            public void onSocialAuthFailed() {
                // The only Google outcome that copies no details into the state.
                authenticationSetupState.setGoogleConnected(false);
                if (callback != null) {
                    callback.onSocialAuthFailed();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.GOOGLE, GAauthStatus.FAIL, GAauthFrom.SETUP, "SocialAuthFailed"));
            }

            @Override
            public void onSignupFailedWithUnacceptableDisplayName() {
                authenticationSetupState.setGoogleConnected(false);
                // Details are copied after the flag is cleared, so the state still holds the
                // fetched Google name, email, birthday and username when the caller is told of the
                // failure.
                setDetailsFromGoogle(authenticationSetupState);
                if (callback != null) {
                    callback.onSignupFailedWithUnacceptableDisplayName();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.GOOGLE, GAauthStatus.FAIL, GAauthFrom.SETUP, "SignupFailedWithUnacceptableDisplayName"));
            }

            @Override
            public void onSignupFailedWithEmailUnavailable(OriginalSignupAccountType accountType) {
                authenticationSetupState.setGoogleConnected(false);
                setDetailsFromGoogle(authenticationSetupState);
                if (callback != null) {
                    callback.onSignupFailedWithEmailUnavailable(accountType);
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.GOOGLE, GAauthStatus.FAIL, GAauthFrom.SETUP, "SignupFailedWithEmailUnavailable"));
            }

            @Override
            public void onSigninSuccess(boolean userExists) {
                // setLoginSuccessful is set only on this success path; userExists comes from the
                // helper and is passed on unchanged.
                authenticationSetupState.setGoogleConnected(true);
                setDetailsFromGoogle(authenticationSetupState);
                authenticationSetupState.setLoginSuccessful(true);
                if (callback != null) {
                    callback.onSigninSuccess(userExists);
                }
                // The event is sent after the caller is notified; success events carry no reason
                // string, while failure events name the outcome.
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.GOOGLE, GAauthStatus.SUCCESS, GAauthFrom.SETUP));
            }

            @Override
            public void onSigninFailed() {
                authenticationSetupState.setGoogleConnected(false);
                setDetailsFromGoogle(authenticationSetupState);
                if (callback != null) {
                    callback.onSigninFailed();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.GOOGLE, GAauthStatus.FAIL, GAauthFrom.SETUP, "SigninFailed"));
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                // Unlike the other failures, this outcome sends no analytics event.
                authenticationSetupState.setGoogleConnected(false);
                setDetailsFromGoogle(authenticationSetupState);
                if (callback != null) {
                    callback.onFailedWithNoInternetConnection();
                }
            }
        });
    }

    /**
     * Same shape as signinWithGoogle, but the profile comes from the Facebook helper's user data,
     * which can also supply a username and a parsed birthday.
     */
    void signinWithFacebook(final Activity activity, final AuthenticationSetupState authenticationSetupState, final SigninExternalNetworkCallback callback) {
        reset(authenticationSetupState);
        mFbSigninHelper.signinWithFacebook(activity, new SigninExternalNetworkCallback() {
            @Override
            public void onSocialAuthFailed() {
                authenticationSetupState.setFacebookConnected(false);
                if (callback != null) {
                    callback.onSocialAuthFailed();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.FACEBOOK, GAauthStatus.FAIL, GAauthFrom.SETUP, "SocialAuthFailed"));
            }

            @Override
            public void onSignupFailedWithUnacceptableDisplayName() {
                authenticationSetupState.setFacebookConnected(false);
                setDetailsFromFacebook(authenticationSetupState);
                if (callback != null) {
                    callback.onSignupFailedWithUnacceptableDisplayName();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.FACEBOOK, GAauthStatus.FAIL, GAauthFrom.SETUP, "SignupFailedWithUnacceptableDisplayName"));
            }

            @Override
            public void onSignupFailedWithEmailUnavailable(OriginalSignupAccountType accountType) {
                authenticationSetupState.setFacebookConnected(false);
                setDetailsFromFacebook(authenticationSetupState);
                if (callback != null) {
                    callback.onSignupFailedWithEmailUnavailable(accountType);
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.FACEBOOK, GAauthStatus.FAIL, GAauthFrom.SETUP, "SignupFailedWithEmailUnavailable"));
            }

            @Override
            public void onSigninSuccess(boolean userExists) {
                authenticationSetupState.setFacebookConnected(true);
                setDetailsFromFacebook(authenticationSetupState);
                authenticationSetupState.setLoginSuccessful(true);
                if (callback != null) {
                    callback.onSigninSuccess(userExists);
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.FACEBOOK, GAauthStatus.SUCCESS, GAauthFrom.SETUP));
            }

            @Override
            public void onSigninFailed() {
                authenticationSetupState.setFacebookConnected(false);
                setDetailsFromFacebook(authenticationSetupState);
                if (callback != null) {
                    callback.onSigninFailed();
                }
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.FACEBOOK, GAauthStatus.FAIL, GAauthFrom.SETUP, "SigninFailed"));
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                authenticationSetupState.setFacebookConnected(false);
                setDetailsFromFacebook(authenticationSetupState);
                if (callback != null) {
                    callback.onFailedWithNoInternetConnection();
                }
            }
        });
    }

    /**
     * Hands the caller's callback straight to the helper: no reset first, no state updates and no
     * tracking.
     */
    void loginWithFacebookLocally(final Activity activity, LoginFbCallback callback) {
        mFbSigninHelper.loginWithFacebook(activity, callback);
    }

    /**
     * Like loginWithFacebookLocally, but for Twitter; AuthenticationSetupState is left untouched.
     */
    void loginWithTwitterLocally(final Activity activity, SigninTwitterCallback callback) {
        mTwitterSigninHelper.loginWithTwitter(activity, callback);
    }

    /**
     * Signs in with Twitter for setup. Unlike the Google and Facebook flows it does not reset the
     * helpers, so the Twitter helper keeps its token. The state is reset inside the result
     * callbacks instead, except on social-auth and no-internet failures. The callback is called
     * without a null check, so it must not be null.
     */
    void loginWithTwitter(final Activity activity, final AuthenticationSetupState authenticationSetupState, final SigninTwitterCallback callback) {
        mTwitterSigninHelper.loginWithTwitter(activity, new SigninTwitterCallback() {
            @Override
            public void onSocialAuthFailed() {
                callback.onSocialAuthFailed();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.TWITTER, GAauthStatus.FAIL, GAauthFrom.SETUP, "SocialAuthFailed"));
            }

            @Override
            public void onLoginSuccess(boolean userExists) {
                // For an existing user the names are not refetched here; if the helper still holds
                // the empty names set at authorization, setDetailsFromTwitter only marks Twitter
                // connected.
                authenticationSetupState.reset();
                if (userExists) {
                    setDetailsFromTwitter(authenticationSetupState);
                    callback.onLoginSuccess(userExists);
                } else {
                    // Only the new-user branch records a success event. It then fetches the
                    // Twitter profile so the state gets a name and screen name, and both fetch
                    // outcomes still report success with userExists false, since the backend login
                    // already succeeded.
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.TWITTER, GAauthStatus.SUCCESS, GAauthFrom.SETUP));
                    mTwitterSigninHelper.refreshTwitterData(new TwitterSigninHelper.RefreshTwitterDataCallback() {
                        @Override
                        public void onSuccess() {
                            setDetailsFromTwitter(authenticationSetupState);
                            callback.onLoginSuccess(false);
                        }

                        @Override
                        public void onError() {
                            setDetailsFromTwitter(authenticationSetupState);
                            callback.onLoginSuccess(false);
                        }
                    });
                }
            }

            @Override
            public void onLoginFailedWithNoBeldetroAccount() {
                authenticationSetupState.reset();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.TWITTER, GAauthStatus.FAIL, GAauthFrom.SETUP, "LoginFailedWithNoBeldetroAccount"));
                // The caller receives onLoginFailedWithNoBeldetroAccount whether or not the profile
                // fetch succeeds. The fetch only decides which names reach the state first.
                mTwitterSigninHelper.refreshTwitterData(new TwitterSigninHelper.RefreshTwitterDataCallback() {
                    @Override
                    public void onSuccess() {
                        setDetailsFromTwitter(authenticationSetupState);
                        callback.onLoginFailedWithNoBeldetroAccount();
                    }

                    @Override
                    public void onError() {
                        setDetailsFromTwitter(authenticationSetupState);
                        callback.onLoginFailedWithNoBeldetroAccount();
                    }
                });
            }

            @Override
            public void onLoginFailed() {
                // The state is reset, and Twitter is still marked connected with whatever names
                // the helper holds, before the failure is reported.
                authenticationSetupState.reset();
                setDetailsFromTwitter(authenticationSetupState);
                callback.onLoginFailed();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN, mEasyTracker.getGaAuthMap(GAauthMethod.TWITTER, GAauthStatus.FAIL, GAauthFrom.SETUP, "LoginFailed"));
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                // The state is left as it was and no event is tracked.
                callback.onFailedWithNoInternetConnection();
            }
        });
    }

    /**
     * Clears cached tokens and profile data in all three helpers and in the shared state, so the
     * next flow starts from nothing.
     */
    private void reset(AuthenticationSetupState authenticationSetupState) {
        mTwitterSigninHelper.reset();
        mFbSigninHelper.reset();
        mGoogleSigninHelper.reset();
        authenticationSetupState.reset();
    }

    /**
     * Always marks Twitter connected, even when called from a failure path. Null or empty names
     * are skipped, so the values already in the state stay; for example a username of "" leaves
     * the previous username in place.
     */
    private void setDetailsFromTwitter(AuthenticationSetupState setupState) {
        setupState.setTwitterConnected(true);

        String username = mTwitterSigninHelper.getTwitterUsername();
        String fullName = mTwitterSigninHelper.getTwitterFullName();

        if (!TextUtils.isEmpty(username)) {
            setupState.setUsername(username);
        }

        if (!TextUtils.isEmpty(fullName)) {
            setupState.setFullName(fullName);
        }
    }

    /**
     * Copies only non-empty fields, and nothing at all when the helper has no user data yet. The
     * birthday getter can throw ParseException; catching it drops only the birthday, so the
     * username after it is still copied.
     */
    private void setDetailsFromFacebook(AuthenticationSetupState setupState) {
        FBUserResponse userResponse = mFbSigninHelper.getFbUserData();
        if (userResponse != null) {
            if (!TextUtils.isEmpty(userResponse.getName())) {
                setupState.setFullName(userResponse.getName());
            }
            if (!TextUtils.isEmpty(userResponse.getEmail())) {
                setupState.setEmailAddress(userResponse.getEmail());
            }
            try {
                if (userResponse.getBirthday() != null) {
                    setupState.setDateOfBirth(userResponse.getBirthday());
                }
            } catch (ParseException e) {
                // Logs the raw birthday string, since no parsed value exists.
                Logger.e("zsetup", String.format("Facebook birthday in wrong format: %s", userResponse.getBirthdayString()));
            }
            if (!TextUtils.isEmpty(userResponse.getUsername())) {
                setupState.setUsername(userResponse.getUsername());
            }
        }
    }

    private void setDetailsFromGoogle(AuthenticationSetupState setupState) {

        Person currentPerson = mGoogleSigninHelper.getCurrentGooglePerson();
        // The email comes from the helper separately from the Person, but it is used only when a
        // Person is present.
        String emailAddress = mGoogleSigninHelper.getEmail();
        if (currentPerson != null) {

            if (currentPerson.hasDisplayName()) {
                setupState.setFullName(currentPerson.getDisplayName());
            }

            if (!TextUtils.isEmpty(emailAddress)) {
                setupState.setEmailAddress(emailAddress);
            }

            try {
                if (currentPerson.hasBirthday()) {
                    // Parses the birthday as yyyy-MM-dd, so "1990-04-12" becomes a Calendar set to
                    // 12 April 1990 at midnight in the default time zone.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Calendar googleBday = Calendar.getInstance();
                    googleBday.setTime(df.parse(currentPerson.getBirthday()));
                    setupState.setDateOfBirth(googleBday);
                }

            } catch (ParseException e) {
                Logger.e("zsetup", String.format("Facebook birthday in wrong format: %s", currentPerson.getBirthday()));
            }
            // Username defaults to the first word of the display name
            if (currentPerson.hasDisplayName() && !TextUtils.isEmpty(currentPerson.getDisplayName())) {
                // For "Ada Lovelace", indexOf(' ') is 3 and the username becomes "Ada". A name
                // with no space is used whole, and a name starting with a space gives an empty
                // username.
                if (currentPerson.getDisplayName().contains(" ")) {
                    setupState.setUsername(currentPerson.getDisplayName().substring(0, currentPerson.getDisplayName().indexOf(' ')));
                } else {
                    setupState.setUsername(currentPerson.getDisplayName());
                }
            }
        }
    }
}
