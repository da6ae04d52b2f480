/*
 * Manages the user's Facebook session and sharing. The access token lives only in shared
 * preferences under one key: authorize stores it after login, refreshAccessTokenIfNecessary
 * replaces it with an extended one, and clearToken removes it, either through logoutFacebook or on
 * logout and clear-token events from the Otto bus, which arrive only between start and stop. The
 * posting and dialog methods build a fresh Facebook object from the stored token and report
 * onFBPostUnauthorized when there is none. Feed posts, profile reads and logout run as AsyncTasks
 * and report through callbacks, while the feed dialogs report through toasts. Login takes two
 * steps: authorize keeps its instance in mFacebook until the hosting activity hands its result to
 * authorizeCallback.
 */
package com.beldetro.android.caa.externalnetworks.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.user.ClearTokensEvent;
import com.beldetro.android.caa.events.user.LogoutEvent;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.showtime.model.ShowtimeShareItem;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.AsyncTask;
import misc.Utils;

import org.json.JSONException;

import tracking.easytracker.beldetro.EasyTracker;

@Singleton
public class FacebookAccountController {

    private static final String TAG = FacebookAccountController.class.getSimpleName();

    /**
     * Graph path that getFacebookUserData reads for the signed-in user's own profile.
     */
    private static final String FACEBOOK_MY_PROFILE_URI_SEGMENT = "me";

    /**
     * Internal result codes that doPost maps Facebook error codes to; onPostExecute has no case
     * for either, so both end in onFBPostFailed(-1, ...).
     */
    private static final int APP_NOT_AUTHORIZED = -10;
    private static final int POSTING_NOT_AUTHORIZED = -5;

    /**
     * Keys of the bundles sent to the Facebook dialogs and graph requests, of the Uri query
     * parameters read by the Uri overload of showFBPostDialog, and, for POST_ID, of dialog
     * results.
     */
    private static final String MESSAGE = "message";
    private static final String FEED = "feed";
    private static final String ME_FEED = "me/feed";
    private static final String TO_PARAM = "to";
    private static final String PICTURE = "picture";
    private static final String DESCRIPTION = "description";
    private static final String LINK = "link";
    private static final String CAPTION = "caption";
    private static final String NAME = "name";
    private static final String REDIRECT_URI = "redirect_uri";
    private static final String POST_ID = "post_id";

    private final AppGlobals mAppGlobals;
    private final ServiceUrls mServiceUrls;
    private final ToastManager mToastManager;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    /**
     * Non-null only while a login is pending: set by authorize, cleared in each of its listener
     * outcomes, and read by authorizeCallback.
     */
    private Facebook mFacebook;

    private final Bus mBus;

    /**
     * Dialog action opened by the invite dialog methods.
     */
    private static final String APP_REQUESTS = "apprequests";

    /**
     * Permissions requested by authorize; changing this list changes what the user is asked to
     * grant at login.
     */
    private static final String[] FB_PERMISSIONS = new String[]{
            "publish_stream", "email", "user_about_me", "user_likes", "user_interests", "user_activities", "user_birthday","publish_actions" };

    /**
     * Only stores the collaborators; the bus subscription starts in start, not here.
     */
    @Inject
    public FacebookAccountController(AppGlobals appGlobals, ServiceUrls serviceUrls, ToastManager toastManager, VolleyRequestQueue volleyRequestQueue,
                                     SharedPreferencesWrapper sharedPreferencesWrapper, Bus bus) {
        mAppGlobals = appGlobals;
        mServiceUrls = serviceUrls;
        mToastManager = toastManager;
        mVolleyRequestQueue = volleyRequestQueue;
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
        mBus = bus;
    }

    /**
     * Pair with stop: until start runs, logout and clear-token events are not delivered here and
     * the stored token stays.
     */
    public void start() {
    	mBus.register(this);
    }
    
    public void stop() {
    	mBus.unregister(this);
    }

    /**
     * Both events remove the stored token, so later posting calls report onFBPostUnauthorized.
     */
    @Subscribe public void onEvent(LogoutEvent e) {
        clearToken();
    }
    
    @Subscribe public void onEvent(ClearTokensEvent e) {
        clearToken();
    }

