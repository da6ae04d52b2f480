package com.beldetro.android.caa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;

/**
 * Decides whether the user must sign up before using the app, and guards the features that need a
 * signed-in user or a connected social network: when the user has what a feature needs, the
 * callback hears so at once; otherwise the sign-up or connect flow of setup is started and the
 * callback hears how it ended.
 */
@Singleton
public class LoginChecker {

    /** Intent extra telling a ZeeActivityBase whether it may only be shown to a signed-in user. */
    public static final String EXTRA_IS_PROTECTED_BY_LOGIN = "isProtectedByLogin";

    /** The sign-up the app needs before it can be used. */
    public enum SignupType {
        /** None: the user is signed in, or a legacy user skipped upgrading. */
        NONE(""),
        /** A first launch, or a user who signed out. */
        NEW_INSTALL("fresh-install"),
        /** A user of the old app, from before accounts, who must create one. */
        LEGACY_UPGRADE("from-legacy");

        private final String mGaFlow;

        SignupType(String gaFlow) {
            mGaFlow = gaFlow;
        }

        public String getGaFlow() {
            return mGaFlow;
        }
    }

    /** Told whether the user has what the feature needs, at once or after the setup flow ended. */
    public interface LoginCheckerCallback {
        void onUserHasConnections();

        void onUserDoesNotHaveConnections();
    }

    private final Context mContext;
    private final AppPreferences mAppPreferences;
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    // Lazy: the current user's managers themselves depend on classes that use this checker.
    private final Lazy<CurrentUserManager> mCurrentUserManager;

    @Inject
    public LoginChecker(@AppModule.ForApplication Context context, AppPreferences appPreferences,
                        SharedPreferencesWrapper sharedPreferencesWrapper, Lazy<CurrentUserManager> currentUserManager) {
        mContext = context;
        mAppPreferences = appPreferences;
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
        mCurrentUserManager = currentUserManager;
    }

    public static void addIsProtectedByLoginExtraToIntent(Intent intent, boolean isProtectedByLogin) {
        intent.putExtra(EXTRA_IS_PROTECTED_BY_LOGIN, isProtectedByLogin);
    }

    public static boolean getIsProtectedByLoginExtra(Intent intent, boolean defaultValue) {
        return intent == null ? defaultValue : intent.getBooleanExtra(EXTRA_IS_PROTECTED_BY_LOGIN, defaultValue);
    }

    public SignupType getSignupTypeNeeded() {
        if (isLegacyBeldetroUser()) {
            return mAppPreferences.isLegacyUserSkipSession() ? SignupType.NONE : SignupType.LEGACY_UPGRADE;
        }
        return mCurrentUserManager.get().hasSavedCredentials() ? SignupType.NONE : SignupType.NEW_INSTALL;
    }

    /** Starts the sign-up screens, e.g. after the user signed out or the session was refused. */
    public void goToLoginScreen() {
        SignupType signupType = getSignupTypeNeeded();
        SetupActivityLauncher.startSignup(signupType == SignupType.NONE ? SignupType.NEW_INSTALL : signupType, mContext, null);
    }

    /** The user is signed in (a Beldetro account or one through a social network). */
    public void checkUserConnected(Context context, LoginCheckerCallback callback) {
        checkNetwork(context, getCurrentUser(), getCurrentUser() != null, SetupActivityLauncher.RequiredSocialNetwork.ANY, callback);
    }

    public void checkUserHasTwitter(Context context, LoginCheckerCallback callback) {
        CurrentUser user = getCurrentUser();
        checkNetwork(context, user, user != null && user.isConnectedToTwitterWithValidToken(),
                SetupActivityLauncher.RequiredSocialNetwork.TWITTER, callback);
    }

    public void checkUserHasFacebook(Context context, LoginCheckerCallback callback) {
        CurrentUser user = getCurrentUser();
        checkNetwork(context, user, user != null && user.isConnectedToFacebookWithValidToken(),
                SetupActivityLauncher.RequiredSocialNetwork.FACEBOOK, callback);
    }

    /** Either Facebook or Twitter will do. */
    public void checkUserHasSocialNetwork(Context context, LoginCheckerCallback callback) {
        CurrentUser user = getCurrentUser();
        boolean connected = user != null && (user.isConnectedToFacebookWithValidToken() || user.isConnectedToTwitterWithValidToken());
        checkNetwork(context, user, connected, SetupActivityLauncher.RequiredSocialNetwork.ANY, callback);
    }

    /**
     * Signed out: sign up with the network; signed in without it: connect it to the account. The setup
     * screens start from a screen: given another context, the screen in front is used, and with none
     * the callback hears that the user has no connections.
     */
    private void checkNetwork(Context context, CurrentUser user, boolean connected,
                              SetupActivityLauncher.RequiredSocialNetwork network, LoginCheckerCallback callback) {
        Context screen = context instanceof Activity ? context : BeldetroApplication.getInstance().getCurrentActivity();
        if (connected) {
            callback.onUserHasConnections();
        } else if (screen == null) {
            callback.onUserDoesNotHaveConnections();
        } else if (user == null) {
            SetupActivityLauncher.startInAppSignup(screen, network, toSetupCallback(callback));
        } else {
            SetupActivityLauncher.startConnect(screen, network, toSetupCallback(callback));
        }
    }

    private static SetupActivityLauncher.ConnectForFeatureCallback toSetupCallback(final LoginCheckerCallback callback) {
        return new SetupActivityLauncher.ConnectForFeatureCallback() {
            @Override
            public void onConnectCompleted(boolean connected, boolean isNewSignup) {
                if (connected) {
                    callback.onUserHasConnections();
                } else {
                    callback.onUserDoesNotHaveConnections();
                }
            }
        };
    }

    private CurrentUser getCurrentUser() {
        return mCurrentUserManager.get().getCurrentUser();
    }

    public boolean isLegacyBeldetroUser() {
        return mAppPreferences.isLegacyBeldetroUser();
    }

    public void setLegacyBeldetroUser(boolean isLegacyBeldetroUser) {
        mAppPreferences.setLegacyBeldetroUser(isLegacyBeldetroUser);
    }

    /** The legacy user chose to go on without upgrading. */
    public void setLegacyUserSkipSession(boolean skip) {
        mAppPreferences.setLegacyUserSkipSession(skip);
    }

    /** The user now has an account, so the upgrade is no longer asked for. */
    public void setUpgradingLegacyUserToFalse() {
        mAppPreferences.setUpgradingLegacyUserToFalse();
    }

    public boolean hasSavedTwitterCredentials() {
        return !TextUtils.isEmpty(mAppPreferences.getTwitterToken()) && !TextUtils.isEmpty(mAppPreferences.getTwitterSecret());
    }

    public boolean hasSavedFacebookCredentials() {
        return !TextUtils.isEmpty(mSharedPreferencesWrapper.getString(SharedPreferencesWrapper.SharedPreferencesKey.FACEBOOK_TOKEN, null));
    }
}
