/*
 * Keeps the signed-in user's profile for the app and the Twitter signing credentials. start takes
 * the profile cached in preferences and refreshes it in the background, or blocks on a network
 * fetch when nothing is cached, then posts a runnable that announces the user on the bus and
 * starts the user and remote-events managers. Every profile loaded in start or by a refresh goes
 * through handleUserChange, which stores fetched copies, updates the account and push
 * registration, and marks a social login expired when its local token is missing. Connecting or
 * disconnecting a network edits the in-memory profile and the Twitter signer, and a connection
 * also schedules a refetch. Every request is tagged with TAG so stop can cancel all of them at
 * once.
 */
package com.beldetro.android.caa.user.connector;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.user.CurrentUserUpdatedEvent;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.notifications.push.ZPushManager;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserGoogle;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.user.connector.user.UserSocialNetworks;
import com.beldetro.android.caa.user.connector.user.UserTwitter;
import com.beldetro.android.caa.user.connector.watching.ShareWatchingRequest;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import misc.LowerCaseEnumTypeAdapterFactory;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

@Singleton
public class ConnectorManager {

    private static final String TAG = ConnectorManager.class.getSimpleName();

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so every posted and
     * delayed runnable here runs on that thread.
     */
    private final Handler mHandler;
    private VolleyRequestQueue mVolleyRequestQueue;
    private AppPreferences mAppPreferences;
    private ZAccountManager mAccountManager;
    private ServiceUrls mServiceUrls;
    private RemoteEventsManager mRemoteEventsManager;
    private FacebookAccountController mFacebookAccountController;
    private UserManager mUserManager;
    /**
     * Serves as both listener and error listener of the blocking profile request. It is replaced
     * on each synchronous load, and the one created in the constructor lets stop and
     * loadCurrentUserSync cancel it before any load has happened.
     */
    private RequestFuture<CurrentUser> mFutureUserRequest;
    private CommonsHttpOAuthConsumer twitterAuthSigner;
    /**
     * Counts one-second waits for connectorUrl. Nothing here resets it, so the budget of ten waits
     * is shared by every scheduled load over this object's lifetime.
     */
    private int mGetUserCounter = 0;
    private CurrentUser currentUser;
    /**
     * Set only by start. Loads fetch from mServiceUrls.getConnectorMeUrl(), so this value serves
     * only to tell scheduleGetCurrentUser that start has run.
     */
    private String connectorUrl;

    @Inject
    public ConnectorManager(VolleyRequestQueue volleyRequestQueue, AppGlobals appGlobals, AppPreferences appPreferences, ZAccountManager accountManager,
            ServiceUrls serviceUrls, RemoteEventsManager remoteEventsManager, FacebookAccountController facebookAccountController,
            UserManager userManager) {
        mHandler = new Handler();
        mVolleyRequestQueue = volleyRequestQueue;
        mAppPreferences = appPreferences;
        mAccountManager = accountManager;
        mServiceUrls = serviceUrls;
        mRemoteEventsManager = remoteEventsManager;
        mFacebookAccountController = facebookAccountController;
        mUserManager = userManager;

        mFutureUserRequest = RequestFuture.newFuture();

        // The signer starts with the app's consumer key and secret only; onConnection and
        // onDisconnection later set or clear the user token.
        twitterAuthSigner = new CommonsHttpOAuthConsumer(appGlobals.getTwitterConsumerKey(), appGlobals.getTwitterConsumerSecret());
    }