    /**
     * Receives the new token only when a refresh produced one that differs from the stored token.
     */
    public interface TokenRefreshCallback {
        void onTokenRefreshed(String refreshedAccessToken);
    }

    /**
     * Extends the stored Facebook access token, if there is one.
     *
     * @param refreshCallback Called when a new access token has been acquired
     */
    public void refreshAccessTokenIfNecessary(final TokenRefreshCallback refreshCallback) {
        // With no stored token nothing happens and the callback is never called.
        if (!TextUtils.isEmpty(getToken())) {
            // Uses a local instance rather than mFacebook, so a pending login is left alone.
            final Facebook fb = new Facebook(mAppGlobals.getFacebookAppId());
            fb.setAccessToken(getToken());
            fb.extendAccessToken(BeldetroApplication.getInstance(), new Facebook.ServiceListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                    // Fail silently
                    Logger.w(TAG, "Facebook token refresh unsuccessful", e);
                }

                @Override
                public void onError(Error e) {
                    // Fail silently
                    Logger.w(TAG, "Facebook token refresh unsuccessful", e);
                }

                @Override
                public void onComplete(Bundle values) {
                    // Example: with token A stored, a result carrying B saves B and passes it to
                    // the callback; a result carrying A, or no token at all, changes nothing and
                    // calls nothing.
                    String accessToken = values.getString("access_token");
                    if(!TextUtils.isEmpty(accessToken)) {
                        if (!accessToken.equals(getToken())) {
                            setToken(accessToken);
                            // refreshCallback is called without a null check, so callers must pass
                            // one.
                            refreshCallback.onTokenRefreshed(accessToken);
                        }
                    }
                }
            });
        }
    }

    /**
     * After this getToken returns null, which createFBInstanceWithAccessToken treats as logged
     * out.
     */
    public void clearToken() {
        mSharedPreferencesWrapper.clearKey(SharedPreferencesWrapper.SharedPreferencesKey.FACEBOOK_TOKEN);
    }

    public void setToken(String token) {
        mSharedPreferencesWrapper.saveString(SharedPreferencesWrapper.SharedPreferencesKey.FACEBOOK_TOKEN, token);
    }

    public String getToken() {
        // The null default means no token; callers test with TextUtils.isEmpty, which also treats
        // an empty string as absent.
        return mSharedPreferencesWrapper.getString(SharedPreferencesWrapper.SharedPreferencesKey.FACEBOOK_TOKEN, null);
    }

    /**
     * Outcome callbacks for posts and dialogs; each attempt calls at most one of these.
     */
    public interface FBPostCallback {
        void onFBPostSuccess();

        void onFBPostCancelled();

        void onFBPostFailed(int errorCode, String errorReason);

        void onFBPostUnauthorized();

        void onFBPostNoInternetConnectionError();
    }

    /**
     * Posts to the user's own feed in the background; results come back through callback, which
     * may be null.
     */
    public void postMessage(FBPostParams fbPostParams, FBPostCallback callback) {
        doPost(fbPostParams, callback);
    }

    private void doPost(final FBPostParams fbPostParams, final FBPostCallback callback) {
        // A missing token ends here with onFBPostUnauthorized and no background work.
        final Facebook fb = createFBInstanceWithAccessToken();
        if (fb == null) {
            if (callback != null) {
                callback.onFBPostUnauthorized();
            }
            return;
        }

        // doInBackground does the request and returns a result code; onPostExecute turns that code
        // into exactly one callback.
        new AsyncTask<Void, Void, Integer>(AsyncTask.NETWORK_EXECUTOR_HI) {
            // Private result codes: HTTP_OK marks a post whose response parsed and NO_INTERNET a
            // request that was skipped; HTTP_OK shares the value 200 with the Facebook error code
            // matched below, but the two are never compared.
            private static final int HTTP_OK = 200;
            private static final int NO_INTERNET = -22;

            @Override
            protected Integer doInBackground(Void... params) {
                // -1 is the generic failure code that every unmatched path ends with.
                int result = -1;
                try {
                    // Checked first so that an offline device gets its own callback instead of a
                    // generic failure.
                    if (!Utils.isInternetConnectionAvailable()) {
                        result = NO_INTERNET;
                    } else {
                        // Graph POST to me/feed, with the caller's bundle as the post fields.
                        String response = fb.request(ME_FEED, fbPostParams.getBundle(), "POST");
                        // The parsed value is discarded; the call matters only for what it throws,
                        // and a FacebookError from here or from the request is handled below.
                        Util.parseJson(response);
                        result = HTTP_OK;
                    }

                } catch (FileNotFoundException | MalformedURLException e) {
                    result = -1;
                } catch (IOException | JSONException e) {
                    result = -1;
                } catch (FacebookError e) {
                    // Map Facebook error codes to internal result codes
                    switch (e.getErrorCode()) {
                        case 190:
                            result = APP_NOT_AUTHORIZED;
                            break;
                        case 200:
                            result = POSTING_NOT_AUTHORIZED;
                            break;
                        default:
                            result = -1;
                            break;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (callback != null) {
                    // A null result falls back to the same generic failure as an unmatched code.
                    if (result != null) {
                        // Only HTTP_OK and NO_INTERNET have their own callbacks; -1, -5 and -10
                        // all report onFBPostFailed with code -1.
                        switch (result.intValue()) {
                            case HTTP_OK:
                                callback.onFBPostSuccess();
                                break;
                            case NO_INTERNET:
                                callback.onFBPostNoInternetConnectionError();
                                break;
                            default:
                                callback.onFBPostFailed(-1, "Facebook error");
                                break;
                        }
                    } else {
                        callback.onFBPostFailed(-1, "Facebook error");
                    }
                }
            }
        }.execute();
    }

    /**
     * Same as the four-argument overload with no preselected recipients.
     */
    public void showInviteToBeldetroDialog(final Context context, final boolean trackInviteFriendsToBeldetro, final FBPostCallback callback) {
        showInviteToBeldetroDialog(context, null, trackInviteFriendsToBeldetro, callback);
    }

    /**
     * Opens the apprequests dialog; toIds, when given, preselects recipients, invites are
     * optionally tracked, and the outcome goes to callback.
     */
    public void showInviteToBeldetroDialog(final Context context, List<String> toIds, final boolean trackInviteFriendsToBeldetro, final FBPostCallback callback) {
        final Facebook fb = createFBInstanceWithAccessToken();
        if (fb == null) {
            if (callback != null) {
                callback.onFBPostUnauthorized();
            }
            return;
        }

        Bundle params = new Bundle();

        // The invite text comes from the string resources, so context must be able to resolve
        // them.
        params.putString(MESSAGE, context.getResources().getString(R.string.fb_appdescription_invitetozeebox));

        if (toIds != null && !toIds.isEmpty()) {
            // Turns the list into a comma-separated string. Example: [12, 34] prints as "[12,
            // 34]", the substring drops the brackets to "12, 34", and removing spaces gives
            // "12,34"; any space inside an ID is removed as well.
            String ids = toIds.toString();
            ids = ids.substring(1, ids.length() - 1).replaceAll(" ", "");
            params.putString(TO_PARAM, ids);
        }

        fb.dialog(context, APP_REQUESTS, params, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                if (trackInviteFriendsToBeldetro) {
                    // userNum counts every key but one, and indices 0 to userNum-1 are read as
                    // to[i]. Example: keys request, to[0] and to[1] give userNum 2 and read to[0]
                    // and to[1]; an index with no such key adds null to the list.
                    final Set<String> keys = values.keySet();
                    final int userNum = keys.size() - 1;
                    final List<String> userIDs = Lists.newArrayList();
                    for (int i = 0; i < userNum; i++) {
                        userIDs.add(values.getString("to[" + String.format("%1$d", i) + "]"));
                    }
                    // Tracking runs before the callback, whether or not a request ID came back.
                    trackSocialInvite(userIDs);
                }

                if (callback != null) {
                    // A request ID marks invites that were sent; a result without one is reported
                    // as a cancel, not a failure.
                    String requestId = values.getString("request");
                    if (requestId != null) {
                        callback.onFBPostSuccess();
                    } else {
                        callback.onFBPostCancelled();
                    }
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                if (callback != null) {
                    // Facebook errors keep their own code, while dialog errors below report -1.
                    callback.onFBPostFailed(e.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onError(DialogError e) {
                if (callback != null) {
                    callback.onFBPostFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFBPostCancelled();
                }
            }

        });

    }

    /**
     * Sends a SOCIAL_INVITE analytics event with the invited IDs, their count and the platform.
     */
    private void trackSocialInvite(List<String> userIDs) {
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("action", "inviteFriends");
        gaParams.put("ids", userIDs);
        gaParams.put("num", userIDs.size());
        gaParams.put("platforms", new String[] { "facebook" });
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.SOCIAL_INVITE, gaParams);
    }

    /**
     * Sends a SOCIAL_SHARE analytics event for an episode shared to Facebook; only the programme
     * overload of showFBPostDialog calls it.
     */
    private void trackSocialShare() {
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("action", "show");
        gaParams.put("typ", "episode");
        final List<String> platforms = Lists.newArrayList();
        platforms.add("facebook");
        gaParams.put("platforms", platforms);
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.SOCIAL_SHARE, gaParams);
    }

    /**
     * Opens the feed dialog prefilled from a programme; after the token check, outcomes are shown
     * as toasts and callback is not called again.
     */
    public void showFBPostDialog(final Context context, final EpgProgramme programme, final FBPostCallback callback) {
        final Facebook fb = createFBInstanceWithAccessToken();
        if (fb == null) {
            if (callback != null) {
                callback.onFBPostUnauthorized();
            }
            return;
        }

        // Checked after the token, so a logged-out user gets onFBPostUnauthorized even when the
        // programme is null.
        if (programme == null) {
            mToastManager.showFacebookPostFail();
            return;
        }

        Bundle params = new Bundle();

        params.putString(PICTURE, programme.getImageTemplate());
        params.putString(CAPTION, programme.getTitle());
        params.putString(DESCRIPTION, programme.getDescription());
        // The link to the episode is built from the programme by ServiceUrls.
        params.putString(LINK, mServiceUrls.getCWAEpisodeUrl(programme));

        fb.dialog(context, FEED, params, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // A post_id in the result means the post was made, and only that case is tracked;
                // a result without one is shown as a cancel.
                if (values.containsKey(POST_ID)) {
                    mToastManager.showFacebookPostSuccess();
                    trackSocialShare();
                } else {
                    mToastManager.showFacebookPostCancel();
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onError(DialogError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onCancel() {
                mToastManager.showFacebookPostCancel();
            }
        });
    }


    /**
     * Feed dialog for a share item: the text always goes in as the caption, while image and link
     * are added only when non-null.
     */
    public void showFBPostDialog(Context context, ShowtimeShareItem showtimeShareItem, FBPostCallback callback) {
        final Facebook fb = createFBInstanceWithAccessToken();
        if (fb == null) {
            if (callback != null) {
                callback.onFBPostUnauthorized();
            }
            return;
        }

        if (showtimeShareItem == null) {
            mToastManager.showFacebookPostFail();
            return;
        }

        Bundle params = new Bundle();

        if (showtimeShareItem.getImage()!= null) {
            params.putString(PICTURE, showtimeShareItem.getImage());
        }
        params.putString(CAPTION, showtimeShareItem.getText());

        if (showtimeShareItem.getLink() != null) {
            params.putString(LINK, showtimeShareItem.getLink());
        }

        fb.dialog(context, FEED, params, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // Same result handling as the programme overload, except that no share is tracked.
                if (values.containsKey(POST_ID)) {
                    mToastManager.showFacebookPostSuccess();
                } else {
                    mToastManager.showFacebookPostCancel();
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onError(DialogError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onCancel() {
                mToastManager.showFacebookPostCancel();
            }
        });


    }

    /**
     * Builds the feed dialog from the query parameters of content, which must not be null.
     * Example: ?caption=Hi&link=L yields a bundle with caption Hi and link L, and the absent
     * picture, description, name and redirect_uri are left out.
     */
    public void showFBPostDialog(Uri content, Context context, FBPostCallback callback) {
        final Facebook fb = createFBInstanceWithAccessToken();
        if (fb == null) {
            if (callback != null) {
                callback.onFBPostUnauthorized();
            }
            return;
        }

        Bundle params = new Bundle();

        if (content.getQueryParameter(PICTURE) != null) {
            params.putString(PICTURE, content.getQueryParameter(PICTURE));
        }

        if (content.getQueryParameter(CAPTION) != null) {
            params.putString(CAPTION, content.getQueryParameter(CAPTION));
        }

        if (content.getQueryParameter(DESCRIPTION) != null) {
            params.putString(DESCRIPTION, content.getQueryParameter(DESCRIPTION));
        }

        if (content.getQueryParameter(NAME) != null) {
            params.putString(NAME, content.getQueryParameter(NAME));
        }

        if (content.getQueryParameter(REDIRECT_URI) != null) {
            params.putString(REDIRECT_URI, content.getQueryParameter(REDIRECT_URI));
        }

        // Unlike the fields above, link is put without a check, so a Uri without one sends a null
        // link.
        params.putString(LINK, content.getQueryParameter(LINK));

        fb.dialog(context, FEED, params, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                if (values.containsKey(POST_ID)) {
                    mToastManager.showFacebookPostSuccess();
                } else {
                    mToastManager.showFacebookPostCancel();
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onError(DialogError e) {
                mToastManager.showFacebookPostFail();
            }

            @Override
            public void onCancel() {
                mToastManager.showFacebookPostCancel();
            }
        });
    }

    /**
     * Result of getFBProfileLink; at most one method is called per request, and none when callback
     * is null.
     */
    public interface FBUserProfileLinkCallback {
        void onGotLink(String link);

        void onGetLinkFailed();
    }

    /**
     * Sends a GET through the Volley queue to the URL that AppGlobals builds for fbUserId and
     * parses the reply into FBUserResponse.
     */
    public void getFBProfileLink(String fbUserId, final FBUserProfileLinkCallback callback) {
        String url = mAppGlobals.getFacebookUser(fbUserId);
        GsonZeeRequest<FBUserResponse> r = new GsonZeeRequest<FBUserResponse>("FBUtilsFbProfileLink", Request.Priority.HIGH, Request.Method.GET, url, FBUserResponse.class, new Response.Listener<FBUserResponse>() {
            @Override
            public void onResponse(FBUserResponse response) {
                // Process result and return link if the result was valid.
                if (callback != null) {
                    // A parsed response without a link counts as a failure, the same as a network
                    // error.
                    if (response == null || response.getLink() == null) {
                        callback.onGetLinkFailed();
                    } else {
                        callback.onGotLink(response.getLink());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onGetLinkFailed();
                }
            }
        });

        mVolleyRequestQueue.add(r);
    }

    public void openFBProfile(final Context context, final String facebookId) {

        Intent navFbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebookId));
        if (Utils.isCallable(navFbIntent)) {
            BeldetroApplication.launchExternalIntent(navFbIntent);
        } else {
            getFBProfileLink(facebookId, new FBUserProfileLinkCallback() {
                @Override
                public void onGotLink(String link) {
                    new WebViewActivity.IntentBuilder(context, link).setRedirectionPermitted(true).startActivity();
                }

                // Lookup failures are ignored, so the user sees nothing happen.
                @Override
                public void onGetLinkFailed() {
                }
            });
        }
    }

    /**
     * Returns null when the stored token is missing or empty, which the posting methods turn into
     * onFBPostUnauthorized.
     */
    private Facebook createFBInstanceWithAccessToken() {
        final String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        Facebook fb = new Facebook(mAppGlobals.getFacebookAppId());
        fb.setAccessToken(token);
        return fb;
    }

    /**
     * Starts login with FB_PERMISSIONS; the hosting activity must pass its onActivityResult
     * arguments to authorizeCallback, since mFacebook is the instance that receives them.
     */
    public void authorize(Activity activity, int onActivityResultRequestCode, final Facebook.DialogListener callback) {
        // A new instance on every call replaces any login still pending.
        mFacebook = new Facebook(mAppGlobals.getFacebookAppId());
        mFacebook.authorize(activity, FB_PERMISSIONS, onActivityResultRequestCode, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // The token is saved before the caller is told of success, so the caller's
                // onComplete can already use the posting methods.
                setToken(mFacebook.getAccessToken());

                if (callback != null) {
                    callback.onComplete(values);
                }
                // Cleared in every outcome, so authorizeCallback ignores any result that arrives
                // later.
                mFacebook = null;
            }

            @Override
            public void onFacebookError(FacebookError e) {
                Logger.e(TAG, "Facebook auth failed", e);
                if (callback != null) {
                    callback.onFacebookError(e);
                }
                mFacebook = null;
            }

            @Override
            public void onError(DialogError e) {
                Logger.e(TAG, "Facebook auth failed", e);
                if (callback != null) {
                    callback.onError(e);
                }
                mFacebook = null;
            }

            @Override
            public void onCancel() {
                Logger.w(TAG, "Facebook auth cancelled");
                if (callback != null) {
                    callback.onCancel();
                }
                mFacebook = null;
            }
        });
    }

    /**
     * Reads the user's own profile with the stored token; it does not check for a token first, and
     * any failure in the request or in parsing ends in onError.
     */
    public void getFacebookUserData(final OnFacebookUserDataListener callback) {
        final Facebook fb = new Facebook(mAppGlobals.getFacebookAppId());
        fb.setAccessToken(getToken());

        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_HI) {

            // Written in doInBackground and read in onPostExecute; null means the read failed.
            private FBUserResponse userData;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String result = fb.request(FACEBOOK_MY_PROFILE_URI_SEGMENT);
                    Gson gson = new Gson();
                    userData = gson.fromJson(result, FBUserResponse.class);
                } catch (Exception ex) {
                    userData = null;
                    Logger.e("zsetup", "Error while getting data from Facebook.", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    if (userData != null) {
                        callback.onSuccess(userData);
                    } else {
                        callback.onError();
                    }
                }
            }
        }.execute();
    }

    public interface OnFacebookUserDataListener {
        void onSuccess(FBUserResponse userResponse);

        void onError();

    }

    /**
     * Does nothing when no login is pending; otherwise hands the activity result to the pending
     * instance, whose listener then stores the token.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (mFacebook != null) {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    public interface OnLogoutCallback {
        void onSuccess();

        void onError();
    }

    /**
     * The local token is cleared at once, before the background logout, so the app treats the user
     * as logged out even if that call fails.
     */
    public void logoutFacebook(final OnLogoutCallback callback) {
        clearToken();
        new AsyncTask<Void, Void, Boolean>(AsyncTask.NETWORK_EXECUTOR_HI) {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    final Facebook fb = new Facebook(mAppGlobals.getFacebookAppId());
                    // Only an IOException turns into false; other exceptions are not caught here.
                    fb.logout(BeldetroApplication.getInstance());
                    return true;
                } catch (IOException ex) {
                    Logger.e("zsetup", "Error logging out Facebook", ex);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // Unboxing is fine because doInBackground returns true or false, never null.
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }

        }.execute();
    }

    /**
     * Looks for an activity that accepts text/plain from a Facebook package. Prefixes are tried in
     * order, so a match for com.facebook.android wins over com.facebook.katana; the result is the
     * intent with that package set, or null.
     */
    private static Intent findFacebookClient(Context context) {
        String FacebookApps[] = {"com.facebook.android", "com.facebook.katana"};

        Intent facebookIntent = new Intent();
        facebookIntent.setType("text/plain");
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category,
        // the ones an implicit startActivity could reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;

        for (int i = 0; i < FacebookApps.length; i++) {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                // startsWith also matches any package that merely begins with the prefix.
                if (p != null && p.startsWith(FacebookApps[i])) {
                    found = true;
                    facebookIntent.setPackage(p);
                    // The break ends the scan of activities and the found check below ends the
                    // prefix loop, so the first match is kept.
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        if (found) {
            return facebookIntent;
        } else {
            return null;
        }

    }

    /**
     * True when findFacebookClient finds a matching text/plain share target; an installed app
     * without one counts as not installed.
     */
    public static boolean isFacebookAppInstalled(Context context) {
        return findFacebookClient(context) != null;
    }
}
