/*
 * Decides which authenticated remote-control discovery service setup should configure next, and
 * relays the login outcome to the callback from the launch configuration. A service passed in the
 * configuration takes priority. Otherwise isRemoteSetupNeeded builds a queue once, holding the
 * services that are enabled for the current provider and not yet configured, and
 * getServiceToConfigure returns the head of that queue. skipFirstPending drops the head, so after
 * it is built the queue only shrinks. isRemoteSetupNeeded must run first, or the queue stays null
 * and only the configured service is ever returned.
 */
package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.util.ArrayList;

public class RemoteControllerSetupController {
    //Remote Controller
    private final AuthenticatedDiscoveryService mRemoteDiscoveryService;
    private RemoteControlManager mRemoteControlManager;

    /**
     * Null until isRemoteSetupNeeded first runs. After that it is never rebuilt, so entries leave
     * it only through skipFirstPending.
     */
    private ArrayList<AuthenticatedDiscoveryService> mPendingDiscoveryServicesToConfigure;
    private AuthenticatedDiscoveryService.AuthenticationLoginCallback mRemoteAuthenticationCallback;


    public RemoteControllerSetupController(SetupActivityLauncher.LaunchConfiguration config) {
        mRemoteDiscoveryService = config.getRemoteDiscoveryService();
        mRemoteAuthenticationCallback = config.getRemoteAuthenticationCallback();

        mRemoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
    }

    public AuthenticatedDiscoveryService getServiceToConfigure() {
        // Example: with no configured service and a queue of [A, B], this returns A. After
        // skipFirstPending it returns B, and once the queue is empty it returns the null field.
        if (mRemoteDiscoveryService == null && mPendingDiscoveryServicesToConfigure != null && !mPendingDiscoveryServicesToConfigure.isEmpty()) {
            return mPendingDiscoveryServicesToConfigure.get(0);
        }

        return mRemoteDiscoveryService;
    }

    public boolean isRemoteSetupNeeded() {
        final EpgProvider provider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();
        if (mPendingDiscoveryServicesToConfigure == null) {
            mPendingDiscoveryServicesToConfigure = new ArrayList<AuthenticatedDiscoveryService>();
            for (DiscoveryService discoveryService : mRemoteControlManager.getDiscoveryServices()) {
                if (discoveryService instanceof AuthenticatedDiscoveryService && discoveryService.isEnabledForProvider(provider) && !discoveryService.isConfigured()) {
                    mPendingDiscoveryServicesToConfigure.add((AuthenticatedDiscoveryService) discoveryService);
                }
            }
        }
        return mPendingDiscoveryServicesToConfigure.size() > 0;
    }

    public void skipFirstPending() {
        if (mPendingDiscoveryServicesToConfigure != null && !mPendingDiscoveryServicesToConfigure.isEmpty()) {
            mPendingDiscoveryServicesToConfigure.remove(0);
        }
    }

    public void sendFailureCallback() {
        if (mRemoteAuthenticationCallback != null) {
            mRemoteAuthenticationCallback.onLoginFailure();
        }
    }

    public void sendSuccessCallback() {
        if (mRemoteAuthenticationCallback != null) {
            mRemoteAuthenticationCallback.onLoginSuccess();
        }
    }
}
