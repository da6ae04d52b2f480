/*
 * Keeps the friend list and other fetched users in memory and fills them from the service over
 * Volley. start subscribes to FRIEND_ADDED remote events and begins a paged friends load. Each
 * page is merged into the friends cache, callbacks and count listeners are then notified, and the
 * next page is requested while the response says more remain. Single-user lookups and
 * getAllFriends work from that cache and load it first when it is not yet loaded. Every request
 * carries the class tag, so stop can cancel them together before it drops the listeners and the
 * event subscription.
 */
package com.beldetro.android.caa.user.connector.user;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.SuggestedUsersResponse;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEvent;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventType;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoFriendAdded;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Listeners;

/**
 * Single shared instance that caches users in two maps keyed by user id. beldetroFriendsMap holds
 * the friend list, filled from paged loads and FRIEND_ADDED events. beldetroUserMap holds other
 * users, fetched one at a time or created in addUser.
 */
@Singleton
public class UserManager implements RemoteEventsManager.NewEventListener {

    /**
     * Tag attached to every request built here, which lets stop cancel them all with one cancelAll
     * call.
     */
    private static final String TAG = UserManager.class.getSimpleName();

    private final VolleyRequestQueue mVolleyRequestQueue;

    private final ServiceUrls mServiceUrls;

    private final RemoteEventsManager mRemoteEventsManager;

    /**
     * Keyed by user id; a later entry with the same id replaces the earlier one, so repeated pages
     * or events do not inflate the count.
     */
    private final Map<String, User> beldetroFriendsMap = new HashMap<String, User>();

    private final Map<String, User> beldetroUserMap = new HashMap<String, User>();

    private final Listeners<NumBeldetroFriendsListener> numBeldetroFriendsListeners =
            new Listeners<NumBeldetroFriendsListener>();

    /**
     * Callbacks stay registered after a success, so each later page and each reload reaches them
     * until they unregister or stop clears the list.
     */
    private final Listeners<GetAllBeldetroFriendsCallback> getAllBeldetroFriendsCallbacks =
            new Listeners<GetAllBeldetroFriendsCallback>();

    private final Listeners<NumFriendsOnlineListener> numFriendsOnlineListeners =
            new Listeners<NumFriendsOnlineListener>();

    /**
     * Set true after the first page of a friends load arrives, even when more pages follow, and
     * only reset clears it; a failed load leaves it unchanged.
     */
    private boolean loaded = false;

    /**
     * True while the page just received is followed by more pages of the same load.
     */
    private boolean hasMorePages = false;

    /**
     * Only stores the collaborators; nothing is loaded or subscribed until start is called.
     */
    @Inject
    public UserManager(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls,
            RemoteEventsManager remoteEventsManager) {
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
        mRemoteEventsManager = remoteEventsManager;
    }

    /**
     * The load is sent with no callback, so its results reach only the callbacks and listeners
     * already registered.
     */
    public void start() {
        mRemoteEventsManager.addNewEventListener(RemoteEventType.FRIEND_ADDED, this);
        loadBeldetroFriends(null);
    }

    /**
     * Clears cached data but keeps listeners and the event registration. The next
     * registerBeldetroFriendsListener or getBeldetroFriend call will therefore fetch again.
     */
    public void reset() {
        loaded = false;
        beldetroFriendsMap.clear();
        beldetroUserMap.clear();
    }

    public void stop() {
        // Cancels in-flight requests by tag before the listeners are cleared; cached users and the
        // loaded flag are kept.
        mVolleyRequestQueue.cancelAll(TAG);
        mRemoteEventsManager.removeNewEventListener(RemoteEventType.FRIEND_ADDED, this);

        numBeldetroFriendsListeners.clear();
        getAllBeldetroFriendsCallbacks.clear();
        numFriendsOnlineListeners.clear();
    }

