/*
 * Sends viewing events and brand exclusions to the recommendation service through the shared
 * Volley queue. Every request is tagged with TAG, which is what lets stop() cancel all pending
 * ones at once. Both kinds of request store their response body in mLastUpdateId, so
 * getLastUpdateId returns whichever response arrived most recently, or null before any has.
 * Viewing events are sent only for users who are not logged in, while exclusions report success or
 * failure to the caller's callback.
 */
package com.beldetro.android.caa.recommendations;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.StringZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class RecommendationsManager {

    public interface RecommendationsCallback{
        void onRecommendationRemoved(String serverUpdateId);
        void onRecommendationError();
    }

    private static final String TAG = RecommendationsManager.class.getSimpleName();

    private final VolleyRequestQueue mVolleyRequestQueue;

    private final CurrentUserManager mCurrentUserManager;

    private final AppPreferences mAppPreferences;

    private final ServiceUrls mServiceUrls;

    /**
     * Last brand reported by postZeeingEvent, used to suppress repeats. It is set before the
     * request is sent, so a post that fails is not sent again for the same brand.
     */
    private String mLastZeedBrandId;

    private String mLastUpdateId;

    @Inject
    public RecommendationsManager(VolleyRequestQueue volleyRequestQueue, CurrentUserManager currentUserManager, AppPreferences appPreferences, ServiceUrls serviceUrls) {
        mVolleyRequestQueue = volleyRequestQueue;
        mCurrentUserManager = currentUserManager;
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
    }

    public void stop() {
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void postZeeingEvent(EpgProgramme programme) {
        if (!mCurrentUserManager.isLoggedIn() && mAppPreferences.isSearchServiceEnabled()) {
            String brandId = programme.getBrandId();
            // Only a change of brand posts an event: programmes from brands A, A, B in sequence
            // send A and then B.
            if (mLastZeedBrandId == null || !mLastZeedBrandId.equals(brandId)) {
                mLastZeedBrandId = programme.getBrandId();
                postEvent("zee", "brand_id", brandId);
            }
        }
    }

    private void postEvent(String event, String type, String id) {
        String anonUid = mAppPreferences.getAnonUid();
        String sessionId = mAppPreferences.getSessionId();

        String url = mServiceUrls.getRecommendationEventUrl(anonUid, sessionId);
        // For type "brand_id", id "123" and event "zee" the body is {"brand_id":"123",
        // "event":"zee"}. That string is sent as-is through setRawBody.
        String requestStr = String.format("{\"%s\":\"%s\", \"event\":\"%s\"}", type, id, event);

        StringZeeRequest request = new StringZeeRequest(RecommendationsManager.TAG, Request.Priority.NORMAL, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RecommendationsManager.this.mLastUpdateId = response;
            }
        }, null);
        request.setRawBody(requestStr);
        mVolleyRequestQueue.add(request);
    }

    /**
     * The response body is passed on as the server update id. The callback must be non-null,
     * because both the success and the error listeners call it.
     */
    public void excludeBrand(String brandId, final RecommendationsCallback callback) {
        String anonUid = mAppPreferences.getAnonUid();

        String url = mServiceUrls.getRecommendationExclusionsUrl(anonUid);
        String requestStr = String.format("{\"type\":\"brand\", \"id\":\"%s\"}", brandId);

        GsonZeeRequest<String> request = new GsonZeeRequest<String>(RecommendationsManager.TAG, Request.Priority.IMMEDIATE, Request.Method.POST, url, String.class, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RecommendationsManager.this.mLastUpdateId = response;
                callback.onRecommendationRemoved(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onRecommendationError();
            }
        });

        request.setRawBody(requestStr);
        // Unlike postEvent, this path starts the queue when it is not running, so an exclusion is
        // dispatched even then. It also uses IMMEDIATE priority.
        if (!mVolleyRequestQueue.isRunning()) {
            mVolleyRequestQueue.start();
        }
        mVolleyRequestQueue.add(request);
    }

    public String getLastUpdateId() {
        return this.mLastUpdateId;
    }
}
