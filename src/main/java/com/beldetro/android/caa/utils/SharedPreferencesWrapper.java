/*
 * Keeps the app's settings in one private SharedPreferences file and offers typed getters and
 * setters keyed by the SharedPreferencesKey enum. Further helpers build keys by appending a
 * service class name or device identifier to a prefix constant. Every write goes through
 * saveChanges, which applies the editor. The WithNotification path then calls
 * dispatchDataListeners inherited from DataSource and the WithoutNotification path stops there, so
 * each write chooses whether listeners hear of it. getAsString reads any enum key by its declared
 * type, and toString uses it to dump selected keys as text.
 */
package com.beldetro.android.caa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserPrivacy;
import com.beldetro.android.caa.user.connector.user.UserSettings;

import data.DataSource;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lint's CommitPrefEdits check flags editors that are not committed where they are created. Here
 * every editor is passed to saveChanges, which calls apply, so the warning is suppressed for the
 * whole class.
 */
@SuppressLint("CommitPrefEdits")
@Singleton
public class SharedPreferencesWrapper extends DataSource {

    /**
     * All entries written by this class live in this one file, including prefixed and
     * resource-named keys. A different name would open a separate store that starts empty.
     */
    public static final String STORE_NAME = "beldetroConfig";

    /**
     * Assigned once in the constructor and used by every accessor. It is protected, so subclasses
     * read and write the same store.
     */
    protected SharedPreferences prefs;