    public void registerBeldetroFriendsListener(GetAllBeldetroFriendsCallback callback) {
        // Once loaded, the callback gets the current list at once and is not registered, so it
        // hears of no later changes; otherwise it is registered and a new request is sent, one per
        // call while unloaded.
        if (loaded) {
            callback.onGetAllBeldetroFriendsSuccess(getSortedFriends());
        } else {
            loadBeldetroFriends(callback);
        }
    }

    /**
     * Used by the one-shot callbacks below to drop themselves once they have answered.
     */
    public void unregisterBeldetroFriendsListener(GetAllBeldetroFriendsCallback callback) {
        getAllBeldetroFriendsCallbacks.remove(callback);
    }

    public void loadBeldetroFriends(GetAllBeldetroFriendsCallback callback) {
        // A null marker requests the first page.
        loadBeldetroFriends(callback, null);
    }

    public void loadBeldetroFriends(final GetAllBeldetroFriendsCallback callback, final String marker) {
        if (callback != null) {
            // Registered even when no request follows for lack of an access token; in that case it
            // is never called back.
            getAllBeldetroFriendsCallbacks.add(callback, Listeners.REFTYPE_WEAK);
        }
        String accessToken = AuthenticationFacade.getAccessToken();
        if (accessToken != null) {
            String url = mServiceUrls.getConnectorBeldetroFriendsUrl(marker);
            GsonZeeRequest<SuggestedUsersResponse> request = new GsonZeeRequest<SuggestedUsersResponse>(TAG,
                    Request.Priority.NORMAL, Request.Method.GET, url, SuggestedUsersResponse.class,
                    new Response.Listener<SuggestedUsersResponse>() {
                        @Override
                        public void onResponse(SuggestedUsersResponse response) {
                            // only the first page starts a fresh list; later pages add to it
                            if (marker == null) {
                                beldetroFriendsMap.clear();
                            }
                            if (response != null) {
                                // Null entries and entries with a null name are dropped; the rest
                                // are stored by user id, replacing any earlier copy.
                                for (User friend : response.getUsers()) {
                                    if (friend != null && friend.getName() != null) {
                                        beldetroFriendsMap.put(friend.getUserId(), friend);
                                    }
                                }
                                if (response.hasMore()) {
                                    // Requested before notifying, with the same callback and this
                                    // page's marker. Example: pages of 50 and then 20 friends
                                    // notify twice, first with 50 and hasMorePages true, then with
                                    // 70 and false.
                                    loadBeldetroFriends(callback, response.getMarker());
                                }
                            }
                            // Set for every page received, including a null body, so an empty
                            // response still counts as loaded.
                            loaded = true;
                            // Callers that want only the final page read this inside the
                            // notifications that follow, so it must be set before them.
                            hasMorePages = response != null && response.hasMore();
                            // Callbacks receive the list accumulated so far, not just this page.
                            notifyGetAllBeldetroFriendsCallbacksOfSuccess();
                            notifyNumFriendsOnlineListeners();
                            notifyNumBeldetroFriendsListeners();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only the callbacks hear of failures; count listeners and loaded are
                            // left untouched.
                            if (error instanceof NoConnectionError) {
                                notifyGetAllBeldetroFriendsCallbacksOfNoInternetConnectionError();
                            } else {
                                notifyGetAllBeldetroFriendsCallbacksOfError();
                            }
                        }
                    });
            mVolleyRequestQueue.add(request);
        }
    }

    private void notifyGetAllBeldetroFriendsCallbacksOfSuccess() {
        // Built once, so every callback receives the same list instance.
        final List<User> sortedFriends = getSortedFriends();
        getAllBeldetroFriendsCallbacks.dispatch(new Listeners.Event<GetAllBeldetroFriendsCallback>() {
            @Override
            protected void dispatch(GetAllBeldetroFriendsCallback listener) {
                listener.onGetAllBeldetroFriendsSuccess(sortedFriends);
            }
        });
    }

