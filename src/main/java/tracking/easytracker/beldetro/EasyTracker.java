/*
 * Sends the app's analytics through the parent Google tracker and adds common context to every
 * hit. Event values are put in a map, which addCommonEventAttributes fills with time, provider,
 * region, current programme, room and orientation before it is serialized to JSON and sent as the
 * event label. Page views get a TVC prefix and a query string carrying the same context. Bus
 * events and config-data changes refresh the session-scoped custom variables for version,
 * authentication and user id, and onNewSession sends a session-start page view. start and stop
 * pair up around app use: stop arms a wake-up alarm for a session-timeout receiver and start
 * cancels it.
 */
package tracking.easytracker.beldetro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.events.tvrooms.TvRoomIdChangedEvent;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Maps;

import data.DataSource;

import epg.CurrentProviderManager;
import epg.EpgProgramme;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.AlarmManagerCompat;
import misc.DateUtilsISO8601;
import misc.Utils;

import tracking.easytracker.google.ParameterLoader;
import tracking.easytracker.beldetro.event.GaBaseEvent;

/**
 * One instance per graph, so the room id and last-seen zuid held in its fields are shared by every
 * caller.
 */
@Singleton
public class EasyTracker extends tracking.easytracker.google.EasyTracker implements DataSource.DataListener {

    private static final String LOG_TAG = EasyTracker.class.getSimpleName();

    /**
     * Session timeout in milliseconds: 1800000 ms is 30 minutes, added to elapsed realtime when
     * stop schedules the alarm.
     */
    private static final int DEFAULT_APP_SESSION_TIMEOUT = 1800000;

    /**
     * Sent as "v" in every event JSON so the receiving side can tell which payload layout it
     * holds.
     */
    private static final String JSON_VERSION = "7.21";

    private static final String CUSTOM_VAR_VERSION = "Version";
    /**
     * Custom variable slots used are 1 (version), 2 (authenticated) and 4 (user id); all are set
     * with session scope.
     */
    private static final int CUSTOM_VAR_VERSION_INDEX = 1;

    private static final String CUSTOM_VAR_AUTHENTICATED = "Authenticated";
    private static final int CUSTOM_VAR_AUTHENTICATED_INDEX = 2;

    private static final String CUSTOM_VAR_USERID = "UserID";
    private static final int CUSTOM_VAR_USERID_INDEX = 4;

    /**
     * Classic Google Analytics custom-variable scope 2 is session scope.
     */
    private static final int SCOPE_SESSION = 2;

    private final Context mContext;
    private final Bus mBus;
    private final CurrentProgrammeManager mCurrentProgrammeManager;
    private final ConfigServiceManager mConfigServiceManager;
    private final AppPreferences mAppPreferences;
    private final CurrentProviderManager mCurrentProviderManager;
    private final Gson mGson;
    private final FollowTracker mFollowTracker;
    /**
     * Sentinel that no real zuid or empty string equals, so the first addUserVariables call always
     * sets the user variables.
     */
    private String mPreviouslyInitializedZuid = "not set";
    /**
     * Room id sent as TVRoomId when an event supplies none; stays "-1" until a
     * TvRoomIdChangedEvent arrives.
     */
    private String mCurrentGaRoomId = "-1";

    /**
     * All dependencies arrive through this constructor; the injection adapter calls it and then
     * injects the parent class's fields.
     */
    @Inject
    public EasyTracker(@AppModule.ForApplication Context context,
                       CurrentProgrammeManager currentProgrammeManager,
                       ConfigServiceManager configServiceManager,
                       final AppGlobals appGlobals,
                       AppPreferences appPreferences,
                       Bus bus,
                       CurrentProviderManager currentProviderManager) {
        mContext = context;
        mBus = bus;
        mCurrentProgrammeManager = currentProgrammeManager;
        mConfigServiceManager = configServiceManager;
        mAppPreferences = appPreferences;
        mCurrentProviderManager = currentProviderManager;
        mGson = new Gson();
        mFollowTracker = new FollowTracker(this);

        // Hands the base tracker a loader for its settings: the account id comes from the app
        // globals and the debug flag from the full-logging preference.
        setContext(mContext, new ParameterLoader() {

            @Override
            public String getString(String id) {
                //Keys
                return (id.equals("ga_api_key")) ? appGlobals.getGaAccountId() : null;
            }

            @Override
            public int getInt(String id, int defaultValue) {
                //General config
                return defaultValue;
            }

            @Override
            public boolean getBoolean(String id) {
                //Flags
                return (id.equals("ga_debug")) ? mAppPreferences.isFullLoggingEnabled() : false;
            }
        });
    }

