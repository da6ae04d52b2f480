// Stand-in for the Swrve A/B testing SDK (not served): only the members the app calls. The A/B
// service can't be had, so no campaign is running: user resources come back empty. Events and user
// properties are kept in memory while the instance is initialised.
package com.swrve.sdk;

import android.content.Context;

import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Swrve {

    private Context context;
    private int appId;
    private String apiKey;
    private String userId;
    private SwrveConfig config;
    private boolean resumed;
    private final Map<String, String> userProperties = new HashMap<String, String>();
    private final List<String> events = new ArrayList<String>();

    Swrve() {
    }

    public synchronized void init(Context context, int appId, String apiKey, String userId, SwrveConfig config) {
        this.context = context;
        this.appId = appId;
        this.apiKey = apiKey;
        this.userId = userId;
        this.config = config;
    }

    public synchronized void userUpdate(Map<String, String> attributes) {
        if (attributes != null) {
            userProperties.putAll(attributes);
        }
    }

    public synchronized void event(String name, Map<String, String> payload) {
        if (context == null) {
            return;
        }
        events.add(payload == null ? name : name + " " + payload);
    }

    public void getUserResources(ISwrveUserResourcesListener listener) {
        if (context == null) {
            listener.onUserResourcesError(new IllegalStateException("Swrve is not initialised"));
            return;
        }
        listener.onUserResourcesSuccess(new HashMap<String, Map<String, String>>(), "[]");
    }

    public synchronized void onResume() {
        resumed = true;
    }

    public synchronized void onPause() {
        resumed = false;
    }

    public synchronized void onDestroy() {
        context = null;
        userProperties.clear();
    }

    /** Events tracked while initialised, oldest first. */
    public synchronized List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<String>(events));
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<String, String>(userProperties);
    }
}
