/*
 * Connects the app to the Swrve SDK: start initialises it, registers with the Otto bus and, once
 * the network is up, fetches user resources. When the fetch succeeds on the main thread, the
 * resources are stored, handed to FeedTestsManager, and a SwrveLoadedEvent is posted; the @Produce
 * method replays that event to later subscribers. The stored resources then configure the A/B test
 * objects built by getABTest and getAttributeABTest. trackEvent forwards labelled events to the
 * SDK. start is expected before any other call, and stop pauses and destroys the SDK and
 * unregisters from the bus.
 */
package tracking.swrve;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.swrve.sdk.ISwrveUserResourcesListener;
import com.swrve.sdk.Swrve;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.config.SwrveConfig;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.swrve.SwrveLoadedEvent;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.NetworkHandler;

@Singleton
public class SwrveManager {

    private static final String TAG = SwrveManager.class.getSimpleName();

    private final Context mContext;
    private final AppPreferences mAppPreferences;
    private final AppGlobals mAppGlobals;
    private final Bus mBus;
    private final FeedTestsManager mFeedTestsManager;

    /**
     * Stays null until the loaded resources are applied on the main thread; that null state drives
     * the producer, getResource, setAbTestValue and onCreateHomeActivity.
     */
    private Map<String, Map<String, String>> mResources;
    /**
     * Set in the success callback before the main-thread post, so it can be non-null slightly
     * before mResources is.
     */
    private String mResourcesAsJson;

    @Produce
    public SwrveLoadedEvent produceSwrveLoadedEvent() {
        // Otto calls this for each new subscriber; returning null delivers nothing, so only
        // subscribers registering after the load get an immediate event.
        return mResources == null ? null : new SwrveLoadedEvent();
    }

    @Inject
    public SwrveManager(@AppModule.ForApplication Context context, SharedPreferencesWrapper sharedPreferencesWrapper, AppPreferences appPreferences, AppGlobals appGlobals, Bus bus) {
        this.mContext = context;
        this.mAppPreferences = appPreferences;
        this.mAppGlobals = appGlobals;
        this.mBus = bus;
        mFeedTestsManager = new FeedTestsManager(sharedPreferencesWrapper);
    }

    public void start() {
        String appKey = mAppGlobals.getSwrveApiKey();
        int appId = mAppGlobals.getSwrveGameId();
        String userId = mAppGlobals.getSwrveUserId();
        // Falls back to the anonymous uid from preferences when the globals hold no Swrve user id.
        if (userId == null) {
            userId = mAppPreferences.getAnonUid();
        }

        SwrveConfig config = new SwrveConfig();

        // Provide app version to Swrve
        try {
            // A versionName of "1.2" is sent as "Android-1.2"; if the package lookup fails, init
            // proceeds without an app version.
            String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0 ).versionName;
            config.setAppVersion("Android-" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Couldn't get app version", e);
        }

        // Register to the bus
        mBus.register(this);

        Swrve swrve = SwrveInstance.getInstance();
        swrve.init(mContext, appId, appKey, userId, config);

        swrve.userUpdate(getUserProperties());

        // The resource fetch waits until the device is connected instead of running during start.
        NetworkHandler.runOnMainThreadWhenConnected(loadResourcesRunnable);

        // start doubles as the SDK's resume point; stop mirrors it with onPause followed by
        // onDestroy.
        swrve.onResume();

    }

    private Map<String, String> getUserProperties() {
        Map<String, String> userProperties = new HashMap<String, String>();
        // The boolean resource picks "phone" when true and "tablet" otherwise.
        String deviceType = mContext.getResources().getBoolean(R.bool.is_swrve_phone) ? "phone" : "tablet";
        userProperties.put("device_type", deviceType);
        return userProperties;
    }

    public void stop() {
        Swrve swrve = SwrveInstance.getInstance();
        swrve.onPause();
        swrve.onDestroy();
        mBus.unregister(this);
    }

