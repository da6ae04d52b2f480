/*
 * Holds one shared "current" TV room (its id, room model, the user's status in it, invite id and
 * member lists) and pushes changes to a registered observer. registerObserverOf switches rooms,
 * dropping cached data when the id changes, then loadRoom fetches the room and the user status
 * through the request queue. Each response checks that the room id is unchanged before storing its
 * result, and onDataLoaded notifies only once the room and a status (or a not-connected user) are
 * both present. Join, leave, report, block and unblock go through the room and members managers,
 * and failures reach the observer through notifyError.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.content.Context;
import android.database.Observable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.tvrooms.TvRoomIdChangedEvent;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsUsersResponse;
import com.beldetro.android.caa.ui.tvrooms.WarningDialogFragment;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Singleton scope means every injection point shares this instance, so all screens see the same
 * current room and cached data.
 */
@Singleton
public class TvRCurrentRoomManager {

    /**
     * Posted by onTvRoomLeft in a TvRoomIdChangedEvent in place of a real room id.
     */
    public static final String GA_ROOM_ID_DEFAULT = "-1";

    /**
     * Passed as the request tag on every request started here, so unregisterObserver can cancel
     * them together with cancelAll(TAG).
     */
    private static final String TAG = TvRCurrentRoomManager.class.getSimpleName();

    /**
     * Used only to show the block and unblock toasts.
     */
    private final Context mContext;

    private final VolleyRequestQueue mVolleyRequestQueue;

    private final Bus mBus;

    /**
     * Consulted for login state before loading the user status or members, and by onDataLoaded for
     * the NOT_CONNECTED case.
     */
    private final CurrentUserManager mCurrentUserManager;

    private final ToastManager mToastManager;

    /**
     * Holds at most one observer: only registerObserverOf adds to it, and it removes every other
     * observer before adding a new one.
     */
    private final CurrentRoomObservable mCurrentRoomObservable;

    private final TvRoomsRoomManager mRoomManager;

    /**
     * Keeps the member lists per MembersType; cleared when registerObserverOf switches to a
     * different room id.
     */
    private final TvRoomsMembersManager mMembersManager;

    /**
     * Used by executeJoinedAction to confirm the user has connections before any join request is
     * sent.
     */
    private final LoginChecker mLoginChecker;

    /**
     * Read once in the constructor; when false, misuse of executeDialoggedJoinedAction or
     * blockMemberAsync throws IllegalStateException, and when true those calls return silently.
     */
    private boolean mIsProductionBuild;

    /**
     * Null until the first registerObserverOf with a non-empty id. Response listeners capture it
     * and compare on arrival, so results for a room that has since been replaced are dropped.
     */
    private String mRoomId;

    /**
     * Null after a room switch until the caller's room, loadRoom or updateRoom sets it; while
     * non-null loadRoom does not refetch it.
     */
    private TvRoomsRoom mRoom;

    /**
     * Null until loaded; loadRoom stores an empty RoomUserStatus on a failed status request so
     * onDataLoaded can still fire.
     */
    private RoomUserStatus mUserStatus;

    /**
     * Overwritten on every registerObserverOf that passes the empty-id check, so the short
     * overload clears it to null; sent with join and member requests.
     */
    private String mRoomInviteId;

    /**
     * Weak so the singleton does not keep a fragment manager alive; every reader checks both the
     * reference and its referent for null before showing a dialog.
     */
    private WeakReference<FragmentManager> mFragmentManagerReference;

    /**
     * Builds its own observable and both managers around the shared request queue; the debug flag
     * is sampled here only, so a later preference change has no effect.
     */
    @Inject
    public TvRCurrentRoomManager(@AppModule.ForApplication final Context context,
                                 final VolleyRequestQueue volleyRequestQueue,
                                 final Bus bus,
                                 final CurrentUserManager currentUserManager,
                                 final AppPreferences appPreferences,
                                 final ToastManager toastManager,
                                 final LoginChecker loginChecker) {
        mContext = context;
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
        mCurrentUserManager = currentUserManager;
        mToastManager = toastManager;
        mLoginChecker = loginChecker;
        mCurrentRoomObservable = new CurrentRoomObservable();
        mRoomManager = new TvRoomsRoomManager(volleyRequestQueue, bus);
        mMembersManager = new TvRoomsMembersManager(volleyRequestQueue);
        mIsProductionBuild = !appPreferences.isDebugMode();
    }