    /**
     * Called on a config-data change; it re-sends the version variable through the base class,
     * since the version can come from the changed data.
     */
    @Override
    public boolean onDataChanged() {
        setVersionVariable(true);

        return true;
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent event) {
        // Re-runs the user-variable check; nothing is sent unless the zuid changed since the last
        // check.
        addUserVariables(true);
    }

    @Subscribe
    public void onTvRoomIdChangedEvent(TvRoomIdChangedEvent event) {
        // Kept for later events that carry no room id of their own.
        mCurrentGaRoomId = event.getRoomId();
    }

    public void trackEvent(GaEvent event) {
        // A null event is only logged with a stack trace here; the call still goes on to the
        // two-argument overload.
        if (event == null) {
            Logger.w(TAG, "No tracking sent! GaEvent should never be null! Please fix!", new Throwable());
        }

        trackEvent(event, new HashMap<String, Object>());
    }

    /**
     * The caller's map is changed in place: common attributes are added to it before
     * serialization.
     */
    public void trackEvent(GaEvent event, Map<String, Object> valuesPairs) {
        //Add common params
        addCommonEventAttributes(valuesPairs);

        String json = mGson.toJson(valuesPairs);
        // Pretty-printed copy for the debug log; the compact JSON above is what gets sent.
        debugJsonString(valuesPairs);

        // Any failure in the GA library is swallowed so analytics never breaks the calling screen.
        try {
            // Category and action come from the enum; the JSON of all values goes in the label
            // slot, with value 0.
            super.trackEvent(event.cat.getLabel(), event.getLabel(), json, 0);
        }
        catch (Throwable t) {
        }
    }

    private void debugJsonString(Map<String, Object> valuesPairs){

        // A new pretty-printing Gson per call, separate from the shared compact mGson.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(valuesPairs);
        Log.d(LOG_TAG, "trackEvent: " + json);

    }

    public void trackEvent(GaBaseEvent gaBaseEvent) {
        // Null events are dropped silently, unlike the GaEvent overload, which logs a warning.
        if (gaBaseEvent == null) {
            return;
        }

        // The event's own map is used directly, so the common attributes end up written into it.
        Map<String, Object> valuesPairs = gaBaseEvent.getValuesPairs();

        if (valuesPairs == null) {
            valuesPairs = new HashMap<>();
        }

        //Add common params
        addCommonEventAttributes(valuesPairs);

        String json = mGson.toJson(valuesPairs);

        try {
            super.trackEvent(gaBaseEvent.getCategoryLabel(), gaBaseEvent.getLabel(), json, 0);
        } catch (Throwable t) {
            // if GA can't send for what ever reason, nothing we can do here
        }
    }

    /**
     * Passes a null map, which the four-argument overload replaces with a new one.
     */
    public void trackSetupEvent(GaSetupEvent event, String flow, String type) {
        trackSetupEvent(event, null, flow, type);
    }

    public void trackSetupEvent(GaSetupEvent event, Map<String, Object> valuesPairs, String flow, String type) {
        if (valuesPairs == null) {
            valuesPairs = Maps.<String, Object>newHashMap();
        }

        // The anonymous id is added first; addCommonEventAttributes never writes "aid", so this
        // value is sent.
        valuesPairs.put("aid", mAppPreferences.getAnonUid());

        //Add common params
        addCommonEventAttributes(valuesPairs);

        // Empty or null flow and type are left out rather than sent as empty strings.
        if (!TextUtils.isEmpty(flow)) {
            valuesPairs.put("flow", flow);
        }

        if (!TextUtils.isEmpty(type)) {
            valuesPairs.put(GaParams.TYPE.getLabel(), type);
        }

        String json = mGson.toJson(valuesPairs);

        try {
            // Reads the private enum fields directly, since GaSetupEvent has no getters.
            super.trackEvent(event.cat.getLabel(), event.label, json, 0);
        } catch (Throwable t) {

        }
    }


