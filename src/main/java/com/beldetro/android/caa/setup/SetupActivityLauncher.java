package com.beldetro.android.caa.setup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService.AuthenticationLoginCallback;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.LoginChecker.SignupType;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.EasyTracker.GAauthFrom;

/**
 * Convenience class used for launching SetupActivity: startSignup, startSetupTVGuide and other cases
 * used for displaying specific sub flows
 * 
 */
public class SetupActivityLauncher {

    public static enum SetupMode {
        SIGNUP, REMOTE_CTRL_SETUP, CONNECT, IN_APP_SIGNUP, TV_GUIDE_ONLY,
    }

    // in app signup flow to be shown
    public static enum RequiredSocialNetwork {
        FACEBOOK, TWITTER, ANY
    }
    // LaunchConfiguration of latest Setup
    private static LaunchConfiguration sConfig;

    /**
     * method should be called by setup fragment is final one to let launcher know that setup was finished
     */
    public static void onSetupFinished() {
        // Clears the stored configuration, so getLaunchConfiguration returns null until the next
        // start call.
        sConfig = null;
    }

    /**
     * Start connect flow for specific social network
     * 
     * @param context
     *            Activity Context
     * @param socialNetwork
     *            Which social network should be shown
     * @param callback
     *            Callback that receives notification after user login
     */
    public static void startConnect(final Context context, RequiredSocialNetwork socialNetwork,
            final ConnectForFeatureCallback callback) {
        Logger.d("zsetup", "startConnect");
        // Each start method builds a fresh configuration. Fields it does not set stay null or
        // false.
        LaunchConfiguration launchConfig = new LaunchConfiguration(SetupMode.CONNECT, EasyTracker.GAauthFrom.OTHER);
        launchConfig.mRequiredSocialNetwork = socialNetwork;
        launchConfig.mLoginForFeatureCallback = callback;
        // Callbacks and the discovery service reach SetupActivity through this static field, not
        // through intent extras. Only the latest launch is kept, so a second start before
        // onSetupFinished replaces the first flow's callbacks. The field must be set before
        // startActivity.
        sConfig = launchConfig;
        final Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * Start flow for in app signup fo specific network
     * 
     * @param context
     *            Activity Context
     * @param requiredNetwork
     *            Which social network should signup now
     * @param callback
     *            Callback that receives notification after user signup
     */
    public static void startInAppSignup(final Context context, RequiredSocialNetwork requiredNetwork,
            final ConnectForFeatureCallback callback) {
        Logger.d("zsetup", "startInAppSignup");
        LaunchConfiguration launchConfig = new LaunchConfiguration(SetupMode.IN_APP_SIGNUP, EasyTracker.GAauthFrom.OTHER);
        launchConfig.mRequiredSocialNetwork = requiredNetwork;
        launchConfig.mLoginForFeatureCallback = callback;
        sConfig = launchConfig;
        final Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * Start signup flow
     * 
     * @param signupType
     *            Type of signup
     * @param context
     *            Activity Context
     * @param uriToLaunchAfterSetup
     *            if we launched this activity from a deep link, we want it to be launched after setup is finished
     */
    public static void startSignup(SignupType signupType, final Context context, String uriToLaunchAfterSetup) {
        final Intent intent = createSignupIntent(signupType, context, uriToLaunchAfterSetup);
        context.startActivity(intent);
    }

    /**
     * Start signup for a new install when launched from the widget
     * 
     * @param context
     *            Activity Context
     */
    public static void startSignupForWidget(final Context context) {
        startSignup(SignupType.NEW_INSTALL, context, null);
    }

    /**
     * Start signup with the signup type currently needed
     * 
     * @param context
     *            Activity Context
     * @param uriToLaunchAfterSetup
     *            URI that should be launched after setup
     */
    public static void startSignup(final Context context, String uriToLaunchAfterSetup) {
        // The signup type comes from LoginChecker's current state rather than from the caller.
        SignupType signupType = BeldetroApplication.get(LoginChecker.class).getSignupTypeNeeded();
        startSignup(signupType, context, uriToLaunchAfterSetup);
    }

    private static Intent createSignupIntent(SignupType signupType, final Context context, String uriToLaunchAfterSetup) {
        Logger.d("zsetup", "createSignupForNewUsersIntent");
        LaunchConfiguration launchConfig = new LaunchConfiguration(SetupMode.SIGNUP, EasyTracker.GAauthFrom.SETUP);
        launchConfig.mSignupType = signupType;
        // Only the signup paths, here and in createDefaultConfig, set the background flag.
        launchConfig.mNeedBackground = true;

        sConfig = launchConfig;
        launchConfig.mRequiredSocialNetwork = RequiredSocialNetwork.ANY;
        return createIntent(context, (TextUtils.isEmpty(uriToLaunchAfterSetup) ? "beamly://home" : uriToLaunchAfterSetup));
    }

    /**
     * Start Show Remote Setup flow
     * 
     * @param context
     *            Activity Context
     * @param showConfirmation
     *            Should the final screen with confirmation be shown
     * @param selectRemoteDevice
     *            should devices list be shown
     * @param discoveryService
     *            Discovery service to be used
     * @param callback
     *            Callback that receives finish notification
     */
    public static void startRemoteSetup(final Context context, final boolean showConfirmation, final boolean selectRemoteDevice,
            final AuthenticatedDiscoveryService discoveryService, final AuthenticationLoginCallback callback) {
        Logger.d("zsetup", "startRemoteSetup");
        LaunchConfiguration launchConfig = new LaunchConfiguration(SetupMode.REMOTE_CTRL_SETUP, EasyTracker.GAauthFrom.OTHER);
        launchConfig.mSelectRemoteDevice = selectRemoteDevice;
        launchConfig.mShowRemoteConfirm = showConfirmation;
        launchConfig.mRemoteDiscoveryService = discoveryService;
        launchConfig.mRemoteAuthenticationCallback = callback;
        sConfig = launchConfig;
        final Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * Start tv guide flow
     * 
     * @param context
     *            Activity Context
     */
    public static void startSetupTVGuide(final Context context) {
        startSetupTVGuide(context, null);
    }

    /**
     * Start tv guide flow with notification when provider was changed
     * 
     * @param context
     *            Activity Context
     * @param callback
     *            Notification when provider was changed
     */
    public static void startSetupTVGuide(final Context context, final TvSetupController.ProviderCallback callback) {
        Logger.d("zsetup", "startSetupTVGuide");
        LaunchConfiguration launchConfig = new LaunchConfiguration(SetupMode.TV_GUIDE_ONLY, EasyTracker.GAauthFrom.OTHER);
        launchConfig.mProviderCallback = callback;
        sConfig = launchConfig;
        final Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * Return current LaunchConfiguration
     * 
     * @return Current launch Configuration or null if nothing started
     */
    public static LaunchConfiguration getLaunchConfiguration() {
        // Returns null before any start call and after onSetupFinished.
        return sConfig;
    }

    /**
     * This intent sets no FLAG_ACTIVITY_NEW_TASK. Android requires that flag when starting an
     * activity from a non-Activity context, so these flows need an Activity context.
     */
    private static Intent createIntent(final Context context) {
        return new Intent(context, SetupActivity.class);
    }

    /**
     * @param uriToLaunchAfterSetup
     *            uri passed through to the full screen setup activity, launched after setup
     */
    private static Intent createIntent(Context context, String uriToLaunchAfterSetup) {
        final Intent intent = new Intent(context, SetupActivityFullScreen.class);
        // Null or empty leaves the extra out. Through createSignupIntent the value is never empty.
        if (!TextUtils.isEmpty(uriToLaunchAfterSetup)) {
            intent.putExtra("passthrough_uri", uriToLaunchAfterSetup);
        }
        // Signup uses SetupActivityFullScreen in a new task, so it can start from a non-Activity
        // context, as the widget path does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Class responsible for carrying information about Setup Mode for which it was launched
     * 
     */
    public static class LaunchConfiguration {
        /**
         * Which fields are set depends on the mode: the remote fields for REMOTE_CTRL_SETUP, the
         * provider callback for TV_GUIDE_ONLY, the feature callback and network for CONNECT and
         * IN_APP_SIGNUP, and the signup type for SIGNUP.
         */
        private SetupMode mMode;
        private EasyTracker.GAauthFrom mGaFrom;
        private AuthenticationLoginCallback mRemoteAuthenticationCallback;
        private TvSetupController.ProviderCallback mProviderCallback;
        private ConnectForFeatureCallback mLoginForFeatureCallback;
        private AuthenticatedDiscoveryService mRemoteDiscoveryService;
        private boolean mSelectRemoteDevice;
        private boolean mShowRemoteConfirm;
        private RequiredSocialNetwork mRequiredSocialNetwork;
        private SignupType mSignupType;
        private boolean mNeedBackground;

        public LaunchConfiguration(SetupMode mode, GAauthFrom gaFrom) {
            mMode = mode;
            mGaFrom = gaFrom;
        }

        /**
         * 
         * @return Create default initial Launch Configuration
         */
        public static LaunchConfiguration createDefaultConfig() {
            // Holds the same values createSignupIntent sets, with signup type NEW_INSTALL.
            LaunchConfiguration conf = new LaunchConfiguration(SetupMode.SIGNUP, EasyTracker.GAauthFrom.SETUP);
            conf.mSignupType = SignupType.NEW_INSTALL;
            conf.mNeedBackground = true;
            conf.mRequiredSocialNetwork = RequiredSocialNetwork.ANY;
            return conf;
        }

        /**
         * Check if Configuration is initiated in provided modes
         * 
         * @param modes
         *            The modes that will be checked
         * @return true if feature is initiated in one of provided modes
         */
        public boolean isInMode(SetupMode... modes) {
            // With no modes passed, the loop is skipped and the result is false.
            for (SetupMode mode : modes) {
                if (mMode == mode) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Any mode other than SIGNUP gives "in-app". SIGNUP gives the signup type's flow, or null
         * when no signup type was set.
         */
        public String getGaFlow() {
            String gaFlow = null;
            if (getMode() != SetupMode.SIGNUP)
                gaFlow = "in-app";
            else {
                SignupType signupType = getSignupType();
                if (signupType != null)
                    gaFlow = signupType.getGaFlow();
            }
            return gaFlow;
        }

        public SetupMode getMode() {
            return mMode;
        }

        public GAauthFrom getGaFrom() {
            return mGaFrom;
        }

        public AuthenticationLoginCallback getRemoteAuthenticationCallback() {
            return mRemoteAuthenticationCallback;
        }

        public TvSetupController.ProviderCallback getProviderCallback() {
            return mProviderCallback;
        }

        public ConnectForFeatureCallback getLoginForFeatureCallback() {
            return mLoginForFeatureCallback;
        }

        public AuthenticatedDiscoveryService getRemoteDiscoveryService() {
            return mRemoteDiscoveryService;
        }

        public boolean isSelectRemoteDevice() {
            return mSelectRemoteDevice;
        }

        public boolean getShowRemoteConfirm() {
            return mShowRemoteConfirm;
        }

        public RequiredSocialNetwork getRequiredSocialNetwork() {
            return mRequiredSocialNetwork;
        }

        public SignupType getSignupType() {
            return mSignupType;
        }

        public boolean isNeedBackground() {
            return mNeedBackground;
        }
    }

    /**
     * Callback used for single feature Login. Method is called when user finishes setup
     * 
     */
    public static interface ConnectForFeatureCallback {
        /**
         * 
         * @param connected
         *            only true when user successfully connected. false when user aborted login attempt
         * @param isNewSignup
         *            if user create new account during setup
         */
        void onConnectCompleted(boolean connected, boolean isNewSignup);
    }

}
