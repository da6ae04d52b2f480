/*
 * Collects the TV guide choices made across the setup screens (zip code, master provider,
 * provider, region, HD and Spanish-channel options), records which of them changed, and saves them
 * through EpgProviderRegionManager. The option values and the saved zip code start from
 * CurrentProviderManager and AppPreferences at construction. providerSetupFinished saves the
 * selection and reports success or error through a listener. notifyProviderChanges separately
 * resets the app's managers after a provider change and tells the ProviderCallback from the launch
 * configuration about each setting that changed.
 */
package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgMasterProvider;
import epg.EpgProvider;
import epg.EpgProviderRegionManager;
import epg.EpgRegion;

/**
 * Controller containing all data specific for tv setup
 * 
 */
public class TvSetupController {
    private EpgMasterProvider mCurrentMasterProvider;

    private EpgProvider mCurrentProvider;

    /**
     * Only meaningful when mProviderChanged is true. It is true when there was no previous
     * provider or the provider name changed.
     */
    private boolean mIsDifferentProvider;

    private boolean mProviderChanged;

    private boolean mHdOptionChanged;

    private boolean mSpanishChannelsOptionChanged;

    private boolean mUseHD;

    private EpgProviderRegionManager tmsProviderRegionManager;

    /**
     * May be null, for example when the TV guide flow is started without a callback; in that case
     * notifyProviderChanges does nothing.
     */
    private final ProviderCallback mProviderCallback;
    private String mCurrentZipcode;

    public interface ProviderCallback {
        void onProviderChanged(boolean differentProvider);

        void onHDOptionChanged(boolean useHd);

        void onSpanishChannelsOptionChanged(boolean useSpanishChannels);
    }

    public interface FinalizeSetupListener {
        void onSuccess();

        void onError();
    }

    private EpgRegion mCurrentRegion;

    private boolean mUseSpanish;

    public TvSetupController(SetupActivityLauncher.LaunchConfiguration config) {
        mProviderCallback = config.getProviderCallback();

        mUseHD = BeldetroApplication.get(CurrentProviderManager.class).isUseHD();
        mUseSpanish = BeldetroApplication.get(CurrentProviderManager.class).isUseSpanishChannels();

        tmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);

        // The zip code is preloaded only if provider setup was completed before; otherwise it
        // stays null until setZipCode is called.
        if (BeldetroApplication.get(AppPreferences.class).isProviderSetupFinished()) {
            mCurrentZipcode = BeldetroApplication.get(AppPreferences.class).getUserZipcode();
        }
    }

    public void notifyProviderChanges() {
        // Without a callback the whole method is skipped, including the manager reset in
        // changeTVGuide.
        if (mProviderCallback != null) {
            if (mProviderChanged) {
                Logger.d("zsetup", "providerChanged");
                // The managers are reset before onProviderChanged is called, so the callback runs
                // after the reset has happened.
                changeTVGuide(mIsDifferentProvider);
                mProviderCallback.onProviderChanged(mIsDifferentProvider);
            }
            if (mHdOptionChanged) {
                Logger.d("zsetup", "hdOptionChanged");
                mProviderCallback.onHDOptionChanged(mUseHD);
            }
            if (mSpanishChannelsOptionChanged) {
                Logger.d("zsetup", "spanishChannelsOptionChanged");
                mProviderCallback.onSpanishChannelsOptionChanged(mUseSpanish);
            }
        }
    }

    public boolean isProviderChanged() {
        return mProviderChanged;
    }

    public void changeProvider(EpgProvider provider) {
        if (provider == null)
            return;
        mProviderChanged = true;
        // mCurrentProvider starts null, so the first choice always counts as a different provider.
        // Providers are compared by name. Example: current "A" and new "A" gives changed true but
        // different false, so changeTVGuide resets the managers but does not notify
        // RemoteControlManager.
        mIsDifferentProvider = (mCurrentProvider == null) || !mCurrentProvider.getName().equals(provider.getName());
        mCurrentProvider = provider;
    }

    public void setMasterProvider(EpgMasterProvider currentMasterProvider) {
        mCurrentMasterProvider = currentMasterProvider;
    }

    public void setZipCode(String zipcode) {
        mCurrentZipcode = zipcode;
    }

    /**
     * use to publish region choice to setup flow
     */
    public void setRegion(EpgRegion epgRegion) {
        mCurrentRegion = epgRegion;
    }

    public void setOptions(boolean useHD, boolean useSpanishChannels) {

        // The flag is set and the region manager is updated only when the value actually differs.
        // Toggling back does not clear the flag. Example: mUseHD starts true; setOptions(false, …)
        // sets the flag, and a later setOptions(true, …) leaves the flag set, so the callback
        // still receives onHDOptionChanged(true).
        if (mUseHD != useHD) {
            mHdOptionChanged = true;
            mUseHD = useHD;
            this.tmsProviderRegionManager.setHDOption(useHD);
        }

        if (mUseSpanish != useSpanishChannels) {
            mSpanishChannelsOptionChanged = true;
            mUseSpanish = useSpanishChannels;
            this.tmsProviderRegionManager.setSpanishChannelsOption(useSpanishChannels);
        }
    }

    /**
     * used to save the chosen tv setup and notify the listener of the result
     */
    public void providerSetupFinished(final FinalizeSetupListener finalizeSetupListener) {
        // The listener is only forwarded to, so finalizeSetupListener must be non-null or the
        // result callback throws.
        saveProviderSetup(new LocationServiceManager.SaveLocationListener() {

            @Override
            public void onSuccess() {
                finalizeSetupListener.onSuccess();
            }

            @Override
            public void onError() {
                finalizeSetupListener.onError();
            }
        });
    }

    public String getZipCode() {
        return mCurrentZipcode;
    }

    public EpgMasterProvider getMasterProvider() {
        return mCurrentMasterProvider;
    }

    /**
     * method that saves TV setup
     */
    private void saveProviderSetup(LocationServiceManager.SaveLocationListener listener) {
        // The AppPreferences flag decides whether the zip code collected in setup is sent with the
        // provider. mCurrentRegion is passed as is, so it is null if no region was chosen.
        if (isZipCodeNeeded()) {
            tmsProviderRegionManager.setSelectedZipcodeProviderAndRegion(mCurrentProvider, mCurrentZipcode, mUseHD, mUseSpanish, mCurrentRegion, listener);
        } else {
            tmsProviderRegionManager.setSelectedProviderAndRegion(mCurrentProvider, mUseHD, mUseSpanish, mCurrentRegion, listener);
        }
    }

    /**
     * Does the Provider's Finder required a zipcode
     * 
     * @return true if the zipcode is required
     */
    public boolean isZipCodeNeeded() {
        return BeldetroApplication.get(AppPreferences.class).isScheduleFindProviderByZipcode();
    }

    /**
     * Does the schedule get filtered by region
     * 
     * @return true if the provider's region is required
     */
    public boolean isRegionNeeded() {
        return BeldetroApplication.get(AppPreferences.class).isScheduleFilterByRegion();
    }

    private void changeTVGuide(boolean differentProvider) {
        // Every provider change resets the managers, but RemoteControlManager is told only when
        // the provider name actually differs.
        BeldetroApplication.getInstance().resetManagers();
        if (differentProvider) {
            RemoteControlManager remoteManager = BeldetroApplication.get(RemoteControlManager.class);
            remoteManager.onProviderChanged();
        }
    }

}