    /**
     * Every page view passes through here, so the prefix and common query are added in one place.
     */
    @Override
    public void trackPageView(String pageViewPath) { //Overrides base tracking behaviour to append common data to all pageviews

        // A null path, or one still holding a ":name" placeholder, is logged and not sent at all.
        if (!isPageViewValid(pageViewPath)) {

            Log.e(TAG, ERROR_INVALID_PAGEVIEW);

        } else {

            String path = pageViewPath;

            // Prefix first, then query: e.g. "/rooms" with TVC 5 becomes "/5/tv/rooms" before the
            // nav, time, provider, region, service and orientation params are appended.
            path = prependCommonPageViewParams(path, false);
            // -1 selects the current server time for _zt; a null variation adds no flow or aid.
            path = appendCommonPageViewParams(path, -1, null);

            try {

                super.trackPageView(path);

            } catch (Throwable t) {
                // if GA can't send for what ever reason, nothing we can do here
            }
        }

    }

    /**
     * Same as trackPageView except for the setup segment and the flow: e.g. "/login" with TVC 5
     * becomes "/5/tv/setup/login", plus flow and aid when flow is non-null.
     */
    public void trackSetupPageView(String pageViewPath, String flow) { //Tracks a setup pageview with the common data and the setup flow appended

        if (!isPageViewValid(pageViewPath)) {

            Log.e(TAG, ERROR_INVALID_PAGEVIEW);

        } else {

            String path = pageViewPath;

            path = prependCommonPageViewParams(path, true);
            // A null flow here also leaves out aid, because both are appended only with a
            // variation.
            path = appendCommonPageViewParams(path, -1, flow);

            try {

                super.trackPageView(path);

            } catch (Throwable t) {
                // if GA can't send for what ever reason, nothing we can do here
            }
        }

    }

    /**
     * Colon placeholders in the page-view templates must be replaced first; any ":" left in the
     * path fails this check.
     */
    private boolean isPageViewValid(String pageViewPath) {
        return (pageViewPath != null && !pageViewPath.contains(":"));
    }

    @Override
    public void dispatch() {
        try {
            super.dispatch();
        } catch (Throwable t) {
            // if GA can't send for what ever reason, nothing we can do here
        }
    }

    /**
     * Built in the constructor with this tracker and returned as the same instance on every call.
     */
    public FollowTracker getFollowTracker() {
        return mFollowTracker;
    }

