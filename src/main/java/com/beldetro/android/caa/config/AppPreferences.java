package com.beldetro.android.caa.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.configservice.model.ConfigRateReminder;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountry;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountryRemoteControl;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountrySchedule;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountryTwitter;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.events.config.EnvironmentChangeEvent;
import com.beldetro.android.caa.events.feed.BestOfBeamlyChangeEvent;
import com.beldetro.android.caa.events.user.ClearTokensEvent;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.remotecontrol.devices.DeviceType;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.RefreshableToken;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.sky.SkyLoginData;
import com.beldetro.android.caa.sky.SkyRegion;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserPrivacyManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper.SharedPreferencesKey;
import com.beldetro.android.caa.utils.VersionNumber;

import data.DataSource;

import epg.CurrentProviderManager;
import epg.EpgProvider;
import epg.EpgRegion;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Utils;

import org.scribe.model.Token;

/**
 * Singleton store for app settings, backed by SharedPreferencesWrapper. It is also a DataSource,
 * so listeners are notified after several writes: the user agent, Twitter tokens, Xfinity tokens,
 * Sky data, the HD option and country config. Most getters read storage on every call. The
 * environment, manual devices, pairings and Twitter clients are cached on first read.
 */
@SuppressLint("CommitPrefEdits")
@Singleton
public class AppPreferences extends DataSource implements DataSource.DataListener {

    public static final int DEFAULT_APP_VERSION_CODE = 1;

    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Static, so all instances in the process share one list. It is loaded lazily by
     * getRemoteControlManualDevices and stays null until then.
     */
    public static RemoteControlManualDeviceConfig manualDeviceConfig;
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    private final Context mContext;
    private final Bus mBus;

    private Environment.Tier currentEnvironment;

    private int appVersionCode;
    private VersionNumber appVersionNumber;
    private String userAgent;
    private String appVersion;
    private boolean debugMode;
    private boolean fullLoggingEnabled;
    private boolean firstLaunch;
    /**
     * Held only in memory, so it starts false again whenever a new instance is created.
     */
    private boolean rateReminderIsAlreadyShownInThisSession;  // the reminder can appear only 1 time in 1 session (if all conditions is meet)
    private RemotePairingConfig remotePairingConfig;
    private List<String> whitelistedTwitterClients;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. Used when no server value has been saved.
     */
    private final long DEFAULT_TIME_BEFORE_FIRST_REMINDER_VALUE = 24 * 60 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes.
     */
    private final long DEFAULT_TIME_BEFORE_REMINDER_VALUE = 10 * 60 * 1000;
    /**
     * 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, fourteen days. This is computed in int
     * arithmetic and stays below Integer.MAX_VALUE (2,147,483,647). Raising the day count past 24
     * would overflow before the widening to long.
     */
    private final long DEFAULT_TIME_BETWEEN_REMINDERS_VALUE = 14 * 24 * 60 * 60 * 1000;
    private final int DEFAULT_MIN_NUMBER_REMINDERSVALUE = 3;

    private boolean epgShouldAnimateIn = true;

