package com.beldetro.android.caa.notifications.push;

import android.content.Context;
import android.text.TextUtils;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.config.configservice.model.ConfigCaa;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * Registers the device for push messages. The config service decides which push service serves
 * the app (Urban Airship when it says so, the app's own push service through GCM otherwise); each
 * login then registers the device for that user with the chosen service.
 */
@Singleton
public class ZPushManager {

    private static final String TAG = ZPushManager.class.getSimpleName();

    private final Context mContext;
    private final AppPreferences mAppPreferences;
    private final PushAttributesManager mPushAttributesManager;
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;

    private PushManager mPushManager;

    @Inject
    public ZPushManager(@AppModule.ForApplication Context context, AppPreferences appPreferences,
            PushAttributesManager pushAttributesManager, ServiceUrls serviceUrls, VolleyRequestQueue volleyRequestQueue) {
        mContext = context;
        mAppPreferences = appPreferences;
        mPushAttributesManager = pushAttributesManager;
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
    }

    /**
     * Picks the push service from the loaded config and registers the signed-in user, if any.
     */
    public void onConfigLoaded() {
        final ConfigCaa configCaa = BeldetroApplication.get(ConfigServiceManager.class).getConfigCaa();
        final boolean urbanAirship = configCaa != null && configCaa.isUrbanAirshipEnabled();
        mPushManager = urbanAirship
                ? new PushManagerUA(this, mPushAttributesManager, mAppPreferences)
                : new PushManagerBeamly(this, mPushAttributesManager, mAppPreferences, mContext);

        final String zuid = mAppPreferences.getZuid();
        if (!TextUtils.isEmpty(zuid)) {
            mPushManager.onUserLogin(zuid);
        }
    }

    /**
     * Registers the device for the user who just signed in. Before the config is loaded there is
     * no push service yet; onConfigLoaded() registers the user then.
     */
    public void onUserLogin(String zuid) {
        if (mPushManager != null && !TextUtils.isEmpty(zuid)) {
            mPushManager.onUserLogin(zuid);
        }
    }

    /**
     * Sends the GCM registration id, with the device's push attributes, to the app's push service.
     * A failed GCM registration (null id) sends nothing.
     */
    void registerBeamlyAsync(String gcmRegistrationId) {
        if (TextUtils.isEmpty(gcmRegistrationId)) {
            return;
        }

        final Map<String, Object> body = Maps.newHashMap();
        body.put("registration_id", gcmRegistrationId);
        body.put("platform", "android");
        body.put("user_id", mPushAttributesManager.getUserId());
        body.put("device_id", mPushAttributesManager.getDeviceId());
        body.put("device_model", mPushAttributesManager.getDeviceModel());
        body.put("device_manufacturer", mPushAttributesManager.getDeviceManufacturer());
        body.put("device_version", mPushAttributesManager.getDeviceVersion());
        body.put("device_language", mPushAttributesManager.getDeviceLanguage());
        body.put("device_timezone", mPushAttributesManager.getDeviceTimezone());
        body.put("app_version", mPushAttributesManager.getAppVersion());
        body.put("app_build", mPushAttributesManager.getAppBuildStr());
        body.put("provider_id", mPushAttributesManager.getUserProviderId());

        final RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.LOW, Request.Method.POST,
                mServiceUrls.getPushRegistrationUrl(), new RhetoricalZeeRequest.RhetoricalListener() {
            @Override
            public void onResponse() {
                Logger.i(TAG, "Registered for push messages");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.w(TAG, "Push registration failed: " + error);
            }
        });
        request.setBody(body);
        mVolleyRequestQueue.add(request);
    }
}