    /**
     * Call when the app becomes active, paired with stop.
     */
    public void start() {
        // Registers this object as the config service's data listener and bus subscriber, so
        // onDataChanged and the subscribe methods start firing.
        mConfigServiceManager.bind(this);

        mBus.register(this);

        // Cancels a session-timeout alarm stop may have set, so a return within the timeout keeps
        // the current session.
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createSessionTimeoutIntent(mContext);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Call when the app leaves use; undoes the listener and bus registration done in start.
     */
    public void stop() {
        mConfigServiceManager.unbind(this);

        mBus.unregister(this);

        AlarmManagerCompat alarmManager = new AlarmManagerCompat(mContext);

        //Publish an intent to silently create a new session after a timeout period.
        //The receiver is enabled so that it can receive the timeout broadcast
        ComponentName component = new ComponentName(mContext, SessionTimeoutReceiver.class);
        // The receiver component is enabled here so the timeout broadcast can be delivered;
        // DONT_KILL_APP keeps the process alive during the change.
        mContext.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        PendingIntent pendingIntent = createSessionTimeoutIntent(mContext);
        // Elapsed realtime is used, so wall-clock changes don't move the alarm; e.g. stop at
        // 1,000,000 ms uptime fires at 2,800,000 ms.
        long when = SystemClock.elapsedRealtime() + DEFAULT_APP_SESSION_TIMEOUT;
        // The wake-up alarm type fires even if the device is asleep.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pendingIntent);
    }

    /**
     * Same component, request code 0 and no extras each time, so the PendingIntent made in start
     * matches the one armed in stop and can cancel it.
     */
    private PendingIntent createSessionTimeoutIntent(final Context context) {
        Intent receiverIntent = new Intent(context, SessionTimeoutReceiver.class);
        return PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Overrides the base class's new-session hook: sets the user and version variables directly on
     * the GA tracker, then sends the session-start page view.
     */
    @Override
    protected void onNewSession() {
        addUserVariables(false);
        String version = setVersionVariable(false);

        // e.g. version "3.1" and session id "abc" give "/sessionstart/CaA/3.1/abc" before prefix
        // and query are added.
        String path = PAGEVIEW_SESSION_START.replace(":version", version);
        path = path.replace(":z-session", mAppPreferences.getSessionId());
        path = prependCommonPageViewParams(path, false);
        // Passes the app's recorded session start time, so _zt marks when the session began rather
        // than the current time.
        path = appendCommonPageViewParams(path, BeldetroApplication.sessionStartTime, null);

        // Sent straight to the GA tracker, skipping this class's placeholder check and its
        // catch-all.
        getGoogleAnalyticsTracker().trackPageView(path);
    }

    /**
     * Sends the authenticated and user-id variables only when the zuid differs from the last one
     * seen; true routes the calls through the base class's setCustomVar, false goes straight to
     * the GA tracker object.
     */
    private void addUserVariables(boolean queueIfNotStarted) {

        // A null zuid is treated as empty, so signed-out states compare equal and don't re-send.
        String id = (mAppPreferences.getZuid() != null) ? mAppPreferences.getZuid() : "";
        String authenticated = "no";
        String userId = mAppPreferences.getAnonUid();


        // Two calls with the same zuid send nothing the second time.
        if (!mPreviouslyInitializedZuid.equals(id)) {
            mPreviouslyInitializedZuid = id;
            // With a zuid: authenticated "yes" and user id = zuid; without one: "no" and the
            // anonymous id.
            if (!TextUtils.isEmpty(id)) {
                authenticated = "yes";
                userId = id;
            }

            if (queueIfNotStarted) {
                super.setCustomVar(CUSTOM_VAR_AUTHENTICATED_INDEX, CUSTOM_VAR_AUTHENTICATED, authenticated, SCOPE_SESSION);
                super.setCustomVar(CUSTOM_VAR_USERID_INDEX, CUSTOM_VAR_USERID, userId, SCOPE_SESSION);
            } else {
                getGoogleAnalyticsTracker().setCustomVar(CUSTOM_VAR_AUTHENTICATED_INDEX, CUSTOM_VAR_AUTHENTICATED, authenticated, SCOPE_SESSION);
                getGoogleAnalyticsTracker().setCustomVar(CUSTOM_VAR_USERID_INDEX, CUSTOM_VAR_USERID, userId, SCOPE_SESSION);
            }
        }

    }

    /**
     * Sets the version custom variable and returns the version string, which onNewSession also
     * puts in the session-start path.
     */
    private String setVersionVariable(boolean queueIfNotStarted) {

        String version = mAppPreferences.getAppVersionVariable();

        if (queueIfNotStarted) {
            super.setCustomVar(CUSTOM_VAR_VERSION_INDEX, CUSTOM_VAR_VERSION, version, SCOPE_SESSION);
        } else {
            getGoogleAnalyticsTracker().setCustomVar(CUSTOM_VAR_VERSION_INDEX, CUSTOM_VAR_VERSION, version, SCOPE_SESSION);
        }

        return version;
    }

    /**
     * Only sets the base class's sessionNeeded flag; the base class decides what follows from it.
     */
    public void endSession() {
        sessionNeeded = true;
    }

    /**
     * Enum names are lowercased with the root locale, e.g. GOOGLE becomes "google". uid holds
     * the raw zuid, which may be null.
     */
    public Map<String, Object> getGaAuthMap(GAauthMethod method, GAauthStatus status, GAauthFrom from) {
        Map<String, Object> results = Maps.newHashMap();
        // Lowercases with the root locale so the result does not depend on the device language.
        results.put("mtd", method.name().toLowerCase(Locale.ROOT));
        results.put("sts", status.name().toLowerCase(Locale.ROOT));
        results.put("aid", mAppPreferences.getAnonUid());
        // uid may be null; mGson leaves null map entries out of its JSON by default.
        results.put("uid", mAppPreferences.getZuid());
        results.put("frm", from.name().toLowerCase(Locale.ROOT));

        return results;
    }

    /**
     * Adds the failure reason under the "token" key.
     */
    public Map<String, Object> getGaAuthMap(GAauthMethod method, GAauthStatus status, GAauthFrom from, String failureReason) {
        Map<String, Object> results = getGaAuthMap(method, status, from);
        results.put(GaParams.TOKEN.getLabel(), failureReason);
        return results;
    }

    /**
     * @param valuesPairs Base/event-specific params to have appended, before being stringified and
     *                    sent to GA.
     */
    private void addCommonEventAttributes(Map<String, Object> valuesPairs) {
        // Keys written with put overwrite any caller value: v, zt, tvc, zr, zp, onNow and
        // portrait.
        valuesPairs.put("v", JSON_VERSION);
        // Time comes from the server clock, formatted in ISO 8601, not from the device clock.
        valuesPairs.put(GaParams.TIME.getLabel(), DateUtilsISO8601.formatTime(ServerTime.getInstance().getNow())); // zt
        valuesPairs.put(GaParams.TVC.getLabel(), String.valueOf(mAppPreferences.getTVC()));// tvc

        // Region and provider ids are sent as strings, so a null id becomes "null".
        valuesPairs.put("zr", String.valueOf(mCurrentProviderManager.getCurrentRegionId()));
        valuesPairs.put("zp", String.valueOf(mCurrentProviderManager.getCurrentProviderId()));

        // With no current programme the service and broadcast-event ids are "-1" and onNow is
        // false.
        String serviceId = "-1";
        String beid = "-1";
        boolean onNow = false;
        EpgProgramme currentProgram = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgram != null) {
            serviceId = currentProgram.getServiceId();
            beid = currentProgram.getBroadcastEventId();
            onNow = TimeUtils.isProgrammeOnNow(currentProgram);
        }

        // Service id, broadcast-event id and room id are only filled when absent: e.g. a caller's
        // "zs" of "123" is kept, otherwise the current programme's id or "-1" is used.
        if (!valuesPairs.containsKey(GaParams.SERVICE_ID.getLabel())) {
            valuesPairs.put(GaParams.SERVICE_ID.getLabel(), serviceId);
        }

        if (!valuesPairs.containsKey(GaParams.BCAST_EVENT_ID.getLabel())) {
            valuesPairs.put(GaParams.BCAST_EVENT_ID.getLabel(), beid);
        }

        // onNow is always recomputed here, even when the caller set it.
        valuesPairs.put(GaParams.ON_NOW.getLabel(), onNow);

        // Don't override value if one has been passed into the method.
        if (!valuesPairs.containsKey(GaParams.TV_ROOM_ID.getLabel())) {
            valuesPairs.put(GaParams.TV_ROOM_ID.getLabel(), mCurrentGaRoomId);
        }

        // Sent as a JSON boolean, true only for portrait orientation.
        valuesPairs.put("portrait", (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));

    }

    /**
     * Builds "/<tvc>/tv" + path, or "/<tvc>/tv/setup" + path for setup screens; pageViewPath is
     * expected to start with "/".
     */
    private String prependCommonPageViewParams(String pageViewPath, boolean isSetup) {
        StringBuilder sbPageView = new StringBuilder();

        sbPageView.append("/").append(mAppPreferences.getTVC());
        sbPageView.append("/tv");
        if (isSetup) {
            sbPageView.append("/setup");
        }
        sbPageView.append(pageViewPath);

        return sbPageView.toString();
    }

    private String appendCommonPageViewParams(String pageViewPath, long sessionStartTime, String variation) {
        StringBuilder sbUrl = new StringBuilder();

        // The nav value reports the app's current navigation style, slidemenu or tabs.
        sbUrl.append("nav=").append(NavigationController.instance().isUsingSlidingDrawer() ? "slidemenu" : "tabs");

        // -1 means no session start time was given, so the current server time is used.
        long zt = (sessionStartTime != -1) ? sessionStartTime : ServerTime.getInstance().getNow();
        sbUrl.append("&_zt=").append(DateUtilsISO8601.formatTime(zt));

        sbUrl.append("&_zp=").append(mCurrentProviderManager.getCurrentProviderId());
        sbUrl.append("&_zr=").append(mCurrentProviderManager.getCurrentRegionId());

        // Defaults to "-1" when no programme is current, matching the event attributes.
        String serviceId = "-1";
        EpgProgramme currentProgram = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgram != null) {
            serviceId = currentProgram.getServiceId();
        }
        sbUrl.append("&_zs=").append(serviceId);
        int orientation = mContext.getResources().getConfiguration().orientation;
        sbUrl.append("&_zportrait=").append(orientation == Configuration.ORIENTATION_PORTRAIT);

        // flow and aid are only added for setup page views; a null variation skips both.
        if (variation != null) {
            sbUrl.append("&flow=").append(variation);
            sbUrl.append("&aid=").append(mAppPreferences.getAnonUid());
        }

        // The joined params are handed to Utils.appendUrlParams, which attaches them to the path.
        return Utils.appendUrlParams(pageViewPath, sbUrl.toString());
    }


