package com.beldetro.android.caa.notifications;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.models.Notification;
import com.beldetro.android.caa.notifications.models.NotificationsChangedEvent;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoNotificationRefresh;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class NotificationManager {

    private static final String TAG = NotificationManager.class.getSimpleName();
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Bus mBus;
    private final List<Notification> mNotifications;
    private final CurrentUserManager mCurrentUserManager;
    private final ServiceUrls mServiceUrls;

    @Inject
    public NotificationManager(VolleyRequestQueue volleyRequestQueue,
                               CurrentUserManager currentUserManager,
                               ServiceUrls serviceUrls,
                               Bus bus) {
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
        mCurrentUserManager = currentUserManager;
        mNotifications = new ArrayList<>();
        mServiceUrls = serviceUrls;
    }

    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
        mVolleyRequestQueue.cancelAll(TAG);
    }

    @Subscribe
    public void onNotificationRefreshEvent(EventInfoNotificationRefresh eventNotificationRefresh) {
        refreshNotificationsAsync();
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();

        if (newStatus == CurrentUserManager.UserStatus.CONNECTED) {
            refreshNotificationsAsync();
        }
    }

    public List<Notification> getModel() {
        return mNotifications;
    }

    /**
     * Populates the given {@link android.view.MenuItem}'s action view with a count.
     *
     * @param notificationsMenuItem Needs to contain an action view that contain a TextView with id
     *                              R.id.actionbar_notification_textview within it.
     * @param count                 The count to show on the TextView
     * @param textColour            The text colour to set the TextView to, or -1 to use the default.
     * @return true if the MenuItem was populated, false if the count was 0 (and hence it wasn't populated)
     */
    public static boolean populateActionViewWithCount(MenuItem notificationsMenuItem, int count, int textColour) {
        if (count == 0) {
            return false;
        }

        final View notificationItem = notificationsMenuItem.getActionView();

        final String countString;
        if (count > 99) {
            countString = "99+"; // If number of notifications is over 99, show 99+
        } else {
            countString = String.valueOf(count);
        }

        final TextView counterText = (TextView) notificationItem.findViewById(R.id.actionbar_notification_textview);
        counterText.setText(countString);
        if (textColour != -1) {
            counterText.setTextColor(textColour);
        }
        return true;
    }

    private void refreshNotificationsAsync() {
        if (mCurrentUserManager.isLoggedIn()) {
            final String url = mServiceUrls.getNotificationsInboxUrl();
            Request<List<Notification>> request = new GsonZeeRequest<List<Notification>>(TAG, Request.Priority.NORMAL, 0,
                    url, new TypeToken<List<Notification>>() {
            }.getType(),
                    new Response.Listener<List<Notification>>() {
                        @Override
                        public void onResponse(List<Notification> response) {
                            NotificationManager.this.onNotificationRefreshed(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are ignored
                        }
                    }
            );
            mVolleyRequestQueue.add(request);
        }

    }

    private void onNotificationRefreshed(List<Notification> notifications) {
        if (notifications != null && !notifications.isEmpty()) {
            mNotifications.clear();
            mNotifications.addAll(notifications);
            Collections.sort(mNotifications);
            notifyNotificationsChanged();
        }
    }

    private void notifyNotificationsChanged() {
        mBus.post(getNotificationsChangedEvent());
    }

    private NotificationsChangedEvent getNotificationsChangedEvent() {
        int unreadCount = 0;
        for (Notification notification : mNotifications) {
            if (!notification.isRead()) {
                unreadCount++;
            }
        }
        return new NotificationsChangedEvent(unreadCount);
    }

    @Produce
    public NotificationsChangedEvent produceNotificationsEvent() {
        return getNotificationsChangedEvent();
    }

    public void markNotificationAsRead(Notification notification) {
        if (notification != null && !notification.isRead()) {
            notification.setRead(true);
            if (mCurrentUserManager.isLoggedIn()) {
                final Notification.NotificationMarkState notificationToMarkAsRead =
                        new Notification.NotificationMarkState(null, Notification.NotificationState.READ);
                final String url = mServiceUrls.getSingleNotificationInboxUrl(notification.getId());
                final RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.PATCH, url, null, null);
                request.setBody(notificationToMarkAsRead);
                mVolleyRequestQueue.add(request);
            }
            notifyNotificationsChanged();
        }
    }

    public void markNotificationAsRead(String notificationId) {
        markNotificationAsRead(getNotificationById(notificationId));
    }

    public Notification getNotificationById(String id) {
        for (Notification notification : mNotifications) {
            if (notification.getId().equals(id)) {
                return notification;
            }
        }
        return null;
    }

    public void markAllAsRead() {
        if (mCurrentUserManager.isLoggedIn()) {
            final List<Notification.NotificationMarkState> notificationsToMarkAsRead = new ArrayList<>();
            for (Notification notification : mNotifications) {
                if (!notification.isRead()) {
                    notification.setRead(true);
                    notificationsToMarkAsRead
                            .add(new Notification.NotificationMarkState(notification.getId(), Notification.NotificationState.READ));
                }
            }
            if (!notificationsToMarkAsRead.isEmpty()) {
                final String url = mServiceUrls.getNotificationsInboxUrl();
                final RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.PATCH, url, null, null);
                request.setBody(notificationsToMarkAsRead);
                mVolleyRequestQueue.add(request);
                notifyNotificationsChanged();
            }
        }
    }
}