    private void notifyGetAllBeldetroFriendsCallbacksOfNoInternetConnectionError() {
        getAllBeldetroFriendsCallbacks.dispatch(new Listeners.Event<GetAllBeldetroFriendsCallback>() {
            @Override
            protected void dispatch(GetAllBeldetroFriendsCallback listener) {
                listener.onGetAllBeldetroFriendsNoInternetConnectionError();
            }
        });
    }

    private void notifyGetAllBeldetroFriendsCallbacksOfError() {
        getAllBeldetroFriendsCallbacks.dispatch(new Listeners.Event<GetAllBeldetroFriendsCallback>() {
            @Override
            protected void dispatch(GetAllBeldetroFriendsCallback listener) {
                listener.onGetAllBeldetroFriendsError();
            }
        });
    }

    private List<User> getSortedFriends() {
        // Copies the cached friends into a new list in HashMap iteration order, with no sorting;
        // callers may change the copy without touching the cache.
        return new ArrayList<User>(beldetroFriendsMap.values());
    }

    public void getBeldetroFriend(final String userId, final GetFriendCallback callback) {
        // With a null callback the method only logs and starts no load.
        if (callback != null) {
            if (!loaded) {
                loadBeldetroFriends(new GetAllBeldetroFriendsCallback() {
                    @Override
                    public void onGetAllBeldetroFriendsSuccess(List<User> friends) {
                        // Ignores intermediate pages, so the lookup runs against the complete
                        // list.
                        if (hasMorePages) {
                            return;
                        }
                        // One-shot: removes itself on every outcome so that later loads do not
                        // call it again.
                        unregisterBeldetroFriendsListener(this);
                        // Looked up by user id in the now complete cache.
                        User friend = beldetroFriendsMap.get(userId);
                        if (friend != null) {
                            callback.onGetFriendSuccess(friend);
                        } else {
                            callback.onGetFriendNotFound();
                        }
                    }

                    @Override
                    public void onGetAllBeldetroFriendsNoInternetConnectionError() {
                        unregisterBeldetroFriendsListener(this);
                        callback.onGetFriendNoInternetConnectionError();
                    }

                    @Override
                    public void onGetAllBeldetroFriendsError() {
                        unregisterBeldetroFriendsListener(this);
                        // A general load failure is reported as not found, never as
                        // onGetFriendError.
                        callback.onGetFriendNotFound();
                    }
                });
            } else {
                User friend = beldetroFriendsMap.get(userId);
                if (friend != null) {
                    callback.onGetFriendSuccess(friend);
                } else {
                    callback.onGetFriendNotFound();
                }
            }
        } else {
            Log.e("FOLLOW", "callback is null");
        }
    }