    /**
     * Short JSON keys used in event value maps; getLabel gives the key actually sent.
     */
    public enum GaParams {
        TV_ROOM_ID("TVRoomId"),
        REPLY("reply"),
        LOCATION("loc"),
        STICKERS("stickers"),
        STICKER_SET_ID("sticker-set-id"),
        STICKER_ID("sticker-id"),
        CONTENT_ID("content_id"),
        REPLY_TO_CONTENT_ID("reply_to_content_id"),
        FEED_ID("feed_id"),
        DURATION("dur"),
        FEATURE("ft"),
        TYPE("typ"),
        ACTION("action"),
        ENTITY_ID("entityId"),
        TOKEN("token"),
        USER_OWNED("userOwned"),
        UGC("ugc"),
        BOOKING_SOURCE("src"),
        BOOKING_ID("bkid"),
        BCAST_EVENT_ID("beid"),
        EPISODE_ID("epid"),
        BRAND_ID("brid"),
        SERVICE_ID("zs"),
        HAS_SHARED("shr"),
        TIME("zt"),
        TVC("tvc"),
        ID("id"),
        USER_IDS("ids"),
        FRIENDS_NUMBER("num"),
        PLATFORM("platform"),
        PLATFORMS("platforms"),
        SHARE_ID("sid"),
        SHARES("shares"),
        ON_NOW("onNow"),
        URL("url"),
        FEED_MENTIONS("feed_mentions"),
        MENTIONS("mentions");