    /**
     * Reacts only to updates for the current room. Because loadRoom skips the room fetch while
     * mRoom is set, an already loaded room is not refetched here; only the user status is
     * refreshed, and only when logged in.
     */
    @SuppressWarnings("unused")
    public void onUpdateRoomEventReceived(final String updatedRoomId) {
        if (mRoomId != null && mRoomId.equals(updatedRoomId)) {
            loadRoom();
        }
    }

    /**
     * Passes a null room and invite id, so the room comes from the cache for this id or from
     * loadRoom, and any earlier invite id is cleared.
     */
    public void registerObserverOf(final String roomId,
                                   final TvRCurrentRoomObserver observer,
                                   final FragmentManager fragmentManager) {
        registerObserverOf(roomId, null, null, observer, fragmentManager);
    }

    public void registerObserverOf(final String roomId,
                                   final TvRoomsRoom room,
                                   final String roomInviteId,
                                   final TvRCurrentRoomObserver observer,
                                   final FragmentManager fragmentManager) {
        // A null or empty id leaves all state untouched and the observer is not registered.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        // Set before the early return below, so re-registering the same observer still replaces
        // the invite id.
        mRoomInviteId = roomInviteId;

        if (mCurrentRoomObservable.getObserversSize() > 0) {
            // do not re-notify the registered observers about the current room content
            if (mCurrentRoomObservable.contains(observer)) {
                return;
            }
            // A different observer takes over: the current ones are told their data is invalid
            // before removal, which keeps the observable at one observer.
            mCurrentRoomObservable.notifyInvalidated();
            mCurrentRoomObservable.unregisterAll();
        }

        // Replaced on every registration that gets this far, so dialogs use the newest observer's
        // fragment manager.
        mFragmentManagerReference = new WeakReference<>(fragmentManager);

        // invalidates the current room data (since registers a observer for a new room)
        if (!roomId.equals(mRoomId)) {
            // The same id keeps the cached room, status and members, so returning to that room can
            // notify at once; a new id starts from empty state so nothing from the previous room
            // reaches the new observer.
            mRoom = null;
            mMembersManager.clear();
            mUserStatus = null;
            mRoomId = roomId;
        }

        // A cached model for this id wins over the caller's room; the caller's room is used only
        // when nothing is cached.
        if (mRoom == null) {
            mRoom = room;
        }

        mCurrentRoomObservable.registerObserver(observer);

        // Notifies at once when cached data is already complete, for example the same id
        // registered again by another observer.
        onDataLoaded();

        // Cached members go only to the new observer and only when the all-members list is
        // non-empty; after a room switch it was cleared, so nothing is sent.
        if (!getMembersModel(TvRoomsMembersManager.MembersType.ALL_MEMBERS).isEmpty()) {
            observer.onMembersChanged(
                    TvRoomsMembersManager.MembersType.ALL_MEMBERS,
                    getMembersModel(TvRoomsMembersManager.MembersType.ALL_MEMBERS));
        }

        // Always started, even with cached data, so the user status is refreshed for a logged-in
        // user.
        loadRoom();
    }

    public void unregisterObserver(final TvRCurrentRoomObserver observer) {
        if (mCurrentRoomObservable.contains(observer)) {
            mCurrentRoomObservable.unregisterObserver(observer);
        }
        // Cancels every request tagged with TAG, including joins, blocks and member loads, even
        // when the observer was not registered.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void onTvRoomEntered(final String tvRoomId) {
        dispatchTvRoomIdChangedEvent(tvRoomId);
    }