    /**
     * Fetches the full friend list in one request, then splits it into cached beldetro friends and
     * the rest.
     */
    public void getAllFriends(final GetAllFriendsCallback callback) {
        String url = mServiceUrls.getConnectorAllFriendsUrl();
        final GsonZeeRequest<List<User>> request = new GsonZeeRequest<List<User>>(TAG, Request.Priority.NORMAL,
                Request.Method.GET, url, new TypeToken<List<User>>() {
                }.getType(), new Response.Listener<List<User>>() {
            @Override
            public void onResponse(final List<User> response) {
                // A null body is reported as an error rather than as an empty list.
                if (response != null) {
                    // Loads the friends cache first. The split runs whatever the outcome, so a
                    // failed load still yields the full list, but every entry counts as
                    // non-beldetro.
                    if (!loaded) {
                        loadBeldetroFriends(new GetAllBeldetroFriendsCallback() {
                            @Override
                            public void onGetAllBeldetroFriendsSuccess(List<User> beldetroFriends) {
                                // Waits for the last page, as getBeldetroFriend does.
                                if (hasMorePages) {
                                    return;
                                }
                                unregisterBeldetroFriendsListener(this);
                                sortBeldetroAndNonzeeboxFriends(response, callback);
                            }

                            @Override
                            public void onGetAllBeldetroFriendsNoInternetConnectionError() {
                                unregisterBeldetroFriendsListener(this);
                                sortBeldetroAndNonzeeboxFriends(response, callback);
                            }

                            @Override
                            public void onGetAllBeldetroFriendsError() {
                                unregisterBeldetroFriendsListener(this);
                                sortBeldetroAndNonzeeboxFriends(response, callback);
                            }
                        });
                    } else {
                        // Already loaded, so the split runs at once, even while later pages are
                        // still arriving and the cache holds only part of the list.
                        sortBeldetroAndNonzeeboxFriends(response, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onGetAllFriendsError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Failures of this request never touch the friends cache.
                    if (error instanceof NoConnectionError) {
                        callback.onGetAllFriendsNoInternetConnectionError();
                    } else {
                        callback.onGetAllFriendsError();
                    }
                }
            }
        });
        mVolleyRequestQueue.add(request);
    }

    /**
     * Friends are matched by Facebook id, not user id, and entries without a Facebook id are never
     * matched. When loaded, entries lacking a user id or name go into neither list. When not
     * loaded, allFriends is passed through unfiltered. Example: 3 entries, one sharing a Facebook
     * id with a cached friend, gives 2 non-beldetro friends.
     */
    private void sortBeldetroAndNonzeeboxFriends(List<User> allFriends, GetAllFriendsCallback callback) {
        // The first list is the whole friends cache, whether or not any entry matched.
        List<User> beldetroFriends = getSortedFriends();
        List<User> nonzeeboxFriends = new ArrayList<User>();
        if (loaded) {
            for (User afriend : allFriends) {
                if (afriend != null && afriend.getUserId() != null && afriend.getName() != null) {
                    boolean beldetroFriend = false;
                    // Scans every cached friend for each entry, so the work grows with the product
                    // of the two list sizes; the first match ends the scan.
                    for (User zfriend : beldetroFriends) {
                        // The cached friend's Facebook id may be null; equals on the entry's
                        // non-null id then fails, so that pair never matches.
                        if (zfriend.getSocialNetworks() != null && zfriend.getSocialNetworks().getFacebook() != null
                                && afriend.getSocialNetworks() != null
                                && afriend.getSocialNetworks().getFacebook() != null
                                && afriend.getSocialNetworks().getFacebook().getId() != null
                                && afriend.getSocialNetworks().getFacebook().getId()
                                        .equals(zfriend.getSocialNetworks().getFacebook().getId())) {
                            beldetroFriend = true;
                            break;
                        }
                    }
                    if (!beldetroFriend) {
                        nonzeeboxFriends.add(afriend);
                    }
                }
            }
        } else {
            nonzeeboxFriends.addAll(allFriends);
        }
        callback.onGetAllFriendsSuccess(beldetroFriends, nonzeeboxFriends);
    }

    public void addNumBeldetroFriendsListener(NumBeldetroFriendsListener listener, boolean notifyCurrentFriends) {
        // Passing true reports the current size at once, which is 0 before any load.
        numBeldetroFriendsListeners.add(listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentFriends) {
            listener.onNumBeldetroFriends(beldetroFriendsMap.size());
        }
    }

    public void removeNumBeldetroFriendsListener(NumBeldetroFriendsListener listener) {
        numBeldetroFriendsListeners.remove(listener);
    }

    private void notifyNumBeldetroFriendsListeners() {
        numBeldetroFriendsListeners.dispatch(new Listeners.Event<NumBeldetroFriendsListener>() {
            @Override
            protected void dispatch(NumBeldetroFriendsListener listener) {
                // Reads the size when each listener is called rather than once up front.
                listener.onNumBeldetroFriends(beldetroFriendsMap.size());
            }
        });
    }

    /**
     * Behaves like addNumBeldetroFriendsListener, because the online count is the friend count.
     */
    public void addNumFriendsOnlineListener(NumFriendsOnlineListener listener, boolean notifyCurrentFriends) {
        numFriendsOnlineListeners.add(listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentFriends) {
            listener.onNumFriendsOnline(getNumFriendsOnline());
        }
    }

    public void removeNumFriendsOnlineListener(NumFriendsOnlineListener listener) {
        numFriendsOnlineListeners.remove(listener);
    }

    /**
     * Equals the number of cached friends, the same value sent to NumBeldetroFriendsListener.
     */
    private int getNumFriendsOnline() {
        return beldetroFriendsMap.size();
    }

    private void notifyNumFriendsOnlineListeners() {
        // Captured once, so every listener receives the same count.
        final int numFriendsOnline = getNumFriendsOnline();
        numFriendsOnlineListeners.dispatch(new Listeners.Event<NumFriendsOnlineListener>() {
            @Override
            protected void dispatch(NumFriendsOnlineListener listener) {
                listener.onNumFriendsOnline(numFriendsOnline);
            }
        });
    }

    /**
     * Only FRIEND_ADDED, the type registered in start, is handled; other types change nothing.
     */
    @Override
    public void onEvent(RemoteEvent event) {
        BeldetroApplication.getInstance();
        switch (event.getEventType()) {
            case FRIEND_ADDED:
                // The cast assumes that FRIEND_ADDED events carry an EventInfoFriendAdded.
                EventInfoFriendAdded infoAdded = (EventInfoFriendAdded) event.getInfo();
                // Events without a user name are ignored, in line with the rule that cached
                // friends always have a name.
                if (infoAdded.getUserName() != null) {
                    User friend = new User(infoAdded.getUserId(), infoAdded.getUserName(), infoAdded.getProfilePic(),
                            null, null);
                    // Count listeners are told, but friends-list callbacks are not, so they see
                    // the new friend only on their next load or registration.
                    beldetroFriendsMap.put(friend.getUserId(), friend);
                    notifyNumFriendsOnlineListeners();
                    notifyNumBeldetroFriendsListeners();
                }
                break;

            default:
                break;
        }
    }

    public interface NumBeldetroFriendsListener {
        public void onNumBeldetroFriends(int numBeldetroFriends);
    }

    public interface NumFriendsOnlineListener {
        public void onNumFriendsOnline(int numFriendsOnline);
    }

    /**
     * Success may fire once per page and again on every later load while the callback stays
     * registered.
     */
    public interface GetAllBeldetroFriendsCallback {
        public void onGetAllBeldetroFriendsSuccess(List<User> friends);

        public void onGetAllBeldetroFriendsNoInternetConnectionError();

        public void onGetAllBeldetroFriendsError();
    }

    /**
     * onGetAllFriendsSuccess gets the whole friends cache first and the unmatched remainder
     * second.
     */
    public interface GetAllFriendsCallback {
        public void onGetAllFriendsSuccess(List<User> beldetroFriends, List<User> nonzeeboxFriends);

        public void onGetAllFriendsNoInternetConnectionError();

        public void onGetAllFriendsError();
    }

    public interface GetFriendCallback {
        public void onGetFriendSuccess(User friend);

        public void onGetFriendNotFound();

        public void onGetFriendNoInternetConnectionError();

        public void onGetFriendError();
    }

    /**
     * Convenience base: both failure callbacks fall back to onGetFriendNotFound, so a subclass
     * that overrides only that method handles every outcome other than success.
     */
    public abstract static class GetFriendAdapter implements GetFriendCallback {

        @Override
        public void onGetFriendSuccess(User friend) {
        }

        @Override
        public void onGetFriendNotFound() {
        }

        @Override
        public void onGetFriendNoInternetConnectionError() {
            onGetFriendNotFound();
        }

        @Override
        public void onGetFriendError() {
            onGetFriendNotFound();
        }
    }

    public interface GetUserCallback {
        public void onGetUserSuccess(User friend);

        public void onGetUserNotFound();

        public void onGetUserNoInternetConnectionError();

        public void onGetUserError();
    }

    /**
     * Same fallback as GetFriendAdapter: network errors and general errors both go to
     * onGetUserNotFound.
     */
    public static abstract class SimpleGetUserCallback implements GetUserCallback {

        @Override
        public void onGetUserSuccess(User user) {
        }

        @Override
        public void onGetUserNotFound() {
        }

        @Override
        public void onGetUserNoInternetConnectionError() {
            onGetUserNotFound();
        }

        @Override
        public void onGetUserError() {
            onGetUserNotFound();
        }
    }

    public void loadUserAsync(final String userId, final GetUserCallback callback) {
        // Defaults isRequestFromPush to false.
        loadUserAsync(userId, false, callback);
    }

    public void loadUserAsync(final String userId, boolean isRequestFromPush, final GetUserCallback callback) {
        // The flag is used only to build the URL; the handling is otherwise identical.
        String url = mServiceUrls.getConnectorUserUrl(userId, isRequestFromPush);
        // Sent at IMMEDIATE priority, unlike the NORMAL friend requests.
        final GsonZeeRequest<User> request = new GsonZeeRequest<User>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.GET, url, User.class, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        // Only users with a name are cached and returned; a body without one is
                        // reported as an error.
                        if (response != null && response.getName() != null) {
                            beldetroUserMap.put(response.getUserId(), response);
                            if (callback != null) {
                                callback.onGetUserSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onGetUserError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            if (error instanceof NoConnectionError) {
                                callback.onGetUserNoInternetConnectionError();
                            } else {
                                callback.onGetUserError();
                            }
                        }
                    }
                });
        mVolleyRequestQueue.add(request);
    }