        private String label;

        GaParams(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each event pairs a category with an action label, sent as GA category and action; the same
     * label can occur under different categories.
     */
    public enum GaEvent {

        APP_LAUNCH(GaCat.APP, "Launch"),

        AUTHENTICATION_LOGIN(GaCat.AUTHENTICATION, "Login"),
        AUTHENTICATION_LOGOUT(GaCat.AUTHENTICATION, "Logout"),

        BOOK_TO_WATCH_REGISTER(GaCat.BOOK_TO_WATCH, "Register"),
        BOOK_TO_WATCH_DEREGISTER(GaCat.BOOK_TO_WATCH, "Deregister"),

        CHECKIN_CHECK_IN(GaCat.CHECKIN, "CheckIn"),
        CHECKIN_CHECK_OUT(GaCat.CHECKIN, "CheckOut"),
        CHECKIN_WATCHED(GaCat.CHECKIN, "Watched"),

        ECOMMERCE_APPSTORE(GaCat.ECOMMERCE, "AppStore"),

        FEATURE_CLICK(GaCat.FEATURE, "Click"),
        FEATURE_SHOWN(GaCat.FEATURE, "Shown"),
        FEATURE_FOLLOW(GaCat.FEATURE, "Follow"),
        FEATURE_UNFOLLOW(GaCat.FEATURE, "UnFollow"),

        LINK_ONCLICK(GaCat.LINK, "OnClick"),

        SETUP_CLICK(GaCat.SETUP, "Click"),

        SOCIAL_ACCEPT(GaCat.SOCIAL, "Accept"),
        SOCIAL_COMMENT(GaCat.SOCIAL, "Comment"),
        SOCIAL_LIKE(GaCat.SOCIAL, "Like"),
        SOCIAL_ONCLICK(GaCat.SOCIAL, "OnClick"),
        SOCIAL_SHARE(GaCat.SOCIAL, "Share"),
        SOCIAL_INVITE(GaCat.SOCIAL, "Invite"),
        SOCIAL_STICKERS_KEYBOARD_OPENED(GaCat.SOCIAL, "sticker-keyboard"),
        SOCIAL_STICKERS_PACK_AVAILABLE(GaCat.SOCIAL, "sticker-pack-available"),
        SOCIAL_STICKERS_PACK_PREVIEW(GaCat.SOCIAL, "sticker-pack-preview"),
        SOCIAL_STICKERS_PACK_INSTALL(GaCat.SOCIAL, "sticker-pack-install"),
        SOCIAL_POLLS_VOTING(GaCat.SOCIAL, "poll-voted"),

        TIMING_APPFOREGROUND(GaCat.TIMING, "AppForeground"),

        TWITTER_FOLLOW(GaCat.TWITTER, "Follow"),
        TWITTER_UNFOLLOW(GaCat.TWITTER, "Unfollow"),
        TWITTER_FOLLOW_BELDETRO(GaCat.TWITTER, "FollowBeldetro"),
        TWITTER_REPLY(GaCat.TWITTER, "Reply"),
        TWITTER_RETWEET(GaCat.TWITTER, "Retweet"),
        TWITTER_FAVOURITE(GaCat.TWITTER, "Favourite"),

        TV_REMOTE_RECORD(GaCat.TV_REMOTE, "RemoteRecord"),
        TV_REMOTE_RECORD_SUCCESS(GaCat.TV_REMOTE, "RemoteRecordSuccess"),
        TV_REMOTE_NEW_DEVICE_DISCOVERED(GaCat.TV_REMOTE, "NewDeviceDiscovered"),
        TV_REMOTE_CHANNEL_CHANGE(GaCat.TV_REMOTE, "ChannelChange"),
        TV_REMOTE_CHANNEL_CHANGE_DETECTED(GaCat.TV_REMOTE, "ChannelChangeDetected"),
        TV_REMOTE_SET_ACTIVE_DEVICE(GaCat.TV_REMOTE, "SetActiveDevice"),

        TV_ROOM_ONCLICK(GaCat.TV_ROOM, "OnClick"),

        USER_FOLLOWERS_LIST(GaCat.USER, "FollowersList"),
        USER_FOLLOWING_LIST(GaCat.USER, "FollowingList"),
        USER_FOLLOW(GaCat.USER, "Follow"),
        USER_UNFOLLOW(GaCat.USER, "Unfollow"),
        USER_DELETE(GaCat.USER, "Delete"),

        ZEETAGS_SHOWN(GaCat.ZEETAGS, "Shown"),
        ZEETAGS_ONCLICK(GaCat.ZEETAGS, "OnClick"),
        ;

        private GaCat cat;
        private String label;

        GaEvent(GaCat cat, String label) {
            this.cat = cat;
            this.label = label;
        }

        public GaCat getCat() {
            return cat;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Authentication method sent lowercased as "mtd" by getGaAuthMap.
     */
    public enum GAauthMethod {
        FACEBOOK,
        TWITTER,
        BELDETRO,
        GOOGLE
    }

    /**
     * Outcome sent lowercased as "sts".
     */
    public enum GAauthStatus {
        SUCCESS,
        FAIL
    }

    /**
     * Where authentication started, sent lowercased as "frm".
     */
    public enum GAauthFrom {
        SETUP,
        USERPROFILE,
        OTHER,
        SILENT
    }

    /**
     * Setup events, all in the Setup category; the outer class reads their private fields
     * directly.
     */
    public enum GaSetupEvent {

        NEW_ACCOUNT_SUCCESS(GaCat.SETUP, "NewAccountSuccess"),

        WELCOME_FACEBOOK_CLICK(GaCat.SETUP, "WelcomeFacebookClick"),
        WELCOME_GOOGLE_CLICK(GaCat.SETUP, "WelcomeGoogleClick"),
        WELCOME_TWITTER_CLICK(GaCat.SETUP, "WelcomeTwitterClick"),

        ACCOUNT_CREATE_ABANDONED(GaCat.SETUP, "AccountCreateAbandoned"),
        CONNECT_FACEBOOK(GaCat.SETUP, "ConnectFacebook"),
        CONNECT_FACEBOOK_SUCCESS(GaCat.SETUP, "ConnectFacebookSuccess"),
        CONNECT_GOOGLE(GaCat.SETUP, "ConnectGoogle"),
        CONNECT_GOOGLE_SUCCESS(GaCat.SETUP, "ConnectGoogleSuccess"),
        CONNECT_TWITTER(GaCat.SETUP, "ConnectTwitter"),
        CONNECT_TWITTER_SUCCESS(GaCat.SETUP, "ConnectTwitterSuccess"),
        TV_GUIDE_SUCCESS(GaCat.SETUP, "TVGuideSuccess"),
        SKIP(GaCat.SETUP, "Skip"),
        AUTO_NEW_ACCOUNT_SUCCESS(GaCat.SETUP, "AutoNewAccountSuccess"),
        COMPLETE(GaCat.SETUP, "Complete"),

        ;

        private GaCat cat;
        private String label;

        GaSetupEvent(GaCat cat, String label) {
            this.cat = cat;
            this.label = label;
        }
    }

    /**
     * Category labels sent as the GA event category.
     */
    public enum GaCat {
        APP("App"),
        AUTHENTICATION("Authentication"),
        BOOK_TO_WATCH("BookToWatch"),
        CHECKIN("CheckIn"),
        ECOMMERCE("Ecommerce"),
        FEATURE("Feature"),
        LINK("Link"),
        SETUP("Setup"),
        SOCIAL("Social"),
        TIMING("Timing"),
        TWITTER("Twitter"),
        TV_REMOTE("TVRemote"),
        TV_ROOM("TVRoom"),
        USER("User"),
        VIRALITY("Virality"),
        ZEETAGS("Zeetags");

        private String label;

        GaCat(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Logged when a page-view path is null or still has a ":" placeholder.
     */
    private static final String ERROR_INVALID_PAGEVIEW = "Page view path still contains one or more placeholders which have not been replaced.";

    /**
     * Filled by onNewSession, which replaces both placeholders.
     */
    public static final String PAGEVIEW_SESSION_START = "/sessionstart/CaA/:version/:z-session";
    /**
     * Colon placeholders in these templates must be replaced by callers before tracking, or the
     * page view is rejected.
     */
    public static final String PAGEVIEW_SETUP_WELCOME = "/welcome?type=:type&mvt=:mvt";
    public static final String PAGEVIEW_SETUP_WELCOME_FOR_ACTION = "/welcome-for-action?type=:type";
    public static final String PAGEVIEW_SETUP_GENRE_SELECT = "/genre-select";
    public static final String PAGEVIEW_SETUP_FOLLOW_TOP_SHOWS = "/follow-top-shows?type=:type";
    public static final String PAGEVIEW_SETUP_FOLLOW_TOP_TVROOMS = "/follow-top-tvrooms";
    public static final String PAGEVIEW_SETUP_FOLLOW_TOP_CELEBRITIES = "/follow-top-celebs";
    public static final String PAGEVIEW_SETUP_LOGIN_OR_CREATE = "/login-or-create";
    public static final String PAGEVIEW_SETUP_LOGIN = "/login";
    public static final String PAGEVIEW_SETUP_FORGOTTEN_PASSWORD = "/forgotten-password?type=:type";
    public static final String PAGEVIEW_SETUP_CREATE_ACCOUNT = "/create-account?type=:type";
    public static final String PAGEVIEW_SETUP_CHOOSE_SIGNUP = "/choose-signup";
    public static final String PAGEVIEW_SETUP_CONNECT_NETWORK = "/connect-network?type=:type";
    public static final String PAGEVIEW_SETUP_COUNTRY_PROVIDER = "/setup/select-country-provider";
    public static final String PAGEVIEW_SETUP_REGION = "/setup/select-region";
    public static final String PAGEVIEW_SETUP_ZIPCODE = "/setup/select-zipcode";
    public static final String PAGEVIEW_SETUP_PROVIDER = "/setup/select-tv-provider";
    public static final String PAGEVIEW_SETUP_PACKAGE = "/setup/select-package";
    public static final String PAGEVIEW_SETUP_OPTIONS = "/setup/select-options";
    public static final String PAGEVIEW_TV_PICKS = "/tvpicks/:subpage";
    public static final String PAGEVIEW_PROFILE_ME = "/me/:subpage";
    public static final String PAGEVIEW_PROFILE_USER = "/profile/:user_id/:subpage";
    public static final String PAGEVIEW_TV_ROOMS = "/rooms";
    public static final String PAGEVIEW_TV_ROOM = "/show/:beid/:show_name/rooms/:roomId?ref=:ref";
    public static final String PAGEVIEW_TV_ROOM_NO_BEID = "/rooms/:roomId?ref=:ref";
    public static final String PAGEVIEW_SHOW = "/show/:beid/:show_name/:sub_page";
    public static final String PAGEVIEW_TOPIC = "/show/:beid/:show_name/topic/:topicid";
    public static final String PAGEVIEW_FULL_GUIDE = "/guide/full";
    public static final String PAGEVIEW_MY_GUIDE = "/guide/my";
    public static final String PAGEVIEW_DISCOVER = "/discover/:subpage";
    public static final String PAGEVIEW_FEED = "/feed?bob=:bob";
    public static final String PAGEVIEW_ENTITY_FEED = "/feed/:feed_id/:section_name?ref=:ref";
    public static final String PAGEVIEW_FEED_SECTION = "/feed/:feed_id/:section_name";
    public static final String PAGEVIEW_ENTITY_BRAND = "/brand/:brand_id/:section_name?ref=:ref";
    /**
     * These use %s format specifiers, not colon placeholders, so the colon check does not catch
     * them when left unfilled.
     */
    public static final String PAGEVIEW_SETUP_REMOTE_LOGIN = "/setup/remote/%s/login";
    public static final String PAGEVIEW_SETUP_REMOTE_PROMPT = "/setup/remote/%s/prompt";
    public static final String PAGEVIEW_SETUP_REMOTE_DEVICES = "/setup/remote/%s/devices";
    public static final String PAGEVIEW_SETUP_REMOTE_PERMISSIONS = "/setup/remote/%s/permissions";
}