    public void onTvRoomLeft() {
        dispatchTvRoomIdChangedEvent(GA_ROOM_ID_DEFAULT);
    }

    private void dispatchTvRoomIdChangedEvent(final String pTvRoomId) {
        mBus.post(new TvRoomIdChangedEvent(pTvRoomId));
    }

    /**
     * Never returns null: with no room loaded it returns a fresh empty TvRoomsRoom that is not
     * stored, which refreshMembersAsync relies on for its isPrivate check.
     */
    public TvRoomsRoom getModel() {
        if (mRoom == null) {
            return new TvRoomsRoom();
        }
        return mRoom;
    }

    /**
     * May be null before the status is loaded or when the user is not logged in.
     */
    public RoomUserStatus getUserStatus() {
        return mUserStatus;
    }

    /**
     * False whenever the status has not been loaded yet.
     */
    public boolean hasPermission(final RoomUserStatus.TvRoomUserPermissions permission) {
        return mUserStatus != null && mUserStatus.hasPermission(permission);
    }

    public List<TvRoomUser> getMembersModel(final TvRoomsMembersManager.MembersType membersType) {
        return mMembersManager.getModel(membersType);
    }

    /**
     * With a null action the joined shortcut in executeJoinedAction never applies, so this always
     * goes through the login check and a join request, even for a user who already joined.
     */
    public void joinRoomCheckingForLoginAsync(final Context context,
                                              final LoginChecker
                                                      .LoginCheckerCallback loginCallback) {
        executeJoinedAction(context, null, loginCallback, null, null);
    }

    public void reportCurrentRoomAsync(final RhetoricalZeeRequest.RhetoricalListener listener,
                                       final Response.ErrorListener errorListener) {
        // Sends whatever mRoomId holds, which is null before any room has been registered.
        mRoomManager.reportAbusiveRoomAsync(TAG, mRoomId, listener, errorListener);
    }

    /**
     * Needs a live fragment manager from registration; without one, debug builds throw and
     * production builds do nothing. On the blocked path the action is not run.
     */
    public void executeDialoggedJoinedAction(final Context context, final Runnable action) {
        if (mFragmentManagerReference != null) {
            final FragmentManager fragmentManager = mFragmentManagerReference.get();
            if (fragmentManager != null) {
                if (mUserStatus != null && mUserStatus.isBlocked()) {
                    // executeJoinedAction would run the action for a joined user; joinRoom only
                    // shows the blocked-user dialog.
                    joinRoom(null, null);
                } else {
                    // Runs the action at once for a joined user; otherwise checks the login and joins first.
                    executeJoinedAction(context, action, null, null, null);
                }
                return;
            }
        }
        if (!mIsProductionBuild) {
            throw new IllegalStateException("The room user status or the fragment manager " +
                    "weren't set trying to execute a DialoggedJoinedAction");
        }
    }

    /**
     * Runs the action directly only when the status says joined and an action was given; in every
     * other case the login check decides whether joinRoom is attempted. If joinRoom returns early
     * (no room id or a blocked user) neither listener below is called.
     */
    public void executeJoinedAction(final Context context,
                                    final Runnable action,
                                    final LoginChecker.LoginCheckerCallback loginCallback,
                                    final Response.Listener<RoomUserStatus> listener,
                                    final Response.ErrorListener errorListener) {
        // if action is null there is nothing to execute
        if (mUserStatus != null && mUserStatus.isJoined() && action != null) {
            action.run();
        } else {
            mLoginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {

                @Override
                public void onUserHasConnections() {
                    joinRoom(new Response.Listener<RoomUserStatus>() {

                        @Override
                        public void onResponse(final RoomUserStatus response) {
                            // Order on success: caller's action, then caller's listener, then the
                            // success toast.
                            if (action != null) {
                                action.run();
                            }
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                            mToastManager.showTvRoomJoinSuccess();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // The error toast is shown before the caller's error listener runs.
                            mToastManager.showTvRoomJoinError();
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                    });
                    // Called right after the join request is started, before its response arrives,
                    // so callers cannot treat it as a join result.
                    if (loginCallback != null) {
                        loginCallback.onUserHasConnections();
                    }
                }

                @Override
                public void onUserDoesNotHaveConnections() {
                    // Without connections no join is attempted and only the caller's callback
                    // hears about it.
                    if (loginCallback != null) {
                        loginCallback.onUserDoesNotHaveConnections();
                    }
                }

            });
        }
    }

