/*
 * Holds app-wide constants and loads per-service settings from property files. The constructor
 * calls setConfigs, and for each service that asks LocalConfigManager for a file name, loads the
 * file through AssetManager and copies selected keys into fields. start registers with the Otto
 * Bus so that an EnvironmentChangeEvent reloads every setting; stop unregisters. Some settings are
 * static, so all instances share them and the last load wins; others belong to the instance. The
 * URL getters are built from the loaded base URL by string concatenation.
 */
package com.beldetro.android.caa.config;

import android.util.Pair;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.config.EnvironmentChangeEvent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppGlobals {

    // shared preferences names
    public static final String SP_CACHE_NAME = "beldetroCache";
    public static final String SP_CACHE_FAMILYMODE = "familymodeCache";

    // platform
    public static final String PLATFORM = "caa";

    // Domain
    public static final String DOMAIN = "app-domain.example";

    // Connectivity
    public static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 60 * 1000; // in milliseconds
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 60 * 1000; // in milliseconds
    /**
     * This is twice the default socket timeout, 120 000 ms against 60 000 ms.
     */
    public static final int EVENT_HTTP_SOCKET_TIMEOUT = 120 * 1000; // in milliseconds
    /**
     * 32 × 1024 = 32 768 bytes.
     */
    public static final int DEFAULT_STREAM_BUFFER_SIZE = 32 * 1024; // in bytes

    // Configuration
    public static final long SHOWTIME_CONFIG_MAXAGE = 5 * 60 * 1000; // 5 minutes

    // buzz
    public static final int BUZZ_SCHEDULE_POLL_PERIOD = 60 * 1000; // in milliseconds

    // setting if the live debug bubbles are shown
    public static boolean sLiveDebug = false;

    // whether the auto focus mechanism is enabled
    public static boolean sAutoFocusEnabled = true;

    // should user be allowed to set start page
    public static boolean sUserCanSetStartPage = false;

    // service configuration
    private String googleOauthServerId;
    /**
     * Stays 0 until a properties file loads.
     */
    private int mUserVoiceForumId;
    private String swrveApiKey;
    /**
     * Stays 0 until a properties file loads.
     */
    private int swrveGameId;
    private String swrveUserId;

    /**
     * onEvent receives nothing until this runs.
     */
    public void start() {
        // when config changes, update those details
        mBus.register(this);
    }

    /**
     * Otto throws an IllegalArgumentException if this object was never registered, so call stop
     * only after start.
     */
    public void stop() {
        mBus.unregister(this);
    }

    @Subscribe
    public void onEvent(EnvironmentChangeEvent e) {
        // Files that fail to load keep their old values. Keys missing from a loaded file set their
        // fields to null.
        setConfigs();
    }

    // facebook related APIs
    private static String facebook_appId;

    // twitter related APIs
    private static String twitter_consumerkey;
    /**
     * Static, so the value is shared by every AppGlobals instance.
     */
    private static String twitter_consumersecret;

    // google analytics
    private static String gaAccountId;

    // Hockey app key
    private static String hockeyAppKey;

    // Flurry api key
    private static String flurryApiKey;

    // xfinity APIs
    private static String xfinity_clientid;
    private static String xfinity_secret;
    private static String xfinity_baseurl;
    private static String xfinity_callbackurl;
    private final AssetManager mAssetManager;
    private final LocalConfigManager mLocalConfigManager;

    private final Bus mBus;

    @Inject
    public AppGlobals(AssetManager assetManager, LocalConfigManager localConfigManager, Bus bus) {
        mAssetManager = assetManager;
        mLocalConfigManager = localConfigManager;
        // All three fields must be assigned before setConfigs runs, because it reads them.
        mBus = bus;

        // Settings are loaded during injection, so the getters return loaded values before start
        // is ever called.
        setConfigs();
    }

    private void setConfigs() {
        // A NumberFormatException thrown in setConfigUserVoice or setConfigSwrve propagates and
        // skips every loader after it in this list.
        setConfigTwitter();
        setConfigFB();
        setConfigXFinity();
        setConfigHockeyApp();
        setConfigUserVoice();
        setConfigGoogleApi();
        setConfigGA();
        setConfigSwrve();
        setConfigFlurry();
    }

    private void setConfigUserVoice() {
        String uvConfig = mLocalConfigManager.getUserVoiceConfig();
        Properties props = mAssetManager.loadProperties(uvConfig);
        // When the file fails to load, the previous value is kept.
        if (props != null) {
            String forumId = props.getProperty("forum_id");
            // A missing or non-numeric forum_id throws NumberFormatException.
            mUserVoiceForumId = Integer.parseInt(forumId);
        }
    }

    public int getUserVoiceForumId() {
        return mUserVoiceForumId;
    }

    private void setConfigGA() {
        String gaConfig = mLocalConfigManager.getGaConfig();
        Properties props = mAssetManager.loadProperties(gaConfig);
        if (props != null) {
            // A missing key sets the field to null.
            gaAccountId = props.getProperty("googleAnalyticsId");
        }
    }


    private void setConfigGoogleApi() {
        String gcmConfig = mLocalConfigManager.getGoogleConfig();
        Properties props = mAssetManager.loadProperties(gcmConfig);
        if (props != null) {
            googleOauthServerId = props.getProperty("oauthServerId");
        }
    }

    public String getGoogleOauthServerId() {
        return googleOauthServerId;
    }

    private void setConfigFlurry() {
        String flurryConfig = mLocalConfigManager.getFlurryConfig();
        Properties props = mAssetManager.loadProperties(flurryConfig);
        if (props != null) {
            flurryApiKey = props.getProperty("apiKey");
        }
    }

    private void setConfigSwrve() {
        String swrveConfig = mLocalConfigManager.getSwrveConfig();
        Properties props = mAssetManager.loadProperties(swrveConfig);
        if (props != null) {
            String gameId = props.getProperty("gameId");
            // Parsed before the other two keys, so a bad gameId leaves apiKey and userId
            // unchanged.
            swrveGameId = Integer.parseInt(gameId);
            swrveApiKey = props.getProperty("apiKey");
            swrveUserId = props.getProperty("userId");
        }
    }

    private void setConfigTwitter() {
        String twitterConfig = mLocalConfigManager.getTwitterConfig();
        Properties props = mAssetManager.loadProperties(twitterConfig);
        if (props != null) {
            twitter_consumerkey = props.getProperty("twitterKey");
            twitter_consumersecret = props.getProperty("twitterSecret");
        }
    }

    private void setConfigFB() {
        String facebookConfig = mLocalConfigManager.getFacebookConfig();
        Properties props = mAssetManager.loadProperties(facebookConfig);
        if (props != null) {
            facebook_appId = props.getProperty("facebookAppId");
        }
    }

    private void setConfigHockeyApp() {
        String hockeyAppConfig = mLocalConfigManager.getHockeyConfig();
        Properties props = mAssetManager.loadProperties(hockeyAppConfig);
        if (props != null) {
            hockeyAppKey = props.getProperty("hockeyAppKey");
        }
    }

    public String getFacebookAppId() {
        return facebook_appId;
    }

    public String getFacebookUser(String accountId) {
        // Appends accountId, unencoded, to a fixed base URL.
        return "https://graph.facebook.com/" + accountId;
    }

    public String getTwitterConsumerKey() {
        return twitter_consumerkey;
    }

    public String getTwitterConsumerSecret() {
        return twitter_consumersecret;
    }

    public String getHockeyAppKey() {
        return hockeyAppKey;
    }

    public String getGaAccountId() {
        return gaAccountId;
    }

    public String getFlurryApiKey() {
        return flurryApiKey;
    }

    public int getSwrveGameId() {
        return swrveGameId;
    }

    public String getSwrveApiKey() {
        return swrveApiKey;
    }

    public String getSwrveUserId() {
        return swrveUserId;
    }

    private void setConfigXFinity() {
        String xfinityConfig = mLocalConfigManager.getXfinityConfig();
        Properties props = mAssetManager.loadProperties(xfinityConfig);
        if (props != null) {
            xfinity_clientid = props.getProperty("xfinityClientId");
            xfinity_secret = props.getProperty("xfinitySecret");
            xfinity_baseurl = props.getProperty("xfinityBaseUrl");
            xfinity_callbackurl = props.getProperty("xfinityCallbackUrl");
        }
    }

    public String getXfinityClientId() {
        return xfinity_clientid;
    }

    public String getXfinitySecret() {
        return xfinity_secret;
    }

    /**
     * xfinity_baseurl must end with a slash, since paths are appended directly. The client id and
     * redirect_uri are inserted without encoding, and state is a new random value on every call.
     */
    public String getXfinityAuthorizationUrl(String redirect_uri) {
        // The base URL becomes part of the format string, so a % in it is read as a format
        // specifier, and a null base gives the prefix "null". The state value is 130 random bits
        // in base 32, at most 26 characters.
        return String.format(xfinity_baseurl + "oauth/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s", getXfinityClientId(), redirect_uri, new BigInteger(130, new SecureRandom()).toString(32));
    }

    public String getXfinityCallbackUrl() {
        return xfinity_callbackurl;
    }

    public String getXfinityLoginBaseUrl() {
        // Example: a base of "B/" gives "B/login".
        return xfinity_baseurl + "login";
    }

    public String getXfinityOAuthBaseUrl() {
        return xfinity_baseurl + "oauth";
    }

    public String getXfinityAccessTokenUrl() {
        // Example: a base of "B/" gives "B/oauth/token".
        return getXfinityOAuthBaseUrl() + "/token";
    }

    // constants values
    public static final int MAX_REQUEST_RETRY_COUNT = 2;
    public static final int REQUEST_RETRY_DELAY = 500; // delay between request retry in milliseconds

    public static final int OPEN_MENU_FIRST_N_TIMES = 5;

    // remote device listen constants
    public static final int REMOTE_DEVICE_START_DELAY = 5 * 1000;
    public static final int REMOTE_DEVICE_LISTEN_COUNT = 20;
    public static final int REMOTE_DEVICE_LISTEN_PERIOD = 15 * 1000;
    public static final int REMOTE_DEVICE_MANUAL_DISCOVERY_TIMEOUT = 5 * 1000;

    public static final float PROGRAMME_IMAGE_ASPECT_RATIO = 0.5652f;

    // constants for twitter
    public static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
    public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
    public static final String TWITTER_CALLBACK_URL = "beldetro://twitt";
    public static final String TWITTER_CREDENTIALS_VERIFICATION = "https://api.twitter.com/1.1/account/verify_credentials.json";
    public static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
    public static final String TWITTER_USER_URL = "https://api.twitter.com/1.1/users/show.json";
    public static final String TWITTER_LIST_URL = "https://api.twitter.com/1.1/lists/statuses.json";
    public static final String TWITTER_SEARCH_URL = "https://api.twitter.com/1.1/search/tweets.json";
    public static final String TWITTER_USERTIMELINE_URL = "https://api.twitter.com/1.1/statuses/user_timeline.json";
    public static final String TWITTER_BELDETRO_NAME = "exampleapp";
    public static final int TWITTER_MAX_TWEETS_PER_SEARCH_TERM = 50;
    public static final int TWITTER_MAX_TWEET_CHARS = 140;
    public static final int TWITTER_POLL_PERIOD_LOGGEDIN = 11000;
    public static final int TWITTER_POLL_PERIOD_NOTLOGGEDIN = 24000;
    public static final int TWITTER_TIMED_ADD_CUTOFF = 60000;

    public static final String TWITTER_POSTSTATUS_URL = "https://api.twitter.com/1.1/statuses/update.json";
    /**
     * Fill in the %s with String.format to build the URL for one tweet.
     */
    public static final String TWITTER_RETWEET_URL = "https://api.twitter.com/1.1/statuses/retweet/%s.json"; //id
    public static final String TWITTER_FAVORITE_URL = "https://api.twitter.com/1.1/favorites/create.json";
    public static final String TWITTER_FOLLOW_URL = "https://api.twitter.com/1.1/friendships/create.json";
    public static final String TWITTER_UNFOLLOW_URL = "https://api.twitter.com/1.1/friendships/destroy.json";

    // constants for different major polling tasks
    public static final int STARWATCH_NOWVIEWNG_POLL_PERIOD = 60 * 1000; // 60 seconds
    public static final int ZEETAGS_POLL_PERIOD = 5 * 1000; // 5 seconds
    public static final int ZEETAGS_ADD_TO_LIST_PERIOD = 1000; // 1 second
    public static final int ZSTATS_TRENDING_POLL_PERIOD = 60 * 1000;

    // alert show variables

    public static final int ALERT_SHOW_DURATION = 5 * 1000; // in milliseconds
    public static final int ALERT_VIBRATE_DURATION = 500; // in milliseconds
    public static final int APP_RATER_DISPLAY_DELAY = 1000;

    // zee-tags merchant whitelist
    public static final List<String> ZEETAGS_MERCHANT_WHITELIST = Collections.unmodifiableList(Arrays.asList("googleplay"));

    // AD constants
    public static int ADS_MIN_HEIGHT = 50;

    /**
     * Method to enable or disable live debug
     *
     * @param enable whether to enable live debug
     */
    public static void setLiveDebug(boolean enable) {
        sLiveDebug = enable;
    }

    /**
     * This enables allows user to select the application start page
     *
     * @param enable whether to enable
     */
    public static void setAllowUserToChooseStartPage(boolean enable) {
        AppGlobals.sUserCanSetStartPage = enable;
    }

    /**
     * Set if Auto focus mechanism is enabled
     *
     * @param enable whether to enable auto focus
     */
    public static void setAutoFocusEnabled(boolean enable) {
        AppGlobals.sAutoFocusEnabled = enable;
    }

    /**
     * Reads the file on every call, with no caching. Returns null when the file fails to load;
     * either element is null when its key is missing.
     */
    public Pair<String, String> getDebugUserLoginDetails() {
        Pair<String, String> emailPwd = null;
        String userDetailsConfig = mLocalConfigManager.getDebugUserConfig();
        Properties props = mAssetManager.loadProperties(userDetailsConfig);
        if (props != null) {
            String email = props.getProperty("email");
            String pwd = props.getProperty("pwd");
            emailPwd = Pair.create(email, pwd);
        }
        return emailPwd;
    }

}