    public void start(String connectorUrl) {

        this.connectorUrl = connectorUrl;

        //Use the cached user and refresh it asynchronously, otherwise load it synchronously.
        CurrentUser savedUser = mAppPreferences.getCurrentUser();

        // A cached user is applied with fromCache true, so it is not written back to preferences,
        // and is then refreshed with no callback. If that refresh fails, the cached copy stays.
        if (savedUser != null) {
            handleUserChange(savedUser, true);
            loadCurrentUserAsync(null);
        } else {
            loadCurrentUserSync();
        }
        // The runnable reads currentUser when it runs, not when it is posted, so it may already
        // see a refreshed profile. Listeners and managers start only after start has returned.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                dispatchCurrentUserUpdatedEvent(currentUser);
                mUserManager.start();
                mRemoteEventsManager.start();
            }
        });
    }

    public void stop() {
        // Cancels a blocking load still waiting: the future was given no request to cancel and a
        // cancelled request answers nothing, so an error wakes it. All requests here share TAG, so
        // cancelAll also drops pending refreshes and shares.
        mFutureUserRequest.cancel(true);
        mFutureUserRequest.onErrorResponse(new VolleyError("stopped"));
        mUserManager.stop();
        mRemoteEventsManager.stop();
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Clears only the in-memory copy. The preferences copy stays, so a later start reads that user
     * back.
     */
    public void resetCurrentUser() {
        mUserManager.reset();
        currentUser = null;
    }

    public CommonsHttpOAuthConsumer getTwitterAuthSigner() {
        return twitterAuthSigner;
    }

    /**
     * Example: if start has not run yet, the first run increments the counter to 1 and reposts
     * after 1000 ms, and so on. Once the counter reaches 10 with connectorUrl still empty, neither
     * branch runs, so no request is sent and the callback is never called.
     */
    private void scheduleGetCurrentUser(final UpdateCurrentUserCallback callback) {

        Runnable loadUserAsyncIfConnected = new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(connectorUrl) && mGetUserCounter < 10) {
                    mGetUserCounter++;
                    mHandler.postDelayed(this, 1000);
                } else if (!TextUtils.isEmpty(connectorUrl)) {
                    loadCurrentUserAsync(callback);
                }
            }
        };
        mHandler.post(loadUserAsyncIfConnected);
    }

    private void loadCurrentUserSync() {
        mFutureUserRequest.cancel(true);
        String url = mServiceUrls.getConnectorMeUrl();
        mFutureUserRequest = RequestFuture.newFuture();
        // HIGH priority, below the IMMEDIATE used for background refreshes.
        GsonZeeRequest<CurrentUser> request = new GsonZeeRequest<CurrentUser>(TAG, Request.Priority.HIGH, Request.Method.GET, url, CurrentUser.class, mFutureUserRequest,
                mFutureUserRequest);
        // Registers the same adapter factory as the background load so both paths parse
        // CurrentUser the same way.
        request.registerGsonTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
        mVolleyRequestQueue.add(request);

        try {
            // get() with no timeout blocks the calling thread until a response or an error
            // arrives. An error response, including the one stop posts, surfaces as
            // ExecutionException.
            CurrentUser response = mFutureUserRequest.get();
            // A null response leaves currentUser unchanged, possibly still null.
            if (response != null) {
                handleUserChange(response, false);
            }
        } catch (InterruptedException e) {
            // the user stays unloaded
        } catch (ExecutionException e) {
            // the user stays unloaded
        }
    }

    private void loadCurrentUserAsync(final UpdateCurrentUserCallback callback) {

        String url = mServiceUrls.getConnectorMeUrl();

        GsonZeeRequest<CurrentUser> request = new GsonZeeRequest<CurrentUser>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, CurrentUser.class,
                new Response.Listener<CurrentUser>() {

                    @Override
                    public void onResponse(CurrentUser response) {
                        if (response != null) {
                            // The user is applied before the event and the callback so both see
                            // the same stored object.
                            handleUserChange(response, false);
                            dispatchCurrentUserUpdatedEvent(currentUser);
                            if (callback != null) {
                                callback.onUpdateSuccess(currentUser);
                            }
                        } else {
                            if (callback != null) {
                                callback.onUpdateError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no callback, errors are dropped. NoConnectionError is reported
                        // separately so callers can tell a missing network from a server or parse
                        // failure.
                        if (callback != null) {
                            if (error instanceof NoConnectionError) {
                                callback.onUpdateNoInternetError();
                            } else {
                                callback.onUpdateError();
                            }
                        }
                    }
                });
        request.registerGsonTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
        mVolleyRequestQueue.add(request);
    }

    /**
     * fromCache is true only for the profile start reads from preferences. It skips writing that
     * profile back and skips re-storing its privacy settings; every other step runs for both
     * sources.
     */
    private void handleUserChange(CurrentUser user, boolean fromCache) {
        if (user != null) {
            currentUser = user;
            if (!fromCache) {
                mAppPreferences.setCurrentUser(user);
                BeldetroApplication.get(SharedPreferencesWrapper.class).storeUserPrivacySettings(user);
            }
            mAccountManager.updateAccount(user);
            mAppPreferences.setHasBeldetroAccount(user.isBeldetroAccount());
            BeldetroApplication.get(ZPushManager.class).onUserLogin(user.getId());
            if (user.isBeldetroAccount()) {
                BeldetroApplication.get(LoginChecker.class).setUpgradingLegacyUserToFalse();
            }

            // Reads currentUser, which was just set to user.
            UserSocialNetworks userSocialNetworks = currentUser.getSocialNetworks();
            if (userSocialNetworks != null) {

                UserFacebook userFacebook = userSocialNetworks.getFacebook();

                // Example: the server lists Facebook as connected and not expired, but the
                // controller holds no token, so the entry is marked expired on this device.
                if (userFacebook != null && !userFacebook.isTokenExpired()) {
                    if (mFacebookAccountController.getToken() == null) {
                        userFacebook.setTokenExpired(true);
                    }
                }

                UserTwitter userTwitter = userSocialNetworks.getTwitter();

                if (userTwitter != null && !userTwitter.isTokenExpired()) {
                    // A missing token or a missing secret is enough to mark Twitter expired.
                    if (mAppPreferences.getTwitterToken() == null || mAppPreferences.getTwitterSecret() == null) {
                        userTwitter.setTokenExpired(true);
                    }
                }

            }
        }
    }

    /**
     * Places an empty entry for the network in the in-memory profile at once, which the scheduled
     * refetch later replaces with the server's copy. With no loaded user, only the signer, the
     * refetch and the manager reset happen, and a network not in the switch changes nothing in the
     * profile.
     */
    public void onConnection(ExternalNetwork socialNetwork, UpdateCurrentUserCallback userUpdateCallback) {

        if (currentUser != null) {

            if (currentUser.getSocialNetworks() == null) {
                currentUser.setSocialNetworks(new UserSocialNetworks());
            }

            switch (socialNetwork) {
                case FACEBOOK:
                    currentUser.getSocialNetworks().setFacebook(new UserFacebook());
                    break;
                case TWITTER:
                    currentUser.getSocialNetworks().setTwitter(new UserTwitter());
                    break;
                case GOOGLE:
                    currentUser.getSocialNetworks().setGoogle(new UserGoogle());
                    break;

            }

        }

        if (ExternalNetwork.TWITTER == socialNetwork) {
            // The token and secret are read from preferences at this point, so they must be saved
            // there before this call.
            twitterAuthSigner.setTokenWithSecret(mAppPreferences.getTwitterToken(), mAppPreferences.getTwitterSecret());
        }

        scheduleGetCurrentUser(userUpdateCallback);

        mUserManager.reset();
    }

    public void refreshCurrentUserAsync(UpdateCurrentUserCallback userUpdateCallback) {
        scheduleGetCurrentUser(userUpdateCallback);
    }

    /**
     * Unlike onConnection, this only edits the in-memory profile and schedules no refetch.
     */
    public void onDisconnection(ExternalNetwork socialNetwork) {

        if (currentUser != null && currentUser.getSocialNetworks() != null) {

            switch (socialNetwork) {
                case FACEBOOK:
                    currentUser.getSocialNetworks().setFacebook(null);
                    break;
                case TWITTER:
                    currentUser.getSocialNetworks().setTwitter(null);
                    break;
                case GOOGLE:
                    currentUser.getSocialNetworks().setGoogle(null);
                    break;

            }

        }

        if (ExternalNetwork.TWITTER == socialNetwork) {
            twitterAuthSigner.setTokenWithSecret(null, null);
        }

        mUserManager.reset();
    }

    public void shareAction(String message, String broadcastevent_id, String masterbrand_id, boolean shareToFollowers, boolean shareToFacebook,
            boolean message_is_user_generated, boolean isBooking, RhetoricalZeeRequest.RhetoricalListener listener, Response.ErrorListener errorListener) {

        // Example: shareToFollowers true gives the id list ["followers"]; false sends an empty
        // list.
        ArrayList<String> beldetroIds = Lists.newArrayList();
        if (shareToFollowers) {
            beldetroIds.add("followers");
        }

        ShareWatchingRequest requestBody = new ShareWatchingRequest(message, broadcastevent_id, masterbrand_id, shareToFacebook,
                message_is_user_generated, beldetroIds);

        final String url;
        if (isBooking) {
            url = mServiceUrls.getConnectorShareBookingUrl();
        } else {
            url = mServiceUrls.getConnectorShareWatchingUrl();
        }

        // When the chosen URL is null, nothing is sent and neither listener is ever called.
        if (url != null) {
            RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.NORMAL, Request.Method.POST, url, listener, errorListener);

            request.setBody(requestBody);

            mVolleyRequestQueue.add(request);
        }
    }

    private void dispatchCurrentUserUpdatedEvent(final CurrentUser currentUser) {
        BeldetroApplication.get(Bus.class).post(new CurrentUserUpdatedEvent(currentUser));
    }

    /**
     * Per refresh with a callback, exactly one method is called, except when the wait for
     * connectorUrl runs out, in which case none is.
     */
    public interface UpdateCurrentUserCallback {

        public void onUpdateSuccess(CurrentUser user);

        public void onUpdateError();

        public void onUpdateNoInternetError();
    }
}