    /**
     * Either returns with no room id, shows the blocked-user dialog without sending a request, or
     * sends the join request; only the last path can reach the caller's listeners.
     */
    private void joinRoom(final Response.Listener<RoomUserStatus> listener,
                          final Response.ErrorListener errorListener) {
        // if roomId is null it's not possible to execute any action
        // mUserStatus can be null if user is Not logged in or has no connections
        if (mRoomId == null) {
            return;
        }
        if (mUserStatus != null && mUserStatus.isBlocked()) {
            // Without a live fragment manager a blocked user gets no dialog and observers hear no
            // error.
            if (mFragmentManagerReference != null) {
                final FragmentManager fragmentManager = mFragmentManagerReference.get();
                if (fragmentManager != null) {
                    WarningDialogFragment.showWarningDialog(
                            fragmentManager,
                            R.string.tvrooms_blockeduserdialog_title,
                            R.string.tvrooms_blockeduserdialog_message,
                            R.string.tvrooms_close,
                            false);
                    // Observers get a VolleyError built here, since no request was made.
                    mCurrentRoomObservable.notifyError(new VolleyError("The room is Blocked"));
                }
            }
        } else {
            // Captured so a response arriving after a room switch does not overwrite the new
            // room's status; the caller's listener still receives it.
            final String roomId = mRoomId;
            mRoomManager.joinRoomAsync(TAG, mRoomId, mRoomInviteId,
                    new Response.Listener<RoomUserStatus>() {
                        @Override
                        public void onResponse(final RoomUserStatus response) {
                            if (roomId.equals(mRoomId) && response != null) {
                                mUserStatus = response;
                                onDataLoaded();
                            }
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Errors go to observers whether or not the room changed in the
                            // meantime.
                            mCurrentRoomObservable.notifyError(error);
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                    });
        }
    }

    /**
     * No-op for an empty room id. On success loadRoom refreshes the user status (the room model
     * stays cached). Failures go to the caller only, not to observers.
     */
    public void leaveRoomAsync(final RhetoricalZeeRequest.RhetoricalListener listener,
                               final Response.ErrorListener errorListener) {
        if (!TextUtils.isEmpty(mRoomId)) {
            mRoomManager.leaveRoomAsync(TAG, mRoomId,
                    new RhetoricalZeeRequest.RhetoricalListener() {
                        @Override
                        public void onResponse() {
                            loadRoom();
                            if (listener != null) {
                                listener.onResponse();
                            }
                        }
                    },
                    errorListener);
        }
    }

    public void refreshMembersAsync(final TvRoomsMembersManager.MembersType memberType) {
        // Skips the request when BLOCKED is asked without the LIST_BLOCKED_USERS permission or
        // while logged out, or when the room is private and the user is logged out. Example:
        // ALL_MEMBERS of a non-private room while logged out still loads.
        if (((memberType == TvRoomsMembersManager.MembersType.BLOCKED)
                && (!hasPermission(RoomUserStatus.TvRoomUserPermissions.LIST_BLOCKED_USERS)
                || !mCurrentUserManager.isLoggedIn()))
                || ((getModel().isPrivate() && !mCurrentUserManager.isLoggedIn()))) {
            return;
        }
        mMembersManager.loadRoomMembersAsync(TAG, memberType, mRoomId, mRoomInviteId,
                new Response.Listener<TvRoomsUsersResponse>() {
                    @Override
                    public void onResponse(final TvRoomsUsersResponse response) {
                        // Observers get the manager's list for this type rather than the response
                        // object; there is no room-id check here.
                        mCurrentRoomObservable.notifyMembersChanged(
                                memberType, mMembersManager.getModel(memberType));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mCurrentRoomObservable.notifyError(error);
                    }
                });
    }

    /**
     * Requires a room model and a fragment manager reference; the block request is sent only when
     * the confirming button of the dialog is clicked.
     */
    public void blockMemberAsync(final TvRoomUser user,
                                 final RhetoricalZeeRequest.RhetoricalListener listener,
                                 final Response.ErrorListener errorListener) {
        if (mRoom == null || mFragmentManagerReference == null) {
            if (!mIsProductionBuild) {
                throw new IllegalStateException("The room model or the fragment manager weren't set.");
            }
            return;
        }
        final FragmentManager fragmentManager = mFragmentManagerReference.get();
        if (fragmentManager != null) {
            WarningDialogFragment.showWarningDialog(
                    fragmentManager,
                    R.string.confirm_action,
                    R.string.tvrooms_members_member_blocked_confirmation,
                    R.string.tvrooms_cancel,
                    R.string.tvrooms_block,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // mRoomId is read at click time, so a room switch while the dialog is
                            // open targets the new room.
                            mMembersManager.blockMemberAsync(
                                    TAG,
                                    user.getUserId(),
                                    mRoomId,
                                    new RhetoricalZeeRequest.RhetoricalListener() {
                                        @Override
                                        public void onResponse() {
                                            // Moves the user from all members to blocked, without
                                            // duplicating, on the lists getMembersModel returns;
                                            // observers are not sent onMembersChanged, only the
                                            // caller's listener is called.
                                            getMembersModel(
                                                    TvRoomsMembersManager.MembersType.ALL_MEMBERS).remove(user);
                                            if (!getMembersModel(
                                                    TvRoomsMembersManager.MembersType.BLOCKED).contains(user)) {
                                                getMembersModel(
                                                        TvRoomsMembersManager.MembersType.BLOCKED).add(user);
                                            }

                                            Toast.makeText(mContext, R.string.tvrooms_members_member_blocked,
                                                    Toast.LENGTH_SHORT).show();

                                            if (listener != null) {
                                                listener.onResponse();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(final VolleyError error) {
                                            mCurrentRoomObservable.notifyError(error);
                                            if (errorListener != null) {
                                                errorListener.onErrorResponse(error);
                                            }
                                        }
                                    });
                        }

                    });
        } else if (!mIsProductionBuild) {
            throw new IllegalStateException("The room model or the fragment manager weren't set.");
        }
    }

    public void unblockMemberAsync(final TvRoomUser user,
                                   final RhetoricalZeeRequest.RhetoricalListener listener,
                                   final Response.ErrorListener errorListener) {
        // Unlike blocking, there is no confirmation dialog and no check that a room is set.
        mMembersManager.unblockMemberAsync(
                TAG,
                user.getUserId(),
                mRoomId,
                new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        // The reverse move of blocking: out of blocked, into all members if not
                        // already there.
                        getMembersModel(
                                TvRoomsMembersManager.MembersType.BLOCKED).remove(user);
                        if (!getMembersModel(
                                TvRoomsMembersManager.MembersType.ALL_MEMBERS).contains(user)) {
                            getMembersModel(
                                    TvRoomsMembersManager.MembersType.ALL_MEMBERS).add(user);
                        }
                        Toast.makeText(mContext,
                                R.string.tvrooms_members_member_unblocked,
                                Toast.LENGTH_SHORT).show();

                        if (listener != null) {
                            listener.onResponse();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mCurrentRoomObservable.notifyError(error);
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                });
    }

    /**
     * Starts up to two independent requests, room and user status, whose responses may arrive in
     * any order; onDataLoaded after each decides when observers are notified.
     */
    public void loadRoom() {
        if (mRoomId == null) {
            return;
        }

        // Captured so each response can be dropped if the current room changed before it arrived.
        final String roomId = mRoomId;
        if (mRoom == null) { // only load room if mRoom hasn't been set
            mRoomManager.loadRoomAsync(TAG, mRoomId, new Response.Listener<TvRoomsRoom>() {
                @Override
                public void onResponse(final TvRoomsRoom response) {
                    if (!roomId.equals(mRoomId)) {
                        return;
                    }
                    mRoom = response;
                    onDataLoaded();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    mCurrentRoomObservable.notifyError(error);
                }
            });
        }

        // Logged-out users get no status request; onDataLoaded then depends on the NOT_CONNECTED
        // case to notify.
        if (mCurrentUserManager.isLoggedIn()) {
            mRoomManager.loadRoomUserStatusAsync(TAG, mRoomId,
                    new Response.Listener<RoomUserStatus>() {
                        @Override
                        public void onResponse(final RoomUserStatus response) {
                            if (!roomId.equals(mRoomId)) {
                                return;
                            }
                            mUserStatus = response;
                            onDataLoaded();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            if (!roomId.equals(mRoomId)) {
                                return;
                            }
                            // A failed status request still stores an empty status, so observers
                            // receive the room rather than waiting for a status that never comes.
                            mUserStatus = new RoomUserStatus();
                            onDataLoaded();
                        }
                    });
        }
    }

    /**
     * Accepts only a room whose id matches the current one; a null room, or no current room, is
     * ignored.
     */
    public void updateRoom(final TvRoomsRoom room) {
        // we cannot update a room that has been invalidated
        if (room != null && room.getRoomId().equals(mRoomId)) {
            mRoom = room;
            onDataLoaded();
        }
    }

    /**
     * Notifies only with a room plus either a loaded status or a NOT_CONNECTED user. Example: room
     * loaded, user connected, status pending gives no call; once the status arrives, observers get
     * both.
     */
    private void onDataLoaded() {
        if (mRoom != null && (mUserStatus != null
                || mCurrentUserManager.getUserStatus() == CurrentUserManager.UserStatus.NOT_CONNECTED)) {
            mCurrentRoomObservable.notifyRoomChanged(mRoom, mUserStatus);
        }
    }

    /**
     * Every method locks the inherited mObservers list, so membership checks and notifications do
     * not interleave with register or unregister calls on other threads.
     */
    private static class CurrentRoomObservable extends Observable<TvRCurrentRoomObserver> {

        public int getObserversSize() {
            synchronized (mObservers) {
                return mObservers.size();
            }
        }

        public boolean contains(final TvRCurrentRoomObserver observer) {
            synchronized (mObservers) {
                return mObservers.contains(observer);
            }
        }

        public void notifyRoomChanged(final TvRoomsRoom room,
                                      final RoomUserStatus userStatus) {
            synchronized (mObservers) {
                // Walks from the end so an observer that unregisters itself inside its callback
                // (the lock is reentrant on the same thread) does not cause another to be skipped.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onRoomChanged(room, userStatus);
                }
            }
        }

        public void notifyMembersChanged(final TvRoomsMembersManager.MembersType membersType,
                                         final List<TvRoomUser> members) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onMembersChanged(membersType, members);
                }
            }
        }

        public void notifyInvalidated() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onCurrentRoomDataInvalidated();
                }
            }
        }

        public void notifyError(final VolleyError error) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onError(error);
                }
            }
        }

    }

    /**
     * Callbacks run from the CurrentRoomObservable notify methods, on whatever thread triggered
     * them.
     */
    public static interface TvRCurrentRoomObserver {

        /**
         * userStatus may be null when the user is NOT_CONNECTED.
         */
        void onRoomChanged(TvRoomsRoom room, RoomUserStatus userStatus);

        /**
         * Called from registerObserverOf for cached members and from refreshMembersAsync after a
         * load.
         */
        void onMembersChanged(TvRoomsMembersManager.MembersType memberType,
                              List<TvRoomUser> members);

        /**
         * Called just before this observer is removed because a different observer registered.
         */
        void onCurrentRoomDataInvalidated();

        /**
         * Receives request failures as well as the VolleyError built for a blocked user.
         */
        void onError(final VolleyError error);

    }

}
