/*
 * Changes app settings at runtime from broadcast intents, but only when AppPreferences reports
 * debug mode. init checks that flag and then registers one receiver whose filter holds four
 * prefixed actions. onReceive matches the action and dispatches to a handler that switches
 * environment, toggles Swrve, sets a Swrve A/B test value or toggles full network logging. The
 * injected fields must be set before init runs.
 */
package com.beldetro.android.caa.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.splashscreen.RestartActivity;
import com.beldetro.android.caa.utils.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

import tracking.swrve.SwrveManager;

/**
 * Listens for debug broadcasts while the app is in debug mode.
 */
@Singleton
public class DebugInterface {
    private static final String TAG = DebugInterface.class.getSimpleName();
    private static final String EXTRA_ATTRIBUTE = "ATTRIBUTE";
    private static final String EXTRA_VALUE = "VALUE";
    private static final String PREFIX = "com.beldetro.debug.";
    private static final String ACTION_CHANGE_ENV = "CHANGE_ENV";
    private static final String ACTION_ENABLE_SWRVE = "ENABLE_SWRVE";
    private static final String ACTION_SET_SWRVE_AB_TEST = "SET_SWRVE_AB_TEST";
    private static final String EXTRA_SWRVE_TEST = "TEST";
    private static final String ACTION_ENABLE_NETWORK_LOG = "ENABLE_NETWORK_LOG";
    
    /**
     * Static so isFullNetworkLogEnabled can read it without an instance; it stays false until an
     * ENABLE_NETWORK_LOG broadcast sets it.
     */
    private static boolean sIsFullNetworkLogEnabled = false;
    @AppModule.ForApplication @Inject Context mApp;
    @Inject AppPreferences mPrefs;
    @Inject SwrveManager mSwrveManager;

    public void init() {
        if (mPrefs.isDebugMode()) {
            registerDebugReceiver(mApp);
        }
    }

    public static boolean isFullNetworkLogEnabled() {
        // Both must hold: for example, a flag of true with debug mode false gives false.
        return BeldetroApplication.get(AppPreferences.class).isDebugMode() && sIsFullNetworkLogEnabled;
    }
    
    private void registerDebugReceiver(Context context) {
        IntentFilter filter = new IntentFilter();

        addDebugAction(filter, ACTION_CHANGE_ENV);
        addDebugAction(filter, ACTION_ENABLE_SWRVE);
        addDebugAction(filter, ACTION_SET_SWRVE_AB_TEST);
        addDebugAction(filter, ACTION_ENABLE_NETWORK_LOG);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                Logger.i(TAG, "Debug action recieved: " + action);

                // Only the first matching branch runs. ENABLE_SWRVE is handled by
                // actionDisableSwrve, which stores VALUE as the Swrve-enabled setting.
                if (matchAction(action, ACTION_CHANGE_ENV)) {
                    actionChangeEnv(intent);
                } else if (matchAction(action, ACTION_SET_SWRVE_AB_TEST)) {
                    actionSetSwrveAbTest(intent);
                } else if (matchAction(action, ACTION_ENABLE_SWRVE)) {
                    actionDisableSwrve(intent);
                } else if (matchAction(action, ACTION_ENABLE_NETWORK_LOG)) {
                    actionEnableNetworkLog(intent);
                }
            }
        };

        mApp.registerReceiver(receiver, filter);
    }

    protected void actionEnableNetworkLog(Intent intent) {
        // A missing VALUE counts as true, so a bare broadcast turns logging on.
        sIsFullNetworkLogEnabled = intent.getBooleanExtra(EXTRA_VALUE, true);
        Logger.d(TAG, String.format("Full network log is %s", sIsFullNetworkLogEnabled ? "enabled" : "disabled"));
    }

    protected void actionSetSwrveAbTest(Intent intent) {
        String test = intent.getStringExtra(EXTRA_SWRVE_TEST);
        String attribute = intent.getStringExtra(EXTRA_ATTRIBUTE);
        String value = intent.getStringExtra(EXTRA_VALUE);
        // Extras are forwarded as read; any missing one arrives as null.
        mSwrveManager.setAbTestValue(test, attribute, value);
    }

    protected void actionDisableSwrve(Intent intent) {
        // Also defaults to true, so ENABLE_SWRVE sent without VALUE enables Swrve.
        boolean enable = intent.getBooleanExtra(EXTRA_VALUE, true);
        mPrefs.setSwrveEnabled(enable);
    }

    protected void actionChangeEnv(Intent intent) {
        String envString = intent.getStringExtra(EXTRA_VALUE);
        if (envString == null) {
            Logger.i(TAG, "No environment given");
            return;
        }
        Environment.Tier env;
        try {
            // valueOf needs an exact Tier name: "STAGE" works, while "stage" is logged as unknown
            // and ignored.
            env = Environment.Tier.valueOf(envString);
        } catch (IllegalArgumentException e) {
            Logger.i(TAG, "Unknown environment: " + envString);
            return;
        }
        // The tier is saved before managers are reset so that the rebuilt ones read it. NEW_TASK
        // is required because mApp is an application context, not an activity.
        mPrefs.setEnvironment(env);
        BeldetroApplication.getInstance().resetManagers();
        final Intent appLaunchIntent = new Intent(mApp, RestartActivity.class);
        appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApp.startActivity(appLaunchIntent);
    }

    private void addDebugAction(IntentFilter filter, String action) {
        filter.addAction(getDebugString(action));
    }

    private boolean matchAction(String action, String matcher) {
        // For example, action "com.beldetro.debug.CHANGE_ENV" matches matcher "CHANGE_ENV".
        return action.equals(getDebugString(matcher));
    }

    private String getDebugString(String action) {
        return PREFIX + action;
    }
}