    private Runnable loadResourcesRunnable = new Runnable() {
        @Override
        public void run() {
            Swrve swrve = SwrveInstance.getInstance();

            swrve.getUserResources(new ISwrveUserResourcesListener() {

                @Override
                public void onUserResourcesSuccess(Map<String, Map<String, String>> resources, String resourcesAsJSON) {
                    Logger.d(TAG, "Swrve resources loaded");
                    mResourcesAsJson = resourcesAsJSON;
                    // Hops to the main looper so the resource fields, FeedTestsManager and the bus
                    // post are all updated on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initializeTests(resources);
                        }
                    });
                }

                @Override
                public void onUserResourcesError(Exception ex) {
                    // Only logs, leaving mResources null, so tests later get a null test mode and
                    // onCreateHomeActivity reports a late start.
                    Logger.e(TAG, "Swrve loading events failed", ex);
                }
            });
        }
    };

    private void initializeTests(Map<String, Map<String, String>> resources) {
        // Keeps the listener's map itself, so setAbTestValue later writes into that same map.
        mResources = resources;
        for (String resourceName : resources.keySet()) {
            Logger.d(TAG, "Swrve resource: " + resourceName);
            Map<String, String> resource = resources.get(resourceName);
            for (String attr : resource.keySet()) {
                Logger.d(TAG, "   " + attr + ": " + resource.get(attr));
            }
        }
        mFeedTestsManager.onSwrveTestsLoaded(resources);
        mBus.post(new SwrveLoadedEvent());
    }

    /**
     * Ignored until resources are loaded, and it replaces the whole entry. For example, with
     * resource "x" holding {a=1, b=2}, setAbTestValue("x", "a", "3") leaves only {a=3}.
     */
    public void setAbTestValue(String resourceName, String attribute, String value) {
        if (mResources != null) {
            Map<String, String> resource = new HashMap<String, String>();
            resource.put(attribute, value);
            mResources.put(resourceName, resource);
        }
    }

    /**
     * Needs a no-arg constructor. If instantiation throws, null is returned; if init throws, the
     * constructed instance is still returned. With Swrve disabled the mode is "", and with it
     * enabled but the resource missing or not yet loaded the mode is null.
     */
    public <T extends ABTest> T getABTest(Class<T> clazz) {
        T test = null;

        try {
            test = clazz.newInstance();

            if (mAppPreferences.isSwrveEnabled()) {
                Map<String, String> resource = getResource(test.getTestKey());
                String testMode = null;
                if (resource != null) {
                    testMode = resource.get(ABTest.ITEM_CLASS_KEY);
                }
                test.init(this, testMode);
            } else {
                test.init(this, "");
            }

        } catch (Exception e) {
            Logger.e(TAG, "Cannot instantiate test for " + clazz.getSimpleName());
            e.printStackTrace();
        }

        return test;
    }

    /**
     * When the resource is absent, setAttributeValue is skipped and the instance keeps its own
     * default value; with Swrve disabled, it is forced to "".
     */
    public <T extends AttributeABTest> T getAttributeABTest(Class<T> clazz) {
        T test = null;

        try {
            test = clazz.newInstance();

            if (mAppPreferences.isSwrveEnabled()) {
                Map<String, String> resource = getResource(test.getResource());
                String testMode = null;
                if (resource != null) {
                    testMode = resource.get(test.getAttribute());
                    test.setAttributeValue(testMode);
                }
                test.init(this);
            } else {
                test.setAttributeValue("");
                test.init(this);
            }

        } catch (Exception e) {
            Logger.e(TAG, "Cannot instantiate test for " + clazz.getSimpleName());
            e.printStackTrace();
        }

        return test;
    }

    protected void trackEvent(String label) {
        trackEvent(label, null);
    }

    protected void trackEvent(String label, Map<String, String> payload) {
        Logger.d(TAG, "trackEvent(" + label + ")");
        if (payload != null) {
            Logger.d(TAG, "-- with Payload of: " + mapToString(payload));
        }
        Swrve swrve = SwrveInstance.getInstance();
        swrve.event(label, payload);
    }

    public void trackEvent(SwrveEvent event) {
        trackEvent(event, null);
    }

    /**
     * A null event or an empty label is dropped silently and never reaches the SDK.
     */
    public void trackEvent(SwrveEvent event, Map<String, String> payload) {
        if (event != null && ! TextUtils.isEmpty(event.getLabel())) {
            trackEvent(event.getLabel(), payload);
        }
    }

    /**
     * Entries {a=1, b=2} become a="1", b="2": each later entry first closes the previous quote
     * with a comma, and the final quote is added only if something was written. An empty map gives
     * "".
     */
    private <K, V> String mapToString(Map<K, V> map) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append('"').append(',').append(' ');
            }
            stringBuilder.append(entry.getKey()).append('=').append('"');
            stringBuilder.append(entry.getValue());
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.append('"');
        }

        return stringBuilder.toString();
    }

    private Map<String, String> getResource(String resource) {
        if (mResources == null) {
            return null;
        } else {
            return mResources.get(resource);
        }
    }

    public String getResourcesAsJson() {
        return mResourcesAsJson;
    }

    public void onCreateHomeActivity() {
        if (mResources == null) {
            // START_IN_LATE means the home screen was created before the resources had finished
            // loading.
            trackEvent(SwrveEvent.START_IN_LATE.getLabel());
        } else {
            trackEvent(SwrveEvent.START_ON_TIME.getLabel());
        }
    }

    public Map<String, Object> getFeedTests() {
        return mFeedTestsManager.getFeedTests();
    }
}
