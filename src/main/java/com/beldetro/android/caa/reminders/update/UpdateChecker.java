/*
 * Decides whether the app needs updating by comparing its own version with the force and nag
 * versions in the remote config, and also records whether this launch follows an install of a
 * higher version code. A caller passes a callback to checkForUpdatesWithConfig, which registers
 * this object as a data listener on ConfigServiceManager. When the config data changes,
 * onDataChanged runs the check and reports exactly one result to the stored callback. A force
 * message takes precedence over a nag message.
 */
package com.beldetro.android.caa.reminders.update;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.config.configservice.model.ConfigCaa;
import com.beldetro.android.caa.config.configservice.model.ConfigCaaMessage;
import com.beldetro.android.caa.utils.VersionNumber;

import data.DataSource;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpdateChecker implements DataSource.DataListener {

    private UpdateCallback updateCallback;

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private boolean mIsUpgrade = false;

    public interface UpdateCallback {

        public void onNoUpdatesFound();

        public void onUpdateFound(boolean isForced, ConfigCaaMessage data);
    }

    private final ConfigServiceManager mConfigServiceManager;
    private final AppPreferences mAppPreferences;

    @Inject
    public UpdateChecker(ConfigServiceManager configServiceManager,
            AppPreferences appPreferences) {
        this.mConfigServiceManager = configServiceManager;
        this.mAppPreferences = appPreferences;
        // The stored code is overwritten right after it is read, so only the first construction
        // after a version change sees the difference.
        int oldAppVersionCode = appPreferences.getAppVersionCodeFromPref();
        int newAppVersionCode = appPreferences.getAppVersionCode();
        appPreferences.setAppVersionCode(newAppVersionCode);
        // Example: stored 41 and current 42 gives true; equal codes, or no increase, give false.
        mIsUpgrade = newAppVersionCode > oldAppVersionCode;
    }

    public void checkForUpdatesWithConfig(UpdateCallback callback) {
        updateCallback = callback;
        // Results arrive later through onDataChanged, which reads the callback stored just above.
        mConfigServiceManager.bind(this);
    }

    @Override
    public boolean onDataChanged() {
        // Returns true while no config is available, and false once the check has run with a
        // loaded config.
        if (mConfigServiceManager.getConfigCaa() != null) {
            checkForUpdates(mConfigServiceManager.getConfigCaa(), updateCallback);
            return false;
        } else {
            return true;
        }
    }

    public boolean isAppUpgrade() {
        return mIsUpgrade;
    }

    private void checkForUpdates(ConfigCaa config, UpdateCallback updateCallback) {
        if (config != null && config.getUpgrades() != null) {

            // The nag message is only consulted when no forced update applies. For example, with
            // app 2.0, force maximum 1.9 and nag maximum 2.1, this gives false, the nag check
            // gives true, and onUpdateFound(false, nag) is called.
            boolean isForce = checkForForce(config.getUpgrades().getForce());
            boolean isFound = isForce;

            if (!isFound) {
                isFound = checkForNag(config.getUpgrades().getNag());
            }

            // With a null callback the result is computed but not reported.
            if (updateCallback != null) {
                if (isFound) {
                    updateCallback.onUpdateFound(isForce,
                            (isForce) ? config.getUpgrades().getForce() : config.getUpgrades().getNag());
                } else {
                    updateCallback.onNoUpdatesFound();
                }
            }

        } else {
            if (updateCallback != null) {
                updateCallback.onNoUpdatesFound();
            }
        }
    }

    private boolean checkForForce(ConfigCaaMessage force) {
        boolean isAppUpgradeRequired = false;

        // A missing message or missing maximum version means no update is required. Otherwise an
        // update is required only when the installed version is strictly earlier than the maximum.
        if (force != null && force.getMaximumVersion() != null) {
            final VersionNumber forceVersion = new VersionNumber(force.getMaximumVersion());
            isAppUpgradeRequired = mAppPreferences.getAppVersionNumber().isEarlierThan(forceVersion);
        }

        return isAppUpgradeRequired;
    }

    private boolean checkForNag(ConfigCaaMessage nag) {
        boolean isAppUpgradeRequired = false;

        if (nag != null && nag.getMaximumVersion() != null) {
            final VersionNumber forceVersion = new VersionNumber(nag.getMaximumVersion());
            isAppUpgradeRequired = mAppPreferences.getAppVersionNumber().isEarlierThan(forceVersion);
        }

        return isAppUpgradeRequired;
    }
}
