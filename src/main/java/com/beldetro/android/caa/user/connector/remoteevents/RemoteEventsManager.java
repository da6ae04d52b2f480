/*
 * Runs a background long-poll loop against the connector event service and turns each batch of
 * JSON events into RemoteEvent objects. It reacts to three types itself (TV room updates,
 * notification refreshes and notification alerts) and passes every event to listeners registered
 * for its type. start launches one LongPollThread. That thread creates a stream resource by POST,
 * keeps retrying with growing delays until it has a resource URL, then repeats GET long polls
 * until an error ends polling, and then starts over with a new resource. stop ends the thread,
 * cancels both requests and clears all listeners. Reactions and listener calls are posted to
 * mHandler rather than run on the polling thread.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.NotificationManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.notifications.models.Notification;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoNotificationAlert;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoNotificationRefresh;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoTvRoomsRoomUpdated;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

@Singleton
public class RemoteEventsManager {

    /**
     * Called on mHandler's thread, once for each event whose type the listener was registered for.
     */
    public interface NewEventListener {
        void onEvent(RemoteEvent e);
    }

    private static final String TAG = RemoteEventsManager.class.getSimpleName();

    private final Bus mBus;
    private final ToastManager mToastManager;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    /**
     * Created when the manager is constructed, so it binds to that thread's Looper; every reaction
     * and listener call runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Null whenever no loop is running; start and stop use it to decide what to do.
     */
    private LongPollThread longPollThread;

    /**
     * Used only for the POST that creates the stream resource.
     */
    private final JsonRequest<RemoteEventResourceResponse> eventResourceFetcher;
    /**
     * Used for the long-poll GETs.
     */
    private final JsonRequest<RemoteEventsResponse> eventFetcher;

    /**
     * Lists are created on first registration for a type and are only ever emptied, never removed,
     * except by clear in stop.
     */
    private final HashMap<RemoteEventType, List<NewEventListener>> newEventListenersMap;

    @Inject
    public RemoteEventsManager(ToastManager toastManager, AppPreferences appPreferences, Bus bus, ServiceUrls serviceUrls) {
        mBus = bus;
        mToastManager = toastManager;
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;

        eventResourceFetcher = new JsonRequest<RemoteEventResourceResponse>();

        // Registers RemoteEventDeserializer so each event in a response goes through it; elements
        // it cannot decode arrive as nulls in the events list.
        eventFetcher = new JsonRequest<RemoteEventsResponse>(60000, 120000) {
            @Override
            protected void addBuilderAdapters(GsonBuilder gsonb) {
                super.addBuilderAdapters(gsonb);
                gsonb.registerTypeAdapter(RemoteEvent.class, new RemoteEventDeserializer());
            }
        };

        newEventListenersMap = new HashMap<RemoteEventType, List<NewEventListener>>();
    }

    /**
     * Calling start again while a thread is set does nothing; after stop, start creates a fresh
     * thread.
     */
    public void start() {
        if (longPollThread == null) {
            longPollThread = new LongPollThread();
            longPollThread.start();
        }
    }

    /**
     * Setting alive to false and interrupting ends the loops and breaks any retry sleep, while
     * cancel aborts requests that are blocked in flight. Listeners are cleared even when no thread
     * is running, so callers must register again after a stop.
     */
    public void stop() {
        if (longPollThread != null) {
            longPollThread.alive = false;
            longPollThread.interrupt();
            longPollThread = null;

            eventResourceFetcher.cancel();
            eventFetcher.cancel();
        }
        newEventListenersMap.clear();
    }

    /**
     * Null arguments are ignored, and a listener already in the list (by equals) is not added
     * twice.
     */
    public void addNewEventListener(RemoteEventType type, NewEventListener listener) {
        if (type != null && listener != null) {
            List<NewEventListener> eventListeners = newEventListenersMap.get(type);
            if (eventListeners == null) {
                eventListeners = new ArrayList<NewEventListener>();
                newEventListenersMap.put(type, eventListeners);
            }

            if (!eventListeners.contains(listener)) {
                eventListeners.add(listener);
            }
        }
    }

    /**
     * A type with no list is a no-op, so removing an unknown listener is harmless.
     */
    public void removeNewEventListener(RemoteEventType type, NewEventListener listener) {
        List<NewEventListener> eventListeners = newEventListenersMap.get(type);
        if (eventListeners != null) {
            eventListeners.remove(listener);
        }
    }

    /**
     * Posts one runnable for the whole batch, so listeners see the events in their original order,
     * after any reaction runnables that handleNewEvents posted earlier.
     */
    private void notifyNewEventListeners(final List<RemoteEvent> events) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RemoteEvent event : events) {
                    if (event != null && event.getEventType() != null) {
                        List<NewEventListener> eventListeners = newEventListenersMap.get(event.getEventType());
                        if (eventListeners != null) {
                            for (NewEventListener eventListener : eventListeners) {
                                eventListener.onEvent(event);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the exact type string bookings.reminder counts; these alerts get the reminder sound.
     */
    private boolean isBookingNotification(Notification notification){
        return notification.getType().equals("bookings.reminder");
    }

    /**
     * Tracks only unread tv_room.invite notifications. For example, with actors present and a
     * tv-room target, the params are typ=tvroom, sid=-1, uid set to the first actor's zuid, and
     * TVRoomId set to the target id; without actors, uid is left out.
     */
    private void trackSocialAccept(Notification notification) {
        if (!notification.isRead() && notification.getType().equals("tv_room.invite")) {
            Map<String, Object> gaParams = Maps.newHashMap();
            gaParams.put("typ", "tvroom");
            gaParams.put("sid", "-1");
            List<Notification.NotificationActor> actorList = notification.getActors();
            if (!actorList.isEmpty()) {
                gaParams.put("uid", actorList.get(0).getZuid());
            }
            Notification.NotificationObject target = notification.getTarget();
            if (target != null && target.getType().equals("tv-room")) {
                gaParams.put("TVRoomId", target.getId());
            }
            BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.SOCIAL_ACCEPT, gaParams);
        }
    }

    private class LongPollThread extends Thread {
        /**
         * Volatile because stop clears it from another thread while the loop reads it; the thread
         * also clears it itself on interrupt or a 403 response.
         */
        private volatile boolean alive = true;

        /**
         * Null means no usable stream. Otherwise it is the resource URI with the current access
         * token appended as a query parameter.
         */
        private String longPollUrl;
        /**
         * Only ever incremented, so the retry count builds up over the whole life of the thread.
         */
        private int newResourceRetryCount = 0;

        @Override
        public void run() {
            Thread.currentThread().setName(Utils.generateThreadName(null, RemoteEventsManager.this, this));

            // Main thread loop
            while (alive) {
                getNewResource();

                // New resource loop
                while(alive && longPollUrl == null) {
                    getNewResourceAfterDelay();
                }

                // Polling loop
                boolean keepPolling = true;
                // Polling continues until doLongPoll returns false; the outer loop then requests a
                // new resource.
                while (alive && keepPolling) {
                    keepPolling = doLongPoll();
                }
            }
        }

        private void getNewResource() {
            if (alive) {
                // Cleared first, so any failure below leaves it null and sends the loop into the
                // retry path.
                longPollUrl = null;
                final String url = mServiceUrls.getConnectorCreateNotificationResourceUrl();
                Logger.i(TAG, "CREATE STREAM: "+url);
                JsonRequest.ResponseData<RemoteEventResourceResponse> response =
                        eventResourceFetcher.post(url, RemoteEventResourceResponse.class);
                Logger.i(TAG, String.format("CREATE STREAM: %d", response.getStatusCode()));

                if (response.success()) {
                    if (response.getResult() != null && response.getResult().getResourceUrl() != null) {
                        // The token is read at the moment the stream is created, so a new resource
                        // also picks up the current token.
                        longPollUrl = response.getResult().getResourceUrl() +
                                "?access_token=" + AuthenticationFacade.getAccessToken();
                    }
                }
            }
        }

        /**
         * Sleeps and then retries creating the resource. Retry 1 waits 4000 ms, retries 2 to 40
         * wait 20000 ms, and retry 41 onward waits 40000 ms.
         */
        private void getNewResourceAfterDelay() {
            newResourceRetryCount++;
            int delay = 4000;
            if (newResourceRetryCount > 40) {
                delay = 40000;
            }
            else if (newResourceRetryCount > 1) {
                delay = 20000;
            }

            try {
                sleep(delay);
            }
            catch (InterruptedException e) {
                // After an interrupt, getNewResource below returns at once because alive is now
                // false, and the loops exit.
                alive = false;
            }

            getNewResource();
        }

        /**
         * Does one blocking GET on longPollUrl. It returns true to keep polling, or whatever
         * handleEventError decides on a failed response. If alive went false during the request,
         * the response is ignored.
         */
        private boolean doLongPoll() {
            boolean keepPolling = true;

            JsonRequest.ResponseData<RemoteEventsResponse> response = eventFetcher.get(longPollUrl, RemoteEventsResponse.class);
            if (alive) {
                try {
                    if (response.success()) {
                        // A successful poll with no events is normal and just starts the next
                        // poll.
                        if (response.getResult() == null || response.getResult().getEvents() == null || response.getResult().getEvents().size() <= 0) {
                            Logger.v(TAG, "Event Poll completed with no result");
                        }
                        else {
                            handleNewEvents(response.getResult().getEvents());
                        }
                    }
                    else {
                        // event api errors
                        keepPolling = handleEventError(response.getStatusCode(), response.getRawResult());
                    }
                }
                catch (Exception ex) {
                    // An exception while handling events is logged and polling continues with the
                    // same resource.
                    Logger.e(TAG, "Error handle event response", ex);
                }
            }
            return keepPolling;
        }

        /**
         * Drops null entries (events the deserializer rejected), posts the built-in reactions for
         * the three handled types to mHandler, and then hands the cleaned list to the registered
         * listeners.
         */
        private void handleNewEvents(List<RemoteEvent> events) {

            List<RemoteEvent> cleanedEvents = new ArrayList<RemoteEvent>();
            for (RemoteEvent event : events) {
                if (event != null) {
                    cleanedEvents.add(event);
                }
            }

            for (final RemoteEvent event : cleanedEvents) {

                if (event.getEventType() == RemoteEventType.TVROOMS_ROOM_UPDATED) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cast relies on RemoteEventType mapping TVROOMS_ROOM_UPDATED to
                            // EventInfoTvRoomsRoomUpdated.
                            EventInfoTvRoomsRoomUpdated info =
                                    (EventInfoTvRoomsRoomUpdated)event.getInfo();
                            BeldetroApplication.get(TvRCurrentRoomManager.class).
                                    onUpdateRoomEventReceived(info.getRoomId());
                        }
                    });
                }
                else if(event.getEventType() == RemoteEventType.NOTIFICATION_REFRESH){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventInfoNotificationRefresh notificationRefreshEvent = (EventInfoNotificationRefresh)event.getInfo();
                            // The refresh payload is posted as-is on the Otto bus for its
                            // subscribers.
                            mBus.post(notificationRefreshEvent);
                        }
                    });
                } else if(event.getEventType() == RemoteEventType.NOTIFICATION_ALERT) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventInfoNotificationAlert notificationAlertEvent = (EventInfoNotificationAlert)event.getInfo();
                            final Notification notification = notificationAlertEvent.getNotification();
                            // An alert without a notification shows nothing.
                            if (notification != null) {
                                new Alert()
                                        .setImageUrl(notification.getImageUrl(), true)
                                        .setMessage(notification.getDisplayableMessage())
                                        .setClickIntent(notification.getOnClickIntent(BeldetroApplication.getInstance()))
                                        .setCallToActionVerb(notification.getActionVerb())
                                        .setSoundEffect(isBookingNotification(notification) ? Uri.parse(mAppPreferences.getSoundsReminder()) : null)
                                        .setClickRunnable(new AlertManager.AlertRunnable() {
                                            @Override
                                            public void run(Context context) {
                                                trackSocialAccept(notification);
                                                NotificationManager nm = BeldetroApplication.get(NotificationManager.class);
                                                nm.markNotificationAsRead(notification.getId());
                                            }
                                        })
                                        .show();
                            }
                        }
                    });

                }
            }

            // Runs after the reaction runnables are posted, so for each batch mHandler handles the
            // built-in reactions before the listeners.
            notifyNewEventListeners(cleanedEvents);
        }

        /**
         * Every status code returns false, so any failed poll makes the loop create a new
         * resource. A 403 also signs the user out locally, shows the logged-out toast, opens the
         * login screen and clears alive, which ends the thread. These calls run on the polling
         * thread, not on mHandler.
         */
        private boolean handleEventError(int statusCode, String errorMsg) {
            boolean keepPolling = false;

            switch (statusCode) {
                case 404:
                    keepPolling = false;
                    break;
                case 403:
                    mToastManager.showBeldetroLoggedOut();

                    final AuthenticationFacade authFacade = new AuthenticationFacade();
                    authFacade.logoutLocally();

                    BeldetroApplication.get(LoginChecker.class).goToLoginScreen();
                    alive = false;
                    break;
                default:
                    Logger.e(TAG, "Error in event long poll:" + statusCode + ", " + errorMsg);
                    break;
            }
            return keepPolling;
        }
    }
}