    /**
     * Order matters in this constructor. The zone check can wipe everything, so it runs first. The
     * launch count is read after it, so a wiped store counts as a first launch. debugMode and
     * appVersionNumber must be set before refreshUserAgent, which reads both.
     */
    @Inject
    public AppPreferences(@AppModule.ForApplication Context context, SharedPreferencesWrapper sharedPreferencesWrapper, Bus bus) {
        super("appPreferences");
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
        mContext = context;
        mBus = bus;

        // We add the following shared preference to detect an upgrade in the zone
        String previousZone = mSharedPreferencesWrapper.getString(SharedPreferencesKey.ZONE, null);
        // First run with no stored zone: only record the zone and keep the other keys.
        if (previousZone == null) {
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.ZONE, BuildConfig.ZONE, true);
        } else if (!previousZone.equals(BuildConfig.ZONE)) {
            // clear shared preferences and save zone
            mSharedPreferencesWrapper.clearAll();
            // Zone differs from the stored one: every key is dropped, including launch count, anon
            // UID and session ID. The constructor then rebuilds the anon UID and session ID below.
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.ZONE, BuildConfig.ZONE, true);
        }

        // First line of business - determine legacy user status
        int launchCount = getLaunchCount();
        // Must run before anything increments the launch count. A count of 0 here is what marks a
        // fresh install as non-legacy.
        initializeLegacyUsersIfNecessary(launchCount == 0);

        // Stays null if the package lookup fails. The fields below then fall back to version code
        // 1 and an empty version name.
        PackageInfo packageInfo = null;
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // do nothing
        }

        // Fixed to false. Every debug-gated check in this class therefore takes its release path:
        // getEnvironment is always LIVE, isFamilyModeDebug and isTestConfigEnabled are always
        // false, isShowRateAppEnabled is always true, and shouldOfferBestOfBeamlyShortcut is
        // always false.
        debugMode = false;
        fullLoggingEnabled = debugMode;
        Log.d("Beamly-CONFIG", String.format("Debug Mode: %s - Logging Mode: %s", debugMode, fullLoggingEnabled));
        // The fallback is DEFAULT_APP_VERSION_CODE, which setAppVersionCode refuses to persist.
        appVersionCode = packageInfo != null ? packageInfo.versionCode : DEFAULT_APP_VERSION_CODE;
        final String versionName = packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
        appVersionNumber = new VersionNumber(versionName);
        // Plain concatenation with no separators: zone, then version name, then the partner's
        // versionCode.
        appVersion = BuildConfig.ZONE + versionName + BuildConfig.PARTNER.versionCode;
        // Also calls dispatchDataListeners while the object is still being constructed.
        refreshUserAgent();
        if (getAnonUid() == null) {
            // The "a:a:" prefix plus a random UUID is the fallback returned by getUid when no ZUID
            // is stored.
            setAnonUid("a:a:" + UUID.randomUUID().toString());  // generate anon uid for first launch ever
        }

        // A session ID survives restarts. Only createNewSessionId replaces it, and logout and
        // token clearing both call it.
        if (getSessionId() == null) {
            createNewSessionId();
        }

        // We read launch count to determine if first launch or not
        // If launch count is clear (user removed application's data ) - it's first launch
        firstLaunch = getLaunchCount() == 0;
    }

    /**
     * @return Current build version code
     */
    public int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * @return Current build version number
     */
    public VersionNumber getAppVersionNumber() {
        return appVersionNumber;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Version string used in analytics, the user agent and the powered-by header
     */
    public String getAppVersionVariable() {
        final StringBuilder version = new StringBuilder();
        version.append("CAA");
        version.append("-").append(BuildConfig.ZONE).append(appVersionNumber).append("-").append(BuildConfig.VERSION_CODE);
        version.append(mContext.getResources().getBoolean(R.bool.analytics_report_as_tablet) ? "-tablet" : "");
        version.append("-").append(BuildConfig.PARTNER.appStoreCode);
        version.append("-").append(BuildConfig.FLAVOR_tvc);
        final Environment.Tier env = getEnvironment();
        if (env != Environment.Tier.LIVE) {
            version.append("-").append(env.toString().toLowerCase(Locale.getDefault()));
        }
        return version.toString();
    }

    /**
     * Produces "<app_name>/<version variable> Android:<SDK_INT>(<os.version>) <MANUFACTURER>
     * <MODEL> : <DISPLAY> : <language>". For example, SDK 19 gives "Android:19". The "(...)" part
     * is dropped when os.version is null. Listeners are dispatched on every call.
     */
    private void refreshUserAgent() {
        final String osVersion = System.getProperty("os.version");
        final String smallOsVersion = (osVersion != null ? ("(" + osVersion + ")") : "");

        final String fullAppDetails = String.format("%s Android:%d%s %s %s : %s : %s",
                getAppVersionVariable(),
                Build.VERSION.SDK_INT,
                smallOsVersion,
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL,
                android.os.Build.DISPLAY,
                Locale.getDefault().getLanguage());

        userAgent = mContext.getResources().getString(R.string.app_name) + "/" + fullAppDetails;

        dispatchDataListeners();
    }

    /**
     * @return whether this is a debug build or not.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @return if full logging is enabled or not
     */
    public boolean isFullLoggingEnabled() {
        return fullLoggingEnabled;
    }

    /**
     * @return whether Google Play services is available or not.
     */
    public boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, or any Throwable from the Play services call, yields
        // false.
        boolean googlePlayAvailable = false;
        try {
            final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            switch (status) {
                case ConnectionResult.SUCCESS:
                    googlePlayAvailable = true;
                    break;
            }
        } catch (final Throwable e) {
            Logger.e(TAG, "Unable to connect to Google Play services", e);
        }
        return googlePlayAvailable;
    }

    public void createNewSessionId() {
        // The old ID is removed before the new random UUID is written.
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SESSION_ID);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SESSION_ID, UUID.randomUUID().toString(), false);
    }


    /**
     * @return the current environment
     */

    public Environment.Tier getEnvironment() {

        // The tier is resolved only on the first call in debug mode and cached afterwards. A
        // missing (-1) or out-of-range stored index falls back to LIVE.
        if (!debugMode) {
            return Environment.Tier.LIVE; // Always return live mode provider in CAA for now
        } else {
            if (currentEnvironment == null) {
                final Environment.Tier[] tiers = Environment.getAvailableTiers(this);
                final int index = mSharedPreferencesWrapper.getInt(SharedPreferencesKey.ENVIRONMENT, -1);
                final boolean validIndex = index >= 0 && index < tiers.length;
                currentEnvironment = validIndex ? tiers[index] : Environment.Tier.LIVE;
            }

            return currentEnvironment;
        }
    }

    /**
     * Sets the current environment. Also writes to shared preferences and dispatches an EnvironmentChangeEvent.
     *
     * @param env the new environment
     */
    public void setEnvironment(Environment.Tier env) {
        // env must not be null, because its ordinal is what gets stored. Reordering the Tier
        // constants changes which tier an already-stored index maps to. The cache is updated
        // before the event is posted, so subscribers read the new tier.
        currentEnvironment = env;
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.ENVIRONMENT, env.ordinal(), true);
        mBus.post(new EnvironmentChangeEvent());
    }

    /**
     * @return True of first application's launch (or app data has been cleaned), otherwise false
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Reset 'firstLaunch' flag
     */
    public void clearFirstLaunch() {
        // Only the in-memory flag is reset. The stored launch count is untouched, so a new
        // instance recomputes the flag from that count.
        firstLaunch = false;
    }

    public int getLaunchCount() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.LAUNCHCOUNT, 0);
    }

    public void incrementLaunchCount() {
        final int launchCount = mSharedPreferencesWrapper.getInt(SharedPreferencesKey.LAUNCHCOUNT, 0);
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.LAUNCHCOUNT, launchCount + 1, false);

    }

    public void resetUserHasSeenMenuCount() {
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.USER_HAS_SEEN_MENU, 0,
                false);
    }

    public int getUserHasSeenMenuCount() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.USER_HAS_SEEN_MENU, 0);
    }

    /**
     * The write happens only while the stored count is at most 5, so the count stops at 6. For
     * example, 5 becomes 6 and stays 6 on later calls.
     */
    public void incrementUserHasSeenMenuCount() {
        final int menuCount = mSharedPreferencesWrapper.getInt(SharedPreferencesKey.USER_HAS_SEEN_MENU, 0);
        if (menuCount <= 5) {
            mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.USER_HAS_SEEN_MENU, menuCount + 1,
                    false);
        }

    }

    /**
     * @return the TVC (region, tv country) of the user
     */
    public String getTVC() {
        // Defaults to the build's TVC ("au") until setCommonConfig stores the country from config.
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TVC, BuildConfig.FLAVOR_tvc);
    }

    public boolean isScheduleFindProviderByZipcode() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SCHEDULE_FIND_PROVIDER_BY_ZIPCODE,
                BuildConfig.FLAVOR_tvc.equalsIgnoreCase("us"));
    }

    public boolean isScheduleFilterByRegion() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SCHEDULE_FILTER_BY_REGION,
                !BuildConfig.FLAVOR_tvc.equalsIgnoreCase("us"));
    }

    /**
     * Persists the country config and returns true only when the config's TVC differs from the
     * previously stored one. A null config is a no-op that returns false. Schedule, remote control
     * and Twitter sections are dereferenced without checks, so they must be present.
     */
    public boolean setCommonConfig(CurrentProviderManager currentProviderManager, ConfigSupportedCountry config, LocationServiceManager locationServiceManager) {
        boolean needToRefreshUserAgent = false;
        if (config != null) {
            String oldTVC = getTVC(); // save old TVC before
            // Stored in lower case using the default locale.
            String newTVC = config.getCountryTVC().toLowerCase(Locale.getDefault());
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TVC, newTVC, false);

            ConfigSupportedCountrySchedule schedule = config.getSchedule();

            // Called before the schedule flags below are overwritten.
            currentProviderManager.setDefaultProviderIfNotSet(schedule, locationServiceManager);
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SCHEDULE_FIND_PROVIDER_BY_ZIPCODE, schedule.isFindProviderByZipCode(), false);
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SCHEDULE_FILTER_BY_REGION, schedule.isFilterByRegion(), false);

            ConfigSupportedCountryRemoteControl remoteControl = config.getRemoteControl();
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.REMOTECONTROL_SUPPORTED, remoteControl.isRemoteControlSupported(), false);
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.XFINITY_REMOTECONTROL_SUPPORTED, remoteControl.isXfinityRemoteControlSupported(), false);

            ConfigSupportedCountryTwitter twitter = config.getTwitter();
            // Save whitelisted twitter apps
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            String json = gson.toJson(twitter.getWhitelistedTwitterApps());
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TWITTER_WHITELISTED_CLIENTS, json, false);

            // Save twitter follow user
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TWITTER_FOLLOW_USER, twitter.getTwitterFollowUser(), false);

            // Save Search service
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SEARCH_SERVICE_ENABLED, config.isSearchServiceEnabled(), false);

            // update version and dispatch data listeners

            needToRefreshUserAgent = !newTVC.equals(oldTVC);
            // Listeners are notified exactly once on either branch, because refreshUserAgent
            // dispatches them itself.
            if (needToRefreshUserAgent) {
                refreshUserAgent();
            } else {
                dispatchDataListeners();
            }


        }
        return needToRefreshUserAgent;


    }

    public String getTimeZoneCode() {
        // Falls back to the device's current zone ID when none has been saved.
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TIMEZONE_CODE, TimeZone.getDefault().getID());
    }

    public void setTimeZoneCode(String timezone) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TIMEZONE_CODE, timezone, true);
    }

    public String getMacroRegion() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.MACRO_REGION, "default");
    }

    public void setMacroRegion(String macroRegion) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.MACRO_REGION, macroRegion, true);
    }

    public String getAdRegion() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.AD_REGION, "1");
    }

    public void setAdRegion(String adRegion) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.AD_REGION, adRegion, true);
    }

    public EpgProvider getUserProvider() {
        String providerString = mSharedPreferencesWrapper.getString(SharedPreferencesKey.PROVIDER, null);
        return providerString != null ? new EpgProvider(providerString) : null;
    }

    public void setUserProvider(EpgProvider userProvider) {
        // Passing null stores a null provider string and an ID of -1. -1 is the same value
        // getUserProviderId returns when nothing is saved.
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.PROVIDER, userProvider != null ? userProvider.serializeToString() : null, false);
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.PROVIDER_ID, userProvider != null ? userProvider.getId() : -1, false);
    }

    public long getUserProviderId() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.PROVIDER_ID, -1);
    }

    public EpgRegion getUserRegion() {
        String regionString = mSharedPreferencesWrapper.getString(SharedPreferencesKey.REGION, null);
        return regionString != null ? new EpgRegion(regionString) : null;
    }

    public void setUserRegion(EpgRegion userRegion) {
        // Same null convention as setUserProvider: null string and -1 ID.
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.REGION, userRegion != null ? userRegion.serializeToString() : null, false);
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.REGION_ID, userRegion != null ? userRegion.getId() : -1, false);
    }

    public long getUserRegionId() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.REGION_ID, -1);
    }

    public String getUserZipcode() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.ZIPCODE, null);
    }

    public void setUserZipcode(String userZipcode) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.ZIPCODE, userZipcode, false);
    }

    public boolean isUseHD() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.USE_HD, true);
    }

    public void setUserUseHD(boolean userUsesHD) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.USE_HD, userUsesHD, false);
    }

    public boolean isUseSpanishChannels() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.USE_SPANISH, false);
    }

    public void setUseSpanishChannels(boolean userUsesSpanish) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.USE_SPANISH, userUsesSpanish, false);
    }

    public void saveDefaultSchedule(ConfigSupportedCountrySchedule config) {
        if (config != null) {
            final String json = new Gson().toJson(config);
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.DEFAULT_SCHEDULE, json, false);
        }
    }

    /**
     * Returns null when nothing is saved, when the saved string is empty, or when it fails to
     * parse. Parse failures are only logged.
     */
    public ConfigSupportedCountrySchedule getDefaultSchedule() {
        String json = mSharedPreferencesWrapper.getString(SharedPreferencesKey.DEFAULT_SCHEDULE, null);

        ConfigSupportedCountrySchedule config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                config = new Gson().fromJson(json, ConfigSupportedCountrySchedule.class);
            } catch (Exception ex) {
                // invalid json in preferences
                Logger.e("zepg", "Loading default epg from preferences failed.", ex);
            }
        }
        return config;
    }

    public void setDetectedMasterProvider(String masterProvider) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.PROVIDER_DETECTED_MASTERPROVIDER, masterProvider, false);
    }

    public String getDetectedMasterProvider() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.PROVIDER_DETECTED_MASTERPROVIDER, null);
    }

    /**
     * Unlike setUserUseHD, this also notifies data listeners.
     */
    public void setTVGuideHDOption(boolean useHD) {
        setUserUseHD(useHD);
        dispatchDataListeners();
    }

    public void setTVGuideSpanishChannelsOption(boolean useSpanishChannels) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.USE_SPANISH, useSpanishChannels, true);
    }


    public int getRateAppShowCount() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.RATEAPP_REMINDER_SHOWCOUNT, 0);
    }

    public int getAppVersionCodeFromPref() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.APP_VERSION_CODE, DEFAULT_APP_VERSION_CODE);
    }

    public VersionNumber getAppVersionNumberFromPref() {
        String appVersionNumberAsString = mSharedPreferencesWrapper.getString(SharedPreferencesKey.APP_VERSION_NAME, null);
        // A missing stored name yields VersionNumber.NO_VERSION rather than null.
        return (appVersionNumberAsString == null) ? VersionNumber.NO_VERSION : new VersionNumber(appVersionNumberAsString);
    }

    public void incrementRateAppShowCount() {
        final int showCount = mSharedPreferencesWrapper.getInt(SharedPreferencesKey.RATEAPP_REMINDER_SHOWCOUNT, 0);
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.RATEAPP_REMINDER_SHOWCOUNT, showCount + 1, false);
    }

    public void resetIncrementRateAppShowCount() {
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.RATEAPP_REMINDER_SHOWCOUNT, 0, false);
    }


    /**
     * @return Returns true if user has long long ago decided not being forced annoyed anymore by google and
     * now desides to not see another see those evil and annoying google Rate This App Dialogs ever again
     */
    public boolean isRateAppDontShowMeAgain() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.RATEAPP_REMINDER_DONTSHOW_ME_AGAIN, false);
    }

    /**
     * Save user choice "never show any rate this app dialog ever again"
     */
    public void setRateAppDontShowMeAgain(boolean dontShow) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.RATEAPP_REMINDER_DONTSHOW_ME_AGAIN, dontShow, false);

    }


    /**
     * 0 means no date has ever been stored. The first call stamps the current server time and
     * persists it, so the first-reminder delay counts from that call.
     */
    public long getRateAppReminderLastShowDateMillis() {
        long lastShownDate = mSharedPreferencesWrapper.getLong(SharedPreferencesKey.RATEAPP_REMINDER_LASTSHOWDATE, 0);

        // Update "lastShownDate" variable while app launching first time
        if (lastShownDate == 0) {
            lastShownDate = ServerTime.getInstance().getNow();
            updateRateAppReminderLastShowDateMillis(lastShownDate);
        }

        return lastShownDate;
    }

    public long getRateAppSessionStartTimeDateMillis() {
        // The default of "now" is not persisted, so repeated calls with nothing stored return
        // different times.
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.RATEAPP_APP_SESSION_START_TIME, ServerTime.getInstance().getNow());
    }

    public void updateRateAppReminderLastShowDateMillis(long now) {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_LASTSHOWDATE, now, false);
    }

    public void setAppVersionCode(int appVersionCode) {

        // A code equal to DEFAULT_APP_VERSION_CODE (1) is never written, so the previously stored
        // code stays in place. 1 is also the constructor's fallback when package info is missing.
        if (appVersionCode != AppPreferences.DEFAULT_APP_VERSION_CODE) {
            mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.APP_VERSION_CODE, appVersionCode, false);
        }
    }

    public void setAppVersionNumber(VersionNumber appVersionNumber) {
        // appVersionNumber must not be null.
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.APP_VERSION_NAME, appVersionNumber.toString(), false);
    }

    /**
     * Retrieves the ID of this session.
     *
     * @return the user's session ID
     */
    public String getSessionId() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.SESSION_ID, null);
    }

    /**
     * Sets the user's anonymous UID. This should be of the form {@code [APP-NAME]:[AWS REGION ID]:[USER ID]}.
     *
     * @param anonUid the user's anonymous UID
     */
    public void setAnonUid(final String anonUid) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.ANON_UID, anonUid, true);
    }

    public String getAnonUid() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.ANON_UID, null);
    }

    /**
     * Retrieves the ZUID for the current user.
     *
     * @return the ZUID, or {@code null} if it is not set
     */
    public String getZuid() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.ZUID, null);
    }

    /**
     * Gets the ZUID of the current user, or the anonymous UID if no ZUID is set.
     *
     * @return the user's UID
     */
    public String getUid() {
        String zuid = getZuid();
        // A stored ZUID always wins over the anonymous UID.
        return (zuid == null) ? getAnonUid() : zuid;
    }

    /**
     * @return True if user has beldetro account, otherwise false
     */

    public boolean hasBeldetroAccount() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.USER_HAS_BELDETRO_ACCOUNT, false);
    }

    public void setHasBeldetroAccount(boolean beldetroAccount) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.USER_HAS_BELDETRO_ACCOUNT, beldetroAccount, false);
    }

    /**
     * Sets the user's ZUID. This can be {@code null} to clear the ZUID.
     *
     * @param zuid the ZUID of the current user
     */
    public void setBeldetroUid(String zuid) {
        // Uses the two-argument saveString, unlike most setters here.
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.ZUID, zuid);
    }

    /**
     * @return the stored twitter token for this user.
     */
    public String getTwitterToken() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TWITTER_TOKEN, null);
    }

    /**
     * @return the stored twitter secret for this user.
     */
    public String getTwitterSecret() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TWITTER_SECRET, null);
    }

    /**
     * Clear the Twitter Authentication Token and Secret
     */
    public void clearTwitterTokenAndSecret() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.TWITTER_TOKEN);
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.TWITTER_SECRET);
    }

    /**
     * Save the Twitter Authentication token and secret
     *
     * @param token  Twitter token
     * @param secret Twitter secret
     */
    public void setTwitterTokenAndSecret(String token, String secret) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TWITTER_TOKEN, token, false);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TWITTER_SECRET, secret, false);
        dispatchDataListeners();
    }

    /**
     * Check if the family mode is turned on
     *
     * @return The status of family mode
     */
    public boolean isFamilyModeEnabled() {
        // The default is true for "us" and "au". Because getTVC itself defaults to "au", family
        // mode is on until something is stored.
        boolean defaultFamilyModeEnabled =
                getTVC().equalsIgnoreCase("us") || getTVC().equalsIgnoreCase("au");
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.FAMILYMODE_ENABLED, defaultFamilyModeEnabled);
    }

    public void setFamilyModeEnabled(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.FAMILYMODE_ENABLED, enabled, true);
    }

    /**
     * Check if the sounds are enabled
     *
     * @return The status of the sounds
     */
    public boolean isSoundsEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SOUNDS_ENABLED, true);
    }

    public void setSoundsEnabled(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SOUNDS_ENABLED, enabled, true);
    }

    /**
     * Check if the vibrate is enabled
     *
     * @return The status of the vibrate
     */
    public boolean isVibrateEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.VIBRATE_ENABLED, false);
    }

    public void setVibrateEnabled(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.VIBRATE_ENABLED, enabled, true);
    }

    /**
     * @return the status of RemoteControl in the country
     */
    public boolean isRemoteControlSupported() {
        // Both remote-control flags default to true until setCommonConfig saves the country
        // config.
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.REMOTECONTROL_SUPPORTED, true);
    }

    public boolean isXfinityRemoteControlSupported() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.XFINITY_REMOTECONTROL_SUPPORTED, true);
    }

    public int getRemoteReminderCount(DiscoveryService discovery) {
        return mSharedPreferencesWrapper.getRemoteReminderCount(discovery);
    }

    public void disableRemoteReminder(DiscoveryService discovery) {
        mSharedPreferencesWrapper.disableRemoteReminder(discovery);
    }

    public void incrementRemoteReminderCount(DiscoveryService discovery) {
        mSharedPreferencesWrapper.incrementRemoteReminderCount(discovery);
    }

    public long getRemoteReminderLastShown(DiscoveryService discovery) {
        return mSharedPreferencesWrapper.getRemoteReminderLastShown(discovery);
    }

    /**
     * Check if the auto change channels in guide is enabled
     *
     * @return The status of auto change channels
     */
    public boolean isAutoChangeChannelsEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.AUTOCHANGECHANNELS_ENABLED, false);
    }

    public void setAutoChangeChannelsEnabled(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.AUTOCHANGECHANNELS_ENABLED, enabled, true);
    }

    /**
     * Gets the preferred remote control device
     *
     * @return The devices unique identifier
     */
    public String getRemotePreferredDevice() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.REMOTE_PREFERRED_DEVICE, null);
    }

    /**
     * Sets the preferred remote control device. Set to null for none.
     *
     * @param device The device to set as preferred
     */
    public void setRemotePreferredDevice(RemoteControllableDevice device) {
        if (device != null) {
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.REMOTE_PREFERRED_DEVICE, device.getUniqueIdentifier(), false);
        } else {
            mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.REMOTE_PREFERRED_DEVICE);
        }
    }

    public boolean isRemoteDeviceKnown(RemoteControllableDevice device) {
        return mSharedPreferencesWrapper.isRemoteDeviceKnown(device);
    }

    public void setRemoteDeviceKnown(RemoteControllableDevice device) {
        mSharedPreferencesWrapper.setRemoteDeviceKnown(device);
    }

    /**
     * Inner, non-static class. equals matches on type, ip and bssid but ignores id, so a device
     * with a changed ID still counts as the same entry. ip and bssid must not be null on the
     * receiver. hashCode is not overridden, so only list-based lookups are consistent.
     */
    public class RemoteControlManualDevice {
        public DeviceType type;
        public String ip;
        public String bssid;
        public String id;

        public RemoteControlManualDevice(DeviceType type, String ip, String bssid, String id) {
            super();
            this.type = type;
            this.ip = ip;
            this.bssid = bssid;
            this.id = id;
        }

        @Override
        public boolean equals(Object d) {
            return d instanceof RemoteControlManualDevice && this.type == ((RemoteControlManualDevice) d).type &&
                    this.ip.equals(((RemoteControlManualDevice) d).ip) &&
                    this.bssid.equals(((RemoteControlManualDevice) d).bssid);
        }
    }

    public class RemoteControlManualDeviceConfig {
        ArrayList<RemoteControlManualDevice> devices = new ArrayList<RemoteControlManualDevice>();
    }

    /**
     * Adds a device to the manual device list
     */
    public void addRemoteControlManualDevice(DeviceType type, String ip, String bssid, String id) {
        // Ensures the static list is loaded before contains and add touch it.
        getRemoteControlManualDevices();
        RemoteControlManualDevice d = new RemoteControlManualDevice(type, ip, bssid, id);
        // Duplicates are skipped, but the list is rewritten to storage either way.
        if (!manualDeviceConfig.devices.contains(d)) {
            manualDeviceConfig.devices.add(d);
        }

        //save the list
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();
        String json = gson.toJson(manualDeviceConfig);
        Logger.d(TAG, String.format("Saving manual devices: %s", json));
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.REMOTEDEVICES_MANUAL, json, true);
    }

    /**
     * Gets the manually added devices for this wifi
     *
     * @return List of manual devices
     */
    public ArrayList<RemoteControlManualDevice> getRemoteControlManualDevices() {
        // Loaded once per process. After that, the static list is the source of truth and the
        // stored JSON is only ever overwritten.
        if (manualDeviceConfig == null) {
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            String json = mSharedPreferencesWrapper.getString(SharedPreferencesKey.REMOTEDEVICES_MANUAL, null);
            Logger.d(TAG, String.format("Loding manual devices: %s", json));
            if (json != null) {
                manualDeviceConfig = gson.fromJson(json, RemoteControlManualDeviceConfig.class);
            } else {
                manualDeviceConfig = new RemoteControlManualDeviceConfig();
            }
        }
        return manualDeviceConfig.devices;
    }

    /**
     * Change the device id if we find the id with a better one. Also changes
     * the ID in any other place if the ID was present.
     *
     * @param oldDeviceId Old id to replace
     * @param newDevice   New device with better ID
     */
    public void changeDeviceId(String oldDeviceId, RemoteControllableDevice newDevice) {
        // The preferred device is switched only when it currently holds the old ID.
        if (getRemotePreferredDevice() != null) {
            // Change the preferred device
            if (getRemotePreferredDevice().equals(oldDeviceId)) {
                setRemotePreferredDevice(newDevice);
            }
        }
        // Ensures the static list is loaded before it is iterated.
        getRemoteControlManualDevices();
        // Change it in the list
        for (RemoteControlManualDevice d : manualDeviceConfig.devices) {
            // Only the first manual device with the old ID is renamed. The list is saved even when
            // nothing matched.
            if (d.id != null && d.id.equals(oldDeviceId)) {
                d.id = newDevice.getUniqueIdentifier();
                break;
            }
        }

        // save the list
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();
        String json = gson.toJson(manualDeviceConfig);
        Logger.d(TAG, String.format("Saving manual devices: %s", json));
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.REMOTEDEVICES_MANUAL, json, true);
    }

    /**
     * @return Boolean true if family mode is set to debug
     */
    public boolean isFamilyModeDebug() {
        return debugMode && mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.FAMILYMODE_DEBUG, false);
    }

    public void setFamilyModeDebug(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.FAMILYMODE_DEBUG, enabled, true);
    }

    /**
     * @return Boolean true if rate app menu option is show, or false not displayed
     */
    public boolean isShowRateAppEnabled() {
        if (debugMode) {
            // In debug mode the menu option is hidden unless enabled explicitly. Outside debug
            // mode it is always shown.
            return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.ENABlE_RATE_APP_IN_DEBUG, Boolean.valueOf(false));
        }
        return true;
    }

    public void setShowRateAppEnabled(final boolean enabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.ENABlE_RATE_APP_IN_DEBUG, enabled, false);
    }

    public boolean isSetupCompleted() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SETUP_COMPLETED, false);
    }

    public void setupCompleted() {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SETUP_COMPLETED, true, true);
    }

    public long getSetupEpgPopupLastShown() {
        // -1 means the popup has never been shown.
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.SETUP_EPG_POPUP_LASTSHOWDATE, -1);
    }

    public void updateSetupEpgPopupLastShown() {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.SETUP_EPG_POPUP_LASTSHOWDATE, ServerTime.getInstance().getNow(), false);
    }

    /**
     * @return True if test config ise enabled for test services. Only works in DEBUG mode</br>
     * Default value - <code>DISABLED</code>
     */
    public boolean isTestConfigEnabled() {
        return isDebugMode() && mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.TEST_CONFIG_ENABLED, false);
    }

    /**
     * @return True if Best Of Beamly is enabled, False - if disabled
     */
    public boolean isBestOfBeamlyEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.BEST_OF_BEAMLY, true);
    }

    public void setBestOfBeamlyEnabled(boolean isBestOfBeamlyEnabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.BEST_OF_BEAMLY, isBestOfBeamlyEnabled, false);
        mBus.post(new BestOfBeamlyChangeEvent(isBestOfBeamlyEnabled));
    }

    public void setTestConfigEnabled(boolean testConfigEnabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.TEST_CONFIG_ENABLED, testConfigEnabled, true);
    }

    public String getTestConfigWebUrl() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TEST_CONFIG_WEB_URL, "http://192.168.4.182:88/config.json");
    }

    public void setTestConfigWebUrl(String testConfigFileUrl) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.TEST_CONFIG_WEB_URL, testConfigFileUrl, true);
    }

    /**
     * Full sign-out. It clears more than onClearTokens: the start page and Sky login data as well.
     * The legacy flags are written as false rather than removed, so containsLegacyBeldetroUserKey
     * stays true and initializeLegacyUsersIfNecessary will not mark this install as legacy again.
     */
    public void onLogout() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.ZUID);
        AuthenticationFacade.clearAccessToken();
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.USER_HAS_BELDETRO_ACCOUNT);
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.START_PAGE);
        clearTwitterTokenAndSecret();
        setLegacyBeldetroUser(false);
        setLegacyUserSkipSession(false);
        clearSkyLoginData();
        createNewSessionId();
    }

    /**
     * Drops credentials and starts a new session, but keeps the start page, legacy flags and Sky
     * data. Subscribers learn about it through ClearTokensEvent.
     */
    public void onClearTokens() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.ZUID);
        AuthenticationFacade.clearAccessToken();
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.USER_HAS_BELDETRO_ACCOUNT);
        clearTwitterTokenAndSecret();
        createNewSessionId();
        mBus.post(new ClearTokensEvent());
    }


    /**
     * Remote control pairings
     */
    private class RemotePairingConfig {
        // deviceid -> map key->value
        HashMap<String, HashMap<String, String>> pairings = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * Loads from storage once. Later calls reuse the cached config even if storage changes.
     */
    private void getPairings() {
        if (remotePairingConfig == null) {
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            String json = mSharedPreferencesWrapper.getString(SharedPreferencesKey.REMOTE_PAIRINGS, null);
            Logger.d(TAG, String.format("Loding pairings: %s", json));
            if (json != null) {
                remotePairingConfig = gson.fromJson(json, RemotePairingConfig.class);
            } else {
                remotePairingConfig = new RemotePairingConfig();
            }
        }
    }

    private void savePairings() {
        // save the list
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();
        String json = gson.toJson(remotePairingConfig);
        Logger.d(TAG, String.format("Saving pairings: %s", json));
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.REMOTE_PAIRINGS, json, true);
    }

    public void removePairingForDevice(String deviceid) {
        getPairings();
        // Removing an unknown ID is harmless, but the config is rewritten to storage either way.
        remotePairingConfig.pairings.remove(deviceid);
        savePairings();
    }

    public String getUnpostedComment() {
        // Both comment drafts default to an empty string rather than null.
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.COMMENT_UNPOSTED_CONTENT, "");
    }

    public void setUnpostedComment(String content) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.COMMENT_UNPOSTED_CONTENT, content, true);
    }

    public String getCommentBroadcastEventId() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.COMMENT_BROADCAST_EVENT_ID, "");
    }

    public void setCommentBroadcastEventId(String broadcastEventId) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.COMMENT_BROADCAST_EVENT_ID, broadcastEventId, true);
    }

    public boolean getCommentToTwitterDefault() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.COMMENT_TWITTER_DEFAULT, false);
    }

    public void setCommentToTwitterDefault(boolean val) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.COMMENT_TWITTER_DEFAULT, val, false);
    }

    public boolean getCommentToFacebookDefault() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.COMMENT_FACEBOOK_DEFAULT, false);
    }

    public void setCommentToFacebookDefault(boolean val) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.COMMENT_FACEBOOK_DEFAULT, val, false);
    }

    public boolean getCommentToBeldetroDefault() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.COMMENT_BELDETRO_DEFAULT, true);
    }

    public void setCommentToBeldetroDefault(boolean val) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.COMMENT_BELDETRO_DEFAULT, val, false);
    }

    /**
     * @return list of enabled twitter clients if present, or null if no client config
     */
    public List<String> getWhitelistedTwitterClients() {
        // The parsed list is cached after the first successful read. It returns null while nothing
        // has been stored, and then reads storage again on the next call.
        if (whitelistedTwitterClients == null) {
            GsonBuilder gb = new GsonBuilder();
            Gson gson = gb.create();
            String json = mSharedPreferencesWrapper.getString(SharedPreferencesKey.TWITTER_WHITELISTED_CLIENTS, null);
            if (json != null) {
                whitelistedTwitterClients = gson.fromJson(json, new TypeToken<Collection<String>>() {
                }.getType());
            }
        }
        return whitelistedTwitterClients;
    }

    /**
     * @return A string containing user name to follow in twitter or {@code beldetro} user
     */
    public String getTwitterFollowUser() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.TWITTER_FOLLOW_USER, "beldetro");
    }

    /**
     * Save new social speed in the user preferences
     *
     * @param newSpeed The new social speed
     */
    public void setSocialSpeed(SocialSpeed newSpeed) {
        // Stored by ordinal, so reordering SocialSpeed changes the meaning of saved values.
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.SOCIAL_SPEED, newSpeed.ordinal(), true);
    }

    /**
     * @return the current social speed
     */
    public SocialSpeed getSocialSpeed() {
        final int index = mSharedPreferencesWrapper.getInt(SharedPreferencesKey.SOCIAL_SPEED, -1);
        // A missing (-1) or out-of-range index falls back to MEDIUM.
        final boolean validIndex = index >= 0 && index < SocialSpeed.values().length;
        return validIndex ? SocialSpeed.values()[index] : SocialSpeed.MEDIUM;
    }

    /**
     * @param xFinitySecret XFinity secret to be used for access token
     * @return Xfinity access token and refresh token or null if none found
     */
    public RefreshableToken getXfinityAccessToken(String xFinitySecret) {
        // A token is returned if either value is stored. The missing one reaches RefreshableToken
        // as null. The secret comes from the caller and is never persisted here.
        if (mSharedPreferencesWrapper.getString(SharedPreferencesKey.XFINITY_ACCESS_TOKEN, null) != null || mSharedPreferencesWrapper.getString(SharedPreferencesKey.XFINITY_REFRESH_TOKEN, null) != null) {
            return new RefreshableToken(new Token(
                    mSharedPreferencesWrapper.getString(SharedPreferencesKey.XFINITY_ACCESS_TOKEN, null),
                    xFinitySecret),
                    mSharedPreferencesWrapper.getString(SharedPreferencesKey.XFINITY_REFRESH_TOKEN, null));
        }
        return null;
    }

    /**
     * Set Xfinity Access and Refresh tokens
     *
     * @param refreshableToken Xfinity access and refresh tokens
     */

    public void setXfinityAccessToken(RefreshableToken refreshableToken) {
        // null clears both stored tokens. Listeners are notified in either case.
        if (refreshableToken != null) {
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.XFINITY_ACCESS_TOKEN, refreshableToken.getToken(), false);
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.XFINITY_REFRESH_TOKEN, refreshableToken.getRefreshToken(), false);
        } else {
            mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.XFINITY_ACCESS_TOKEN);
            mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.XFINITY_REFRESH_TOKEN);
        }
        dispatchDataListeners();
    }

    public void setSkyLoginData(SkyLoginData data) {
        // data must not be null. All four fields are written in a single call.
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SKY_REMOTE_TOKEN, data.tokenid, false);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SKY_REMOTE_PROFILE, data.profileid, false);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SKY_REMOTE_BOUQUET, data.bouquetid, false);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SKY_REMOTE_SUBBOUQUET, data.subbouquetid, false);
        dispatchDataListeners();
    }

    public SkyLoginData getSkyLoginData() {
        // Presence of the token key alone decides the result. Profile, bouquet and subbouquet may
        // still come back null.
        if (!mSharedPreferencesWrapper.contains(SharedPreferencesKey.SKY_REMOTE_TOKEN)) {
            return null;
        }
        return new SkyLoginData(
                mSharedPreferencesWrapper.getString(SharedPreferencesKey.SKY_REMOTE_TOKEN, null),
                mSharedPreferencesWrapper.getString(SharedPreferencesKey.SKY_REMOTE_PROFILE, null),
                mSharedPreferencesWrapper.getString(SharedPreferencesKey.SKY_REMOTE_BOUQUET, null),
                mSharedPreferencesWrapper.getString(SharedPreferencesKey.SKY_REMOTE_SUBBOUQUET, null));
    }

    public void clearSkyLoginData() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SKY_REMOTE_TOKEN);
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SKY_REMOTE_PROFILE);
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SKY_REMOTE_BOUQUET);
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SKY_REMOTE_SUBBOUQUET);
    }

    public SkyRegion getSkyRemoteRegion() {
        // Both region IDs must be present, otherwise the default region is returned. The HD flag
        // falls back to true.
        if (!mSharedPreferencesWrapper.contains(SharedPreferencesKey.SKY_REMOTE_REGION_ID)
                || !mSharedPreferencesWrapper.contains(SharedPreferencesKey.SKY_REMOTE_SUBREGION_ID)) {
            return SkyRegion.getDefault();
        }

        return new SkyRegion(mSharedPreferencesWrapper.getLong(SharedPreferencesKey.SKY_REMOTE_REGION_ID, Long.valueOf(0L)),
                mSharedPreferencesWrapper.getLong(SharedPreferencesKey.SKY_REMOTE_SUBREGION_ID, Long.valueOf(0L)),
                mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SKY_REMOTE_REGION_IS_HD, Boolean.valueOf(true)));
    }

    public void setSkyRemoteRegion(SkyRegion region) {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.SKY_REMOTE_REGION_ID, region.getId(), false);
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.SKY_REMOTE_SUBREGION_ID, region.getSubId(), false);
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SKY_REMOTE_REGION_IS_HD, region.isHD(), false);
        dispatchDataListeners();
    }

    /**
     * Forwards a change from a source this instance listens to on to its own listeners.
     */
    @Override
    public boolean onDataChanged() {
        dispatchDataListeners();
        return true;
    }

    public void setRateReminderSettings(ConfigRateReminder rateReminder) {

        // Server values are minutes, stored as milliseconds. For example, 1440 minutes × 60 × 1000
        // = 86,400,000 ms.
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER, rateReminder.getTimeBeforeFirstReminder() * 60L * 1000L, false);
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_REMINDER, rateReminder.getTimeBeforeReminder() * 60L * 1000L, false);
        // The count is stored as given, with no unit conversion.
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.RATEAPP_REMINDER_MIN_NO_OF_REMINDERS, rateReminder.getMinNumberOfReminders(), false);
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS, rateReminder.getTimeBetweenReminders() * 60L * 1000L, false);

    }


    /**
     * Need to update application or app cold start time
     */
    public void setRateAppSessionStartTimeDateMillis() {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_APP_SESSION_START_TIME, ServerTime.getInstance().getNow(), false);
    }

    public long getRateAppReminderTimeBeforeFirstRemindeInMillis() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER, DEFAULT_TIME_BEFORE_FIRST_REMINDER_VALUE);
    }

    public long getRateAppReminderTimeBeforeReminderInMillis() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_REMINDER, DEFAULT_TIME_BEFORE_REMINDER_VALUE);
    }

    public long getRateAppReminderTimeBetweenRemindersInMillis() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS, DEFAULT_TIME_BETWEEN_REMINDERS_VALUE);
    }

    public int getRateAppReminderMinNoOfReminders() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.RATEAPP_REMINDER_MIN_NO_OF_REMINDERS, DEFAULT_MIN_NUMBER_REMINDERSVALUE);
    }


    public boolean isRateReminderAlredySownInThisSession() {
        return rateReminderIsAlreadyShownInThisSession;
    }

    public void setRateReminderIsAlreadyShownInThisSession(boolean shown) {
        rateReminderIsAlreadyShownInThisSession = shown;
    }

    public boolean shouldEpgAnimateIn() {
        return epgShouldAnimateIn;
    }

    public void setShouldEpgAnimateIn(boolean animate) {
        this.epgShouldAnimateIn = animate;
    }

    public boolean shouldOfferBestOfBeamlyShortcut() {
        // Both flags are fixed to false in the constructor.
        return isDebugMode() || isFullLoggingEnabled();
    }

    /**
     * @return A string representing what kind of connection the device is on.</br>
     * Valid values are - 3G, Wifi, Unknown.
     */
    public String getHeaderConnectedBy() {
        String by = "Unknown";

        // "wifi" maps to "Wifi" and any "mobile" network maps to "3G" whatever its generation. Any
        // other type, or no active network, gives "Unknown".
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                final String type = info.getTypeName().toLowerCase(Locale.getDefault());
                if (type.equals("wifi")) {
                    by = "Wifi";
                } else if (type.equals("mobile")) {
                    by = "3G";
                }
            }
        }

        return by;
    }

    public String getHeaderPoweredBy() {
        return getAppVersionVariable();
    }

    /**
     * Hex SHA-1 (via Utils.sha1) of the UTF-8 bytes of getUid(). Returns null when neither a ZUID
     * nor an anon UID exists. UTF-8 support is mandatory in Java, so the catch branch does not run
     * in practice.
     */
    public String getHeaderIdentity() {
        String sha1 = null;
        String id = getUid();
        if (id != null) {
            try {
                sha1 = Utils.sha1(id.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sha1;
    }

    // region --DEBUG ONLY OPTIONS FOR QA-TEST--
    public boolean _DebugOnly_isRateApp1DayCheckIsDisabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_ONE_DAY_CHECK, false);
    }

    public void _DebugOnly_setRateAppOneDayCheckIsDisabled(boolean disabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_ONE_DAY_CHECK, disabled, false);
    }

    public boolean _DebugOnly_isRateAppCheckIsDisabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_CHECK, false);
    }

    public void _DebugOnly_setRateAppCheckIsDisabled(boolean disabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_CHECK, disabled, false);
    }

    /**
     * Saved unconverted, unlike setRateReminderSettings, which multiplies minutes by 60,000. The
     * matching getters return whatever number is stored here as milliseconds.
     */
    public void _DebugOnly_setRateRateAppTimeBeforeFirstReminder(long timeMillis) {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER, timeMillis, false);
    }

    public void _DebugOnly_setRateRateAppTimeBeforeReminder(long timeMillis) {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_REMINDER, timeMillis, false);
    }

    public void _DebugOnly_setRateRateAppTimeBetweenReminders(long timeMillis) {
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS, timeMillis, false);
    }

    public void _DebugOnly_setRateRateAppMinNoOfReminders(int minNumberValue) {
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.RATEAPP_REMINDER_MIN_NO_OF_REMINDERS, minNumberValue, false);
    }

    // endregion

    /**
     * Sets the GCM registration ID.
     *
     * @param registrationId the registration ID
     */
    public void setGcmRegistrationId(final String registrationId) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.GCM_REGISTRATION_ID, registrationId, false);
    }

    /**
     * Retrieves the GCM registration ID used for notifications, if registered.
     *
     * @return the registration ID
     */
    public String getGcmRegistrationId() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.GCM_REGISTRATION_ID, null);
    }

    /**
     * Stores the Google account display name to be shown in Settings.
     *
     * @param displayName the display name of the Google account
     */
    public void setGoogleAccountDisplayName(String displayName) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.GOOGLE_ACCOUNT_DISPLAY_NAME, displayName, false);
    }

    /**
     * Retrieves the display name of the active Google account, or {@code ""} if none has been set.
     *
     * @return the display name of the Google account
     */
    public String getGoogleAccountDisplayName() {
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.GOOGLE_ACCOUNT_DISPLAY_NAME, "");
    }

    /**
     * @return Shows if it should be enabled once config arrives
     */
    public boolean isSearchServiceEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SEARCH_SERVICE_ENABLED, true);
    }

    /**
     * Sets the user as opted in to contextual recommendations based on device preferences if they're not currently
     * logged in (to force asking when they first log in).
     *
     * @param currentUserManager the active CurrentUserMangager instance
     * @param userPrivacyManager the user privacy manager
     */
    public void setOptedInToContextualRecommendations(CurrentUserManager currentUserManager, UserPrivacyManager userPrivacyManager) {
        final CurrentUser currentUser = currentUserManager.getCurrentUser();
        if (currentUser != null) {
            // This will set the value on this instance to true and save
            userPrivacyManager.setOptedInToRecommendations(true);
        } else {
            mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.RECOMMENDATIONS_CONTEXTUAL_OPTIN, true, false);
        }
    }

    /**
     * @return true if upgrading to User Connector, otherwise false
     */
    public boolean isLegacyBeldetroUser() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.IS_LEGACY_BELDETRO_USER, false);
    }

    public void setLegacyBeldetroUser(boolean isLegacyBeldetroUser) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.IS_LEGACY_BELDETRO_USER, isLegacyBeldetroUser, false);
    }

    /**
     * @return true if we have initialized the upgrading process, otherwise false
     */
    public boolean containsLegacyBeldetroUserKey() {
        return mSharedPreferencesWrapper.contains(SharedPreferencesKey.IS_LEGACY_BELDETRO_USER);
    }

    /**
     * @return true if legacy user has skipped session and endpoint, otherwise false
     */
    public boolean isLegacyUserSkipSession() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.LEGACY_USER_SKIP_SESSION, false);
    }

    public void setLegacyUserSkipSession(boolean skip) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.LEGACY_USER_SKIP_SESSION, skip, false);
    }

    /**
     * @return if a provider has been set or not.
     */
    public boolean isProviderSetupFinished() {
        return mSharedPreferencesWrapper.contains(SharedPreferencesKey.PROVIDER);
    }

    /**
     * Gets a {@code boolean} flag indicating whether the user has opted in to recommendations based on location and
     * provider data. Outside the United States this is always {@code true}; in the United States the user's privacy
     * setting is used, falling back to the locally stored value (default {@code false}).
     *
     * @param currentUserManager the active CurrentUserManager instance
     */
    public boolean hasOptedInToContextualRecommendations(CurrentUserManager currentUserManager) {
        boolean enable;

        // Outside the "us" TVC the answer is always true.
        if ("us".equalsIgnoreCase(getTVC())) {
            final CurrentUser currentUser = currentUserManager.getCurrentUser();
            // Falls back to the locally stored opt-in, written by
            // setOptedInToContextualRecommendations while logged out, when there is no user or no
            // privacy settings.
            if (currentUser == null || currentUser.getSettings() == null || currentUser.getSettings().getPrivacy() == null) {
                enable = mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.RECOMMENDATIONS_CONTEXTUAL_OPTIN, Boolean.valueOf(false));
            } else {
                enable = currentUser.getSettings().getPrivacy().hasOptedInToRecommendations();
            }
        } else {
            enable = true;
        }

        return enable;
    }

    @Override
    public String toString() {
        return mSharedPreferencesWrapper.toString();
    }

    public void setStartPage(int fragment) {
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.START_PAGE, fragment, false);
    }

    public int getStartPage() {
        // Defaults to HomeActivity's start fragment. onLogout clears this key.
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.START_PAGE, HomeActivity.DEFAULT_FRAGMENT_TO_START_WITH);
    }

    /**
     * One place of truth for general notification (has to be converted to uri),
     * aligned with the back end.
     *
     * @return Default sound file, reference to the resource name
     */
    public String getSoundsGeneral() {

        String defaultSound = this.getSoundsGeneralDefault();
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.SOUNDS_GENERAL, defaultSound);
    }

    public String getSoundsGeneralDefault() {
        String packageName = BeldetroApplication.getInstance().getPackageName();
        return String.format(Locale.US, "android.resource://%s/%d", packageName, R.raw.generalnotification);
    }

    public void setSoundsGeneral(final String soundGeneral) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SOUNDS_GENERAL, soundGeneral);
    }

    public void clearSoundsGeneral() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SOUNDS_GENERAL);
    }

    /**
     * @return Default sound file, reference to the resource name
     */
    public String getSoundsReminder() {
        String defaultSound = this.getSoundsReminderDefault();
        return mSharedPreferencesWrapper.getString(SharedPreferencesKey.SOUNDS_REMINDER, defaultSound);
    }

    public String getSoundsReminderDefault() {
        String packageName = BeldetroApplication.getInstance().getPackageName();
        return String.format(Locale.US, "android.resource://%s/%d", packageName, R.raw.booking);
    }

    public String getSoundsStickerPost() {
        String packageName = BeldetroApplication.getInstance().getPackageName();
        return String.format(Locale.US, "android.resource://%s/%d", packageName, R.raw.stickersound);
    }

    public void setSoundsReminder(final String soundReminder) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.SOUNDS_REMINDER, soundReminder);
    }

    public void clearSoundsReminder() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SOUNDS_REMINDER);
    }

    public void setSlideNavigationPreferred(boolean slideNavPreferred) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.SLIDE_NAVIGATION, slideNavPreferred, true);
    }

    public boolean isSlideNavigationPreferred() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.SLIDE_NAVIGATION, false);
    }

    public void clearNavigationPreference() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesKey.SLIDE_NAVIGATION);
    }

    public boolean useSlideNavigation() {

        // Returns false unless a preference has been stored explicitly.
        if (mSharedPreferencesWrapper.contains(SharedPreferencesKey.SLIDE_NAVIGATION)) {
            return isSlideNavigationPreferred();
        } else {
            return false;
        }
    }

    /**
     * Initialize legacy users upon startup if they don't exist
     */
    public void initializeLegacyUsersIfNecessary(boolean isFirstLaunch) {
        // If we have never set this flag, we might need to ask the legacy user to generate a zuid
        if (!containsLegacyBeldetroUserKey()) {
            // Either branch stores IS_LEGACY_BELDETRO_USER, so this decision is made only once per
            // install, or again after the zone wipe.
            if (isFirstLaunch) {
                // This is a fresh install if we're here on the first launch
                setUpgradingLegacyUserToFalse();
            } else {
                // If we're not a first launch, but this key hasn't been set, we're an existing user who needs to generate a zuid.
                setLegacyBeldetroUser(true);
            }
        }
    }

    /**
     * Override the path that sets new users not to be legacy users
     */
    public void setUpgradingLegacyUserToFalse() {
        setLegacyUserSkipSession(false);
        setLegacyBeldetroUser(false);
    }

    public void setCurrentUser(CurrentUser currentUser) {
        String currentUserJson = createCurrentUserGsonBuilder().toJson(currentUser);
        mSharedPreferencesWrapper.saveString(SharedPreferencesKey.CURRENT_USER, currentUserJson, false);
    }

    public CurrentUser getCurrentUser() {
        // An empty string is passed to Gson when no user has been saved.
        String currentUserJson = mSharedPreferencesWrapper.getString(SharedPreferencesKey.CURRENT_USER, "");
        return createCurrentUserGsonBuilder().fromJson(currentUserJson, CurrentUser.class);
    }

    private Gson createCurrentUserGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
        return gsonBuilder.create();
    }

    /**
     * Saves the recently used stickers to shared preferences.
     */
    public void saveRecentlyUsedStickers(List<Sticker> stickers) {
        // null is stored as an empty string, which getLastUsedStickers reads back as null.
        if (stickers != null) {
            String stickersJSON = createCurrentUserGsonBuilder().toJson(stickers);
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.STICKERS_RECENTLY_USED, stickersJSON, false);
        } else {
            mSharedPreferencesWrapper.saveString(SharedPreferencesKey.STICKERS_RECENTLY_USED, "", false);
        }
    }

    /**
     * @return the recently used stickers, or null if none are saved
     */
    public ArrayList<Sticker> getLastUsedStickers() {
        ArrayList<Sticker> recentlyUsedStickers = null;
        String json = mSharedPreferencesWrapper.getString(SharedPreferencesKey.STICKERS_RECENTLY_USED, "");

        if (json != null && !json.isEmpty()) {
            recentlyUsedStickers = createCurrentUserGsonBuilder().fromJson(json, new TypeToken<ArrayList<Sticker>>() {
            }.getType());
        }

        return recentlyUsedStickers;
    }

    public boolean isSwrveEnabled() {
        return mSharedPreferencesWrapper.getBoolean(SharedPreferencesKey.DEBUG_SWRVE_ENABLED, true);
    }

    public void setSwrveEnabled(boolean isSwrveEnabled) {
        mSharedPreferencesWrapper.saveBoolean(SharedPreferencesKey.DEBUG_SWRVE_ENABLED, isSwrveEnabled, false);
    }

    /**
     * Sets last Home Activity closed time
     */
    public void setHomeActivityClosedNow() {
        // Uses the device clock, unlike the rate-reminder timestamps, which use ServerTime.
        mSharedPreferencesWrapper.saveLong(SharedPreferencesKey.HOME_ACTIVITY_CLOSED_TIME, System.currentTimeMillis(), false);
    }

    /**
     * @return last Home Activity closed time
     */
    public long getHomeActivityLastClosedTime() {
        return mSharedPreferencesWrapper.getLong(SharedPreferencesKey.HOME_ACTIVITY_CLOSED_TIME, 0);
    }

    /**
     * @param state state index
     */
    public void setMyTvWeekFilterState(int state) {
        mSharedPreferencesWrapper.saveInt(SharedPreferencesKey.MYTVWEEK_FILTER, state, false);
    }

    public int getMyTvWeekFilterState() {
        return mSharedPreferencesWrapper.getInt(SharedPreferencesKey.MYTVWEEK_FILTER, 0);
    }
}