    @Inject
    public SharedPreferencesWrapper(@AppModule.ForApplication Context context) {
        // Hands the label to the DataSource base. prefs is still null while the super constructor
        // runs.
        super("sharedpreferences");
        // MODE_PRIVATE limits the file to this app. Android caches one SharedPreferences instance
        // per name in a process, so other code opening the same name sees writes made here.
        this.prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each constant pairs the literal string written to the file with the Java type its value is
     * stored as. getAsString picks its getter from that type, so the type must match how the value
     * is actually saved. For the constants marked as prefixes, the helpers below append a service
     * class name or device identifier to the key.
     */
    public enum SharedPreferencesKey {

        /*
         * Single list of the keys used to store values in shared preferences.
         * Changing a key loses the value stored under it.
         */
        ACCESS_TOKEN("accesstoken",String.class),
        AD_REGION("adRegion", String.class),
        ANON_UID("anonuid",String.class),
        APP_VERSION_CODE("appversioncode",int.class),
        APP_VERSION_NAME("appversionname",String.class),
        AUTOCHANGECHANNELS_ENABLED("autoChangeChannelsEnable", boolean.class),
        COMMENT_BROADCAST_EVENT_ID("commentBroadcastEventId", String.class),
        COMMENT_FACEBOOK_DEFAULT("commentPostFacebookDefault", boolean.class),
        COMMENT_BELDETRO_DEFAULT("commentPostBeldetroDefault", boolean.class),
        COMMENT_TWITTER_DEFAULT("commentPostTwitterDefault", boolean.class),
        COMMENT_UNPOSTED_CONTENT("commentUnpostedContent", String.class),
        CURRENT_USER("currentUser", String.class),
        STICKERS_RECENTLY_USED("stickersRecentlyUsed", String.class),
        DEBUG_ONLY_RATEAPP_CHECK("_DebugOnly_RateAppCheck",boolean.class),                  /* Used in debug only */
        DEBUG_ONLY_RATEAPP_ONE_DAY_CHECK("_DebugOnly_RateAppOneDayCheck",boolean.class),    /* Used in debug only */
        DEBUG_SWRVE_ENABLED("swrveEnabled", boolean.class),    /* Used in debug only */
        DEFAULT_SCHEDULE("default_schedule",String.class),
        ENABlE_RATE_APP_IN_DEBUG("showRateAppOnLaunch", boolean.class),    /* Used in debug only */
        ENTITY_FEED_CONFIG("entityFeedConfig",String.class),
        ENVIRONMENT("enivronment",int.class),
        FACEBOOK_TOKEN("facebookToken",String.class),
        FAMILYMODE_DEBUG("familyModeDebug",boolean.class),
        FAMILYMODE_ENABLED("familymodeEnabled",boolean.class),
        FEED_AB_TESTS("feed_ab_tests", String.class),
        GCM_REGISTRATION_ID("gcm_registration_id", String.class),
        GOOGLE_ACCOUNT_DISPLAY_NAME("google_account_display_name", String.class),
        HOME_ACTIVITY_CLOSED_TIME("homeactivityclosedtime", long.class),
        IS_LEGACY_BELDETRO_USER("is_legacy_beldetro_user", boolean.class),
        LAUNCHCOUNT("launchcount",int.class),
        LEGACY_USER_SKIP_SESSION("legacy_user_skip_session", boolean.class),
        MACRO_REGION("macroRegion", String.class),
        MYTVWEEK_FILTER("mytvweek_filter", int.class),
        PROVIDER("provider",String.class),
        PROVIDER_ID("providerId",long.class),
        PROVIDER_DETECTED_MASTERPROVIDER("providerDetectedMasterprovider",String.class),
        RATEAPP_APP_SESSION_START_TIME("rateAppAppSessionStartTime",long.class),                /* App Session Start time - used by the rate app feature */
        RATEAPP_REMINDER_DONTSHOW_ME_AGAIN("rateAppReminderDontShow",boolean.class),            /* Has the user clicked the 'Don't show again' option in the rate app reminder dialog. */
        RATEAPP_REMINDER_LASTSHOWDATE("rateAppReminderLastShowDate",long.class),                /* Last time the User has seen the reminder */
        RATEAPP_REMINDER_MIN_NO_OF_REMINDERS("rateAppReminderMinNoOfReminders",int.class),      /* Minimum number of times we will remind the user to rate the app */
        RATEAPP_REMINDER_SHOWCOUNT("rateAppReminderShowCount",int.class),                       /* Number of times we have reminded the user */
        RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER("rateAppReminderTimeBeforeFirstReminder",long.class),       /* The time to wait before first showing the reminder dialog to rate the app */
        RATEAPP_REMINDER_TIME_BEFORE_REMINDER("rateAppReminderTimeBeforeReminder",long.class),  /* The time to wait before all reminders to rate the app */
        RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS("rateAppReminderTimeBetweenReminders",long.class),              /* The time to wait between reminders to rate the app */
        RECOMMENDATIONS_CONTEXTUAL_OPTIN("recommendationsContextualOptIn", boolean.class),
        REGION("region",String.class),
        REGION_ID("regionId",long.class),
        REMOTECONTROL_SUPPORTED("remoteControlSupported",boolean.class),
        REMOTEDEVICE("RD:",String.class),                   /* Prefix for the keys marking known remote devices */
        REMOTEDEVICES_MANUAL("manualRemoteDevices",String.class),              /* Location of manually stored remote devices */
        REMOTE_LAST_REMINDER("remoteLastReminder",String.class),               /* Prefix for the last time we showed the remote control reminder to the user */
        REMOTE_PAIRINGS("remotePairings", String.class),
        REMOTE_PREFERRED_DEVICE("remotePreferredDevice", String.class),
        REMOTE_REMINDER_SHOWCOUNT("remoteReminderShowCount",String.class),     /* Prefix for the number of times the remote control reminder was shown */
        SCHEDULE_FILTER_BY_REGION("scheduleFilterByRegion",boolean.class),
        SCHEDULE_FIND_PROVIDER_BY_ZIPCODE("scheduleFindProviderByZipode", boolean.class),
        SEARCH_SERVICE_ENABLED("searchServiceEnabled", boolean.class),
        SESSION_ID("sessionid",String.class),
        SESSION_START_TIME("sessionStart",String.class),
        SETUP_COMPLETED("setupcompleted", boolean.class),
        SETUP_EPG_POPUP_LASTSHOWDATE("setupEpgPopupLastShowData",long.class),
        SHOW_SETUP_ONLAUNCH("showSetupOnLaunch",boolean.class),
        SHOW_WELCOME_ONLAUNCH("showWelcomeOnLaunch", String.class),
        SKY_REMOTE_REGION_ID("skyRemoteRegionId",long.class),
        SKY_REMOTE_SUBREGION_ID("skyRemoteSubRegionId",long.class),
        SKY_REMOTE_TOKEN("skyRemoteToken",String.class),
        SKY_REMOTE_PROFILE("skyRemoteProfile",String.class),
        SKY_REMOTE_REGION_IS_HD("skyRemoteRegionIsHD",boolean.class),
        SLIDE_NAVIGATION("slideNavigation", boolean.class),
        SKY_REMOTE_BOUQUET("skyRemoteBouquet",String.class),
        SKY_REMOTE_SUBBOUQUET("skyRemoteSubBouquet",String.class),
        SOCIAL_SPEED("socialSpeed", int.class),
        SOUNDS_ENABLED("soundsEnabled", boolean.class),
        SOUNDS_GENERAL("soundsGeneral", String.class),
        SOUNDS_REMINDER("soundsReminder", String.class),
        START_PAGE("startPage", int.class),
        BEST_OF_BEAMLY("bob", boolean.class),

        //TEST CONFIG
        TEST_CONFIG_ENABLED("testconfig", boolean.class),
        TEST_CONFIG_WEB_URL("testconfigweburl", String.class),

        TIMEZONE_CODE("timezone",String.class),
        TVC("tvc",String.class),
        TV_ROOMS_FEED_CONFIG("tvRoomsFeedConfig", String.class),
        TWITTER_FOLLOW_USER("twitterFollowUser",String.class),
        TWITTER_SECRET("twitterSecret",String.class),
        TWITTER_TOKEN("twitterToken",String.class),
        TWITTER_WHITELISTED_CLIENTS("twitterClients",String.class),
        USER_HAS_SEEN_MENU("userHasSeenMenu", int.class),
        USER_HAS_BELDETRO_ACCOUNT("userHasBeldetroAccount", boolean.class),
        USER_HAS_SEEN_PANELS_HINT("userHasSeenPanelsHint", int.class), //number of times when HINT shown
        USE_HD("usehd",boolean.class),
        USE_SPANISH("useSpanish",boolean.class),
        VIBRATE_ENABLED("vibrateEnabled",boolean.class),
        WALL_FEED_CONFIG("wallFeedConfig",String.class),
        WHATS_NEW_SHOWN_KEY("wn", String.class),
        //XFINITY
        XFINITY_ACCESS_TOKEN("xfinityAccessToken",String.class),
        XFINITY_REFRESH_TOKEN("xfinityRefreshToken",String.class),
        XFINITY_REMOTECONTROL_SUPPORTED("xfinityRemoteControlSupported",boolean.class),
        ZIPCODE("zipCode", String.class),
        ZONE("zone", String.class),
        ZUID("zuid",String.class);

        /**
         * The literal stored key. All reads and writes use this string, never the constant's name.
         */
        private String key;
        /**
         * Declared storage type. Every current constant uses String, int, long or boolean.
         */
        private Class<?> type;

        private SharedPreferencesKey(String key, Class<?> type) {
            this.key = key;
            this.type = type;
        }

        /**
         * Read by getAsString to decide which typed getter to call.
         */
        public Class<?> getType() {
            return type;
        }

        /**
         * Looks up by the enum constant name through valueOf, not by the stored key string.
         * getTypeForKey("LAUNCHCOUNT") returns int.class, while getTypeForKey("launchcount")
         * throws IllegalArgumentException.
         */
        public static Class<?> getTypeForKey(String key) {
            return SharedPreferencesKey.valueOf(key).getType();
        }

    }

    /**
     * Both branches write the same value through a fresh editor; the flag only decides whether
     * dispatchDataListeners runs after the apply. A null value passed to putString removes the
     * key.
     */
    public void saveString(SharedPreferencesKey key, String value, boolean dispatchDataChanged) {
        if (dispatchDataChanged)
            saveChangesWithNotificationToListeners(prefs.edit().putString(key.key, value));
        else
            saveChangesWithoutNotificationToListeners(prefs.edit().putString(key.key, value));
    }

    /**
     * Calls saveChanges directly, so it never notifies listeners and acts like the three-argument
     * form with false.
     */
    public void saveString(SharedPreferencesKey key, String value) {
        saveChanges(prefs.edit().putString(key.key, value));
    }

    /**
     * Returns defaultValue when the key is absent. A non-String value under the key makes
     * getString throw ClassCastException.
     */
    public String getString(SharedPreferencesKey key, String defaultValue) {
        return prefs.getString(key.key, defaultValue);
    }

    /**
     * Same notify-or-not choice as saveString. The int is stored natively, so reads must use
     * getInt, or getLong, whose fallback also accepts ints.
     */
    public void saveInt(SharedPreferencesKey key, int value, boolean dispatchDataChanged) {
        if (dispatchDataChanged)
            saveChangesWithNotificationToListeners(prefs.edit().putInt(key.key, value));
        else
            saveChangesWithoutNotificationToListeners(prefs.edit().putInt(key.key, value));
    }

    /**
     * An absent key gives defaultValue. A value stored as another type throws ClassCastException.
     */
    public int getInt(SharedPreferencesKey key, int defaultValue) {
        return prefs.getInt(key.key, defaultValue);
    }

    /**
     * The Long is unboxed for putLong, so a null value throws NullPointerException before the
     * editor is applied.
     */
    public void saveLong(SharedPreferencesKey key, Long value, boolean dispatchDataChanged) {
        if (dispatchDataChanged)
            saveChangesWithNotificationToListeners(prefs.edit().putLong(key.key, value));
        else
            saveChangesWithoutNotificationToListeners(prefs.edit().putLong(key.key, value));
    }

    /**
     * Returns a boxed Long so that getAsString can call toString on the result.
     */
    public Long getLong(SharedPreferencesKey key, long defaultValue) {
        // getLong returns defaultValue for an absent key without throwing. It throws
        // ClassCastException only when the key exists with another type. The catch then rereads
        // the value as an int and widens it, so a stored int 5 comes back as 5L, and its 0 default
        // is never used. If the stored value is neither a long nor an int, getInt throws as well,
        // and that exception leaves this method.
        try {
            return prefs.getLong(key.key, defaultValue);
        } catch (Throwable t) {
            // value may have been stored as an int
            return (long) prefs.getInt(key.key, 0);
        }
    }

    /**
     * Same pattern as saveLong: a null Boolean throws NullPointerException on unboxing.
     */
    public void saveBoolean(SharedPreferencesKey key, Boolean value, boolean dispatchDataChanged) {
        if (dispatchDataChanged)
            saveChangesWithNotificationToListeners(prefs.edit().putBoolean(key.key, value));
        else
            saveChangesWithoutNotificationToListeners(prefs.edit().putBoolean(key.key, value));
    }

    /**
     * defaultValue is unboxed when the call is made, so passing null throws NullPointerException
     * even if the key is present. The primitive result is boxed again on return.
     */
    public Boolean getBoolean(SharedPreferencesKey key, Boolean defaultValue) {
        return prefs.getBoolean(key.key, defaultValue);
    }


    /**
     * Checks only the exact stored key. For a prefix constant such as REMOTEDEVICE it reports
     * whether the bare prefix was written, not whether any suffixed entry exists.
     */
    public boolean contains(SharedPreferencesKey key) {
        return prefs.contains(key.key);
    }

    /**
     * Gets the number of times the discovery reminder has been displayed
     */
    public int getRemoteReminderCount(DiscoveryService service) {
        // Keeps one counter per DiscoveryService class: the key is the prefix followed by the
        // service's simple class name, so a class Foo uses "remoteReminderShowCountFoo". Two
        // classes with the same simple name in different packages share one counter. Returns 0
        // when nothing has been stored.
        return prefs.getInt(SharedPreferencesKey.REMOTE_REMINDER_SHOWCOUNT.key + service.getClass().getSimpleName(), 0);
    }

    /**
     * Overwrites that class's counter with 999999 without notifying listeners.
     * getRemoteReminderCount then returns 999999 until the key is cleared or incremented.
     */
    public void disableRemoteReminder(DiscoveryService service) {
        saveChangesWithoutNotificationToListeners(prefs.edit().putInt(SharedPreferencesKey.REMOTE_REMINDER_SHOWCOUNT.key + service.getClass().getSimpleName(), 999999));
    }

    public void incrementRemoteReminderCount(DiscoveryService service) {
        // Reads then writes the same key. apply updates the in-memory map at once, so calls in
        // quick succession see each other and a fresh counter goes 0, 1, 2. After
        // disableRemoteReminder one call gives 1000000.
        saveChangesWithoutNotificationToListeners(prefs.edit().putInt(SharedPreferencesKey.REMOTE_REMINDER_SHOWCOUNT.key + service.getClass().getSimpleName(), getRemoteReminderCount(service) + 1));
    }

    /**
     * Gets the time of last display of discovery reminder
     */
    public long getRemoteReminderLastShown(DiscoveryService service) {
        // Uses the same per-class suffix scheme as the show counter and returns 0 when nothing is
        // stored. It reads prefs directly rather than through getLong, so an int stored there
        // throws ClassCastException instead of being widened.
        return prefs.getLong(SharedPreferencesKey.REMOTE_LAST_REMINDER.key + service.getClass().getSimpleName(), 0l);
    }


    /**
     * A null device counts as unknown. For any other device only the presence of "RD:" plus its
     * identifier is checked, not the stored boolean, so the entry counts as known whatever its
     * value.
     */
    public boolean isRemoteDeviceKnown(RemoteControllableDevice device) {
        return (device != null && prefs.contains(SharedPreferencesKey.REMOTEDEVICE.key + device.getUniqueIdentifier()));
    }

    public void setRemoteDeviceKnown(RemoteControllableDevice device) {
        // device must be non-null because its identifier forms the key. This method writes true
        // and notifies no listener.
        saveChangesWithoutNotificationToListeners(prefs.edit().putBoolean(SharedPreferencesKey.REMOTEDEVICE.key + device.getUniqueIdentifier(), true));
    }

    /**
     * The three keys come from string resources rather than SharedPreferencesKey, so getAsString
     * and toString never show them. Within this class only clearAll removes them. currentUser must
     * be non-null.
     */
    public void storeUserPrivacySettings(CurrentUser currentUser) {
        UserSettings userSettings = currentUser.getSettings();

        // If the settings or privacy object is missing, the method returns without writing
        // anything.
        if (userSettings != null) {
            UserPrivacy userPrivacy = userSettings.getPrivacy();

            if (userPrivacy != null) {

                Context context = BeldetroApplication.getInstance();
                String privacyViewingKey = context.getResources().getString(R.string.preferences_privacy_key_viewing);
                String privacyProfileKey = context.getResources().getString(R.string.preferences_privacy_key_profile);
                String privacyRoomsKey = context.getResources().getString(R.string.preferences_privacy_key_rooms);

                // Each privacy value is turned into text with toString. A null value therefore
                // throws NullPointerException before any of the writes below, and all three keys
                // stay unchanged.
                String privacyViewingValue = userPrivacy.getShareViewingWith().toString();
                String privacyProfileValue = userPrivacy.getProfileVisibilty().toString();
                String privacyRoomsValue = userPrivacy.getAllowTvRoomInvitesFrom().toString();

                // The three writes use separate editors, each applied on its own, and none
                // notifies listeners.
                saveChangesWithoutNotificationToListeners(prefs.edit()
                        .putString(privacyViewingKey, privacyViewingValue));

                saveChangesWithoutNotificationToListeners(prefs.edit()
                        .putString(privacyProfileKey, privacyProfileValue));

                saveChangesWithoutNotificationToListeners(prefs.edit()
                        .putString(privacyRoomsKey, privacyRoomsValue));
            }
        }
    }

    /**
     * Removes one stored key and then notifies listeners. Suffixed entries built from the same
     * prefix stay in place, because only the bare key string is removed.
     */
    public void clearKey(SharedPreferencesKey key) {
        saveChangesWithNotificationToListeners(prefs.edit().remove(key.key));
    }

    public void clearAll() {
        // Empties the whole file, including prefixed and resource-keyed entries, and then notifies
        // listeners.
        saveChangesWithNotificationToListeners(prefs.edit().clear());
    }


    /**
     * Applies the edit before dispatching. Because apply updates the in-memory map at once,
     * anything the dispatch triggers that reads prefs sees the new value even while the disk write
     * is still pending.
     */
    private void saveChangesWithNotificationToListeners(SharedPreferences.Editor edit) {
        saveChanges(edit);
        dispatchDataListeners();
    }

    /**
     * Applies the edit only; dispatchDataListeners is not called.
     */
    private void saveChangesWithoutNotificationToListeners(SharedPreferences.Editor edit) {
        saveChanges(edit);
    }

    private void saveChanges(SharedPreferences.Editor edit) {
        // apply writes to disk in the background and returns nothing, so callers never learn
        // whether the disk write succeeded.
        edit.apply();
    }

    /**
     * Returns defaultValue only when the key is absent. A present value is read by its declared
     * type, so LAUNCHCOUNT holding 3 gives "3" and USE_HD holding true gives "true".
     */
    public String getAsString(SharedPreferencesKey key, String defaultValue) {
        String ret;
        try {
            if (contains(key)) {
                Class<?> type = key.getType();
                // The getter defaults below are never used, because contains has already confirmed
                // the key. A long key that holds an int is read through getLong's int fallback.
                if (type == boolean.class)
                    ret = getBoolean(key, false).toString();
                else if (type == int.class)
                    ret = Integer.toString(getInt(key, 0));
                else if (type == long.class)
                    ret = getLong(key, 0l).toString();
                else if (type == String.class)
                    ret = getString(key, "");
                else
                    ret = "";
            } else
                ret = defaultValue;
        } catch (Exception ex) {
            // A stored value whose type differs from the declared one makes its getter throw. The
            // exception's message is then returned in place of the value, and that message can be
            // null.
            ret = ex.getMessage();
        }
        return ret;
    }

    @Override
    public String toString() {
        // Builds one "NAME: value" line per listed key in a fixed order, with an empty string for
        // absent keys. Only the constants written out below appear, so a new constant needs its
        // own line here to be shown.
        StringBuilder sRet = new StringBuilder();
        sRet.append("ACCESS_TOKEN: ").append(getAsString(SharedPreferencesKey.ACCESS_TOKEN,"")).append("\n");
        sRet.append("AD_REGION: ").append(getAsString(SharedPreferencesKey.AD_REGION,"")).append("\n");
        sRet.append("ANON_UID: ").append(getAsString(SharedPreferencesKey.ANON_UID,"")).append("\n");
        sRet.append("APP_VERSION_CODE: ").append(getAsString(SharedPreferencesKey.APP_VERSION_CODE,"")).append("\n");
        sRet.append("APP_VERSION_NAME: ").append(getAsString(SharedPreferencesKey.APP_VERSION_NAME,"")).append("\n");
        sRet.append("AUTOCHANGECHANNELS_ENABLED: ").append(getAsString(SharedPreferencesKey.AUTOCHANGECHANNELS_ENABLED,"")).append("\n");
        sRet.append("COMMENT_BROADCAST_EVENT_ID: ").append(getAsString(SharedPreferencesKey.COMMENT_BROADCAST_EVENT_ID,"")).append("\n");
        sRet.append("COMMENT_FACEBOOK_DEFAULT: ").append(getAsString(SharedPreferencesKey.COMMENT_FACEBOOK_DEFAULT,"")).append("\n");
        sRet.append("COMMENT_TWITTER_DEFAULT: ").append(getAsString(SharedPreferencesKey.COMMENT_TWITTER_DEFAULT,"")).append("\n");
        sRet.append("COMMENT_UNPOSTED_CONTENT: ").append(getAsString(SharedPreferencesKey.COMMENT_UNPOSTED_CONTENT,"")).append("\n");
        sRet.append("CURRENT_USER: ").append(getAsString(SharedPreferencesKey.CURRENT_USER,"")).append("\n");
        sRet.append("DEBUG_ONLY_RATEAPP_CHECK: ").append(getAsString(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_CHECK,"")).append("\n");
        sRet.append("DEBUG_ONLY_RATEAPP_ONE_DAY_CHECK: ").append(getAsString(SharedPreferencesKey.DEBUG_ONLY_RATEAPP_ONE_DAY_CHECK,"")).append("\n");
        sRet.append("DEFAULT_SCHEDULE: ").append(getAsString(SharedPreferencesKey.DEFAULT_SCHEDULE,"")).append("\n");
        sRet.append("ENABlE_RATE_APP_IN_DEBUG: ").append(getAsString(SharedPreferencesKey.ENABlE_RATE_APP_IN_DEBUG,"")).append("\n");
        sRet.append("ENVIRONMENT: ").append(getAsString(SharedPreferencesKey.ENVIRONMENT,"")).append("\n");
        sRet.append("FACEBOOK_TOKEN: ").append(getAsString(SharedPreferencesKey.FACEBOOK_TOKEN,"")).append("\n");
        sRet.append("FAMILYMODE_DEBUG: ").append(getAsString(SharedPreferencesKey.FAMILYMODE_DEBUG,"")).append("\n");
        sRet.append("FAMILYMODE_ENABLED: ").append(getAsString(SharedPreferencesKey.FAMILYMODE_ENABLED,"")).append("\n");
        sRet.append("FEED_AB_TESTS: ").append(getAsString(SharedPreferencesKey.FEED_AB_TESTS,"")).append("\n");
        sRet.append("GCM_REGISTRATION_ID: ").append(getAsString(SharedPreferencesKey.GCM_REGISTRATION_ID,"")).append("\n");
        sRet.append("GOOGLE_ACCOUNT_DISPLAY_NAME: ").append(getAsString(SharedPreferencesKey.GOOGLE_ACCOUNT_DISPLAY_NAME,"")).append("\n");
        sRet.append("IS_LEGACY_BELDETRO_USER: ").append(getAsString(SharedPreferencesKey.IS_LEGACY_BELDETRO_USER,"")).append("\n");
        sRet.append("LAUNCHCOUNT: ").append(getAsString(SharedPreferencesKey.LAUNCHCOUNT,"")).append("\n");
        sRet.append("LEGACY_USER_SKIP_SESSION: ").append(getAsString(SharedPreferencesKey.LEGACY_USER_SKIP_SESSION,"")).append("\n");
        sRet.append("MACRO_REGION: ").append(getAsString(SharedPreferencesKey.MACRO_REGION,"")).append("\n");
        sRet.append("MYTVWEEK_FILTER: ").append(getAsString(SharedPreferencesKey.MYTVWEEK_FILTER,"")).append("\n");
        sRet.append("PROVIDER: ").append(getAsString(SharedPreferencesKey.PROVIDER,"")).append("\n");
        sRet.append("PROVIDER_ID: ").append(getAsString(SharedPreferencesKey.PROVIDER_ID,"")).append("\n");
        sRet.append("RATEAPP_APP_SESSION_START_TIME: ").append(getAsString(SharedPreferencesKey.RATEAPP_APP_SESSION_START_TIME,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_DONTSHOW_ME_AGAIN: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_DONTSHOW_ME_AGAIN,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_LASTSHOWDATE: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_LASTSHOWDATE,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_MIN_NO_OF_REMINDERS: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_MIN_NO_OF_REMINDERS,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_SHOWCOUNT: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_SHOWCOUNT,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_FIRST_REMINDER,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_TIME_BEFORE_REMINDER: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BEFORE_REMINDER,"")).append("\n");
        sRet.append("RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS: ").append(getAsString(SharedPreferencesKey.RATEAPP_REMINDER_TIME_BETWEEN_REMINDERS,"")).append("\n");
        sRet.append("RECOMMENDATIONS_CONTEXTUAL_OPTIN: ").append(getAsString(SharedPreferencesKey.RECOMMENDATIONS_CONTEXTUAL_OPTIN,"")).append("\n");
        sRet.append("REGION: ").append(getAsString(SharedPreferencesKey.REGION,"")).append("\n");
        sRet.append("REGION_ID: ").append(getAsString(SharedPreferencesKey.REGION_ID,"")).append("\n");
        sRet.append("REMOTECONTROL_SUPPORTED: ").append(getAsString(SharedPreferencesKey.REMOTECONTROL_SUPPORTED,"")).append("\n");
        // Shows only the bare "RD:" key. Entries written by setRemoteDeviceKnown carry a device
        // suffix and are not listed.
        sRet.append("REMOTEDEVICE: ").append(getAsString(SharedPreferencesKey.REMOTEDEVICE,"")).append("\n");
        sRet.append("REMOTEDEVICES_MANUAL: ").append(getAsString(SharedPreferencesKey.REMOTEDEVICES_MANUAL,"")).append("\n");
        sRet.append("REMOTE_LAST_REMINDER: ").append(getAsString(SharedPreferencesKey.REMOTE_LAST_REMINDER,"")).append("\n");
        sRet.append("REMOTE_PAIRINGS: ").append(getAsString(SharedPreferencesKey.REMOTE_PAIRINGS,"")).append("\n");
        sRet.append("REMOTE_PREFERRED_DEVICE: ").append(getAsString(SharedPreferencesKey.REMOTE_PREFERRED_DEVICE,"")).append("\n");
        // Shows only the bare prefix key. The per-service counters above are stored under suffixed
        // keys, so their values do not appear here.
        sRet.append("REMOTE_REMINDER_SHOWCOUNT: ").append(getAsString(SharedPreferencesKey.REMOTE_REMINDER_SHOWCOUNT,"")).append("\n");
        sRet.append("SCHEDULE_FILTER_BY_REGION: ").append(getAsString(SharedPreferencesKey.SCHEDULE_FILTER_BY_REGION,"")).append("\n");
        sRet.append("SCHEDULE_FIND_PROVIDER_BY_ZIPCODE: ").append(getAsString(SharedPreferencesKey.SCHEDULE_FIND_PROVIDER_BY_ZIPCODE,"")).append("\n");
        sRet.append("SEARCH_SERVICE_ENABLED: ").append(getAsString(SharedPreferencesKey.SEARCH_SERVICE_ENABLED,"")).append("\n");
        sRet.append("SESSION_ID: ").append(getAsString(SharedPreferencesKey.SESSION_ID,"")).append("\n");
        sRet.append("SESSION_START_TIME: ").append(getAsString(SharedPreferencesKey.SESSION_START_TIME,"")).append("\n");
        sRet.append("SETUP_COMPLETED: ").append(getAsString(SharedPreferencesKey.SETUP_COMPLETED,"")).append("\n");
        sRet.append("SETUP_EPG_POPUP_LASTSHOWDATE: ").append(getAsString(SharedPreferencesKey.SETUP_EPG_POPUP_LASTSHOWDATE,"")).append("\n");
        sRet.append("SHOW_SETUP_ONLAUNCH: ").append(getAsString(SharedPreferencesKey.SHOW_SETUP_ONLAUNCH,"")).append("\n");
        sRet.append("SHOW_WELCOME_ONLAUNCH: ").append(getAsString(SharedPreferencesKey.SHOW_WELCOME_ONLAUNCH,"")).append("\n");
        sRet.append("SKY_REMOTE_REGION_ID: ").append(getAsString(SharedPreferencesKey.SKY_REMOTE_REGION_ID,"")).append("\n");
        sRet.append("SKY_REMOTE_SUBREGION_ID: ").append(getAsString(SharedPreferencesKey.SKY_REMOTE_SUBREGION_ID,"")).append("\n");
        sRet.append("SKY_REMOTE_PROFILE: ").append(getAsString(SharedPreferencesKey.SKY_REMOTE_PROFILE,"")).append("\n");
        sRet.append("SLIDE_NAVIGATION: ").append(getAsString(SharedPreferencesKey.SLIDE_NAVIGATION,"")).append("\n");
        sRet.append("SKY_REMOTE_BOUQUET: ").append(getAsString(SharedPreferencesKey.SKY_REMOTE_BOUQUET,"")).append("\n");
        sRet.append("SKY_REMOTE_SUBBOUQUET: ").append(getAsString(SharedPreferencesKey.SKY_REMOTE_SUBBOUQUET,"")).append("\n");
        sRet.append("SOCIAL_SPEED: ").append(getAsString(SharedPreferencesKey.SOCIAL_SPEED,"")).append("\n");
        sRet.append("SOUNDS_ENABLED: ").append(getAsString(SharedPreferencesKey.SOUNDS_ENABLED,"")).append("\n");
        sRet.append("START_PAGE: ").append(getAsString(SharedPreferencesKey.START_PAGE,"")).append("\n");
        sRet.append("BEST_OF_BEAMLY: ").append(getAsString(SharedPreferencesKey.BEST_OF_BEAMLY,"")).append("\n");
        sRet.append("TEST_CONFIG_ENABLED: ").append(getAsString(SharedPreferencesKey.TEST_CONFIG_ENABLED,"")).append("\n");
        sRet.append("TEST_CONFIG_WEB_URL: ").append(getAsString(SharedPreferencesKey.TEST_CONFIG_WEB_URL,"")).append("\n");
        sRet.append("TIMEZONE_CODE: ").append(getAsString(SharedPreferencesKey.TIMEZONE_CODE,"")).append("\n");
        sRet.append("TVC: ").append(getAsString(SharedPreferencesKey.TVC,"")).append("\n");
        sRet.append("TWITTER_FOLLOW_USER: ").append(getAsString(SharedPreferencesKey.TWITTER_FOLLOW_USER,"")).append("\n");
        sRet.append("TWITTER_SECRET: ").append(getAsString(SharedPreferencesKey.TWITTER_SECRET,"")).append("\n");
        sRet.append("TWITTER_TOKEN: ").append(getAsString(SharedPreferencesKey.TWITTER_TOKEN,"")).append("\n");
        sRet.append("TWITTER_WHITELISTED_CLIENTS: ").append(getAsString(SharedPreferencesKey.TWITTER_WHITELISTED_CLIENTS,"")).append("\n");
        sRet.append("USER_HAS_SEEN_MENU: ").append(getAsString(SharedPreferencesKey.USER_HAS_SEEN_MENU,"")).append("\n");
        sRet.append("USER_HAS_BELDETRO_ACCOUNT: ").append(getAsString(SharedPreferencesKey.USER_HAS_BELDETRO_ACCOUNT,"")).append("\n"); 
        sRet.append("USER_HAS_SEEN_PANELS_HINT: ").append(getAsString(SharedPreferencesKey.USER_HAS_SEEN_PANELS_HINT,"")).append("\n"); 
        sRet.append("USE_HD: ").append(getAsString(SharedPreferencesKey.USE_HD,"")).append("\n");
        sRet.append("USE_SPANISH: ").append(getAsString(SharedPreferencesKey.USE_SPANISH,"")).append("\n");
        sRet.append("VIBRATE_ENABLED: ").append(getAsString(SharedPreferencesKey.VIBRATE_ENABLED,"")).append("\n");
        sRet.append("WHATS_NEW_SHOWN_KEY: ").append(getAsString(SharedPreferencesKey.WHATS_NEW_SHOWN_KEY,"")).append("\n");
        sRet.append("XFINITY_ACCESS_TOKEN: ").append(getAsString(SharedPreferencesKey.XFINITY_ACCESS_TOKEN,"")).append("\n");
        sRet.append("XFINITY_REFRESH_TOKEN: ").append(getAsString(SharedPreferencesKey.XFINITY_REFRESH_TOKEN,"")).append("\n");
        sRet.append("XFINITY_REMOTECONTROL_SUPPORTED: ").append(getAsString(SharedPreferencesKey.XFINITY_REMOTECONTROL_SUPPORTED,"")).append("\n");
        sRet.append("ZIPCODE: ").append(getAsString(SharedPreferencesKey.ZIPCODE,"")).append("\n");
        sRet.append("ZONE: ").append(getAsString(SharedPreferencesKey.ZONE,"")).append("\n");
        // Each line, this one included, ends with "\n", so the returned text ends with a newline.
        sRet.append("ZUID: ").append(getAsString(SharedPreferencesKey.ZUID,"")).append("\n");
        return sRet.toString();
    }
}