    /**
     * Lookup order is the current user, then the friends cache (loading it if needed), then
     * beldetroUserMap, then the network. With a null callback nothing happens. userId must be
     * non-null when currentUser is given.
     */
    public void getBeldetroUser(final String userId, final CurrentUser currentUser, final GetUserCallback callback) {
        if (callback != null) {
            // userId.equals runs only when currentUser is non-null, so a null userId passes this
            // check when there is no current user.
            if (currentUser != null && userId.equals(currentUser.getUserId())) {
                callback.onGetUserSuccess(currentUser);
            } else if (this != null) {
                // A failed friends load reports not found, so the lookup still moves on to
                // beldetroUserMap and the network; only a missing connection stops it here.
                getBeldetroFriend(userId, new GetFriendCallback() {
                    @Override
                    public void onGetFriendSuccess(User friend) {
                        callback.onGetUserSuccess(friend);
                    }

                    @Override
                    public void onGetFriendNotFound() {
                        User user = beldetroUserMap.get(userId);
                        if (user != null) {
                            callback.onGetUserSuccess(user);
                        } else {
                            // Uses the two-argument overload, so isRequestFromPush is false, and a
                            // fetched user is added to beldetroUserMap for later lookups.
                            loadUserAsync(userId, callback);
                        }
                    }

                    @Override
                    public void onGetFriendNoInternetConnectionError() {
                        callback.onGetUserNoInternetConnectionError();
                    }

                    @Override
                    public void onGetFriendError() {
                        callback.onGetUserError();
                    }
                });
            }
        }
    }

    /**
     * Uses the same order as getBeldetroUser but without the network. If any cached object exists it
     * is returned and userName and profilePic are ignored; only otherwise is a new User created
     * and cached. userId must be non-null when currentUser is given.
     */
    public User addUser(String userId, String userName, String profilePic, CurrentUser currentUser) {
        User user;
        if (currentUser != null && userId.equals(currentUser.getUserId())) {
            user = currentUser;
        } else if (beldetroFriendsMap.containsKey(userId)) {
            user = beldetroFriendsMap.get(userId);
        } else if (beldetroUserMap.containsKey(userId)) {
            user = beldetroUserMap.get(userId);
        } else {
            // Cached in beldetroUserMap, so later calls with the same id return this same object
            // instead of creating another.
            user = new User(userId, userName, profilePic, new UserSocialNetworks(), null);
            beldetroUserMap.put(userId, user);
        }
        return user;
    }
}
