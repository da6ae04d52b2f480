/*
 * Changes one privacy setting of the signed-in user at a time: each public setter updates the
 * in-memory UserPrivacy reached through CurrentUserManager, then posts a one-key JSON update
 * through the Volley queue. If there is no current user, settings or privacy object, a setter does
 * nothing locally or remotely. The local change is made before the request is queued.
 */
package com.beldetro.android.caa.user.connector.user;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per Dagger graph, built by constructor injection.
 */
@Singleton
public class UserPrivacyManager
{
    private static final String TAG = UserPrivacyManager.class.getSimpleName();
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final CurrentUserManager mCurrentUserManager;
    private final ServiceUrls mServiceUrls;

    @Inject
    public UserPrivacyManager(VolleyRequestQueue volleyRequestQueue, CurrentUserManager currentUserManager, ServiceUrls serviceUrls)
    {
        mVolleyRequestQueue = volleyRequestQueue;
        mCurrentUserManager = currentUserManager;
        mServiceUrls = serviceUrls;
    }

    /**
     * level must be non-null: it is stored locally first, then saveUserPrivacy calls toString on
     * it. FRIENDS posts {"privacy":{"share_viewing_with":"friends"}}.
     */
    public void setShareViewingWith(UserPrivacy.Level level)
    {
        UserPrivacy userPrivacy = getUserPrivacy();
        if (userPrivacy != null)
        {
            userPrivacy.setShareViewingWith(level);
            saveUserPrivacy(UserPrivacy.SHARE_VIEWING_WITH, level);
        }
    }

    public void setProfileVisibility(UserPrivacy.Level level)
    {
        UserPrivacy userPrivacy = getUserPrivacy();
        if (userPrivacy != null)
        {
            userPrivacy.setProfileVisibility(level);
            saveUserPrivacy(UserPrivacy.PROFILE_VISIBILITY, level);
        }
    }

    public void setAllowTvRoomInvitesFrom(UserPrivacy.Level level)
    {
        UserPrivacy userPrivacy = getUserPrivacy();
        if (userPrivacy != null)
        {
            userPrivacy.setAllowTvRoomInvitesFrom(level);
            saveUserPrivacy(UserPrivacy.ALLOW_TV_ROOM_INVITES_FROM, level);
        }
    }

    /**
     * Unlike the Level setters, the value goes out as a JSON boolean, e.g.
     * {"privacy":{"recommendations_opt_in":true}}; a JSONException is logged and the local flag
     * stays changed.
     */
    public void setOptedInToRecommendations(boolean optedIn)
    {
        UserPrivacy userPrivacy = getUserPrivacy();
        if (userPrivacy != null)
        {
            userPrivacy.setOptedInToRecommendations(optedIn);
            try
            {
                JSONObject userPrivacyUpdate = new JSONObject();
                userPrivacyUpdate.put(UserPrivacy.RECOMMENDATIONS_OPT_IN, optedIn);
                postUserPrivacyUpdate(userPrivacyUpdate);
            }
            catch (JSONException e)
            {
                Logger.e(TAG, "Error updating user privacy", e);
            }
        }
    }

    /**
     * Puts one key and the lowercase Level name in a JSONObject for postUserPrivacyUpdate; JSON
     * failures are logged, not thrown, so callers get no signal.
     */
    private void saveUserPrivacy(String userPrivacyKey, UserPrivacy.Level level)
    {
        try
        {
            JSONObject userPrivacyUpdate = new JSONObject();
            userPrivacyUpdate.put(userPrivacyKey, level.toString());
            postUserPrivacyUpdate(userPrivacyUpdate);
        }
        catch (JSONException ex)
        {
            Logger.e(TAG, "Error saving privacy setting", ex);
        }
    }

    /**
     * Nests the update under "privacy" and queues a high-priority POST to the settings URL with
     * the JSON text as raw body; it returns once the request is queued.
     */
    private void postUserPrivacyUpdate(JSONObject userPrivacy) throws JSONException
    {
        final String url = mServiceUrls.getConnectorMeSettingsUrl();
        JSONObject body = new JSONObject();
        body.put("privacy", userPrivacy);
        RhetoricalZeeRequest privacyUpdateRequest = new RhetoricalZeeRequest(TAG,
                                                                             Request.Priority.HIGH,
                                                                             Request.Method.POST,
                                                                             url, null, null);
        privacyUpdateRequest.setRawBody(body.toString());
        mVolleyRequestQueue.add(privacyUpdateRequest);
    }

    /**
     * Walks current user, then settings, then privacy; a null at any step yields null, which every
     * setter treats as "do nothing".
     */
    private UserPrivacy getUserPrivacy()
    {
        CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
        if (currentUser != null)
        {
            UserSettings userSettings = currentUser.getSettings();
            if (userSettings != null)
            {
                UserPrivacy userPrivacy = userSettings.getPrivacy();
                if (userPrivacy != null)
                {
                    return userPrivacy;
                }
            }
        }

        return null;
    }
}
