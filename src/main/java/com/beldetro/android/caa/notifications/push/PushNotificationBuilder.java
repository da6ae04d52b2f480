package com.beldetro.android.caa.notifications.push;

import android.app.Notification;
import android.content.Context;

import com.beldetro.android.caa.BeldetroApplication;

import java.util.Set;

/**
 * Posts the notifications that the push factories build to the status bar, each under its
 * notification id, and takes them down again when a stacked notification replaces them.
 */
public final class PushNotificationBuilder {

    private PushNotificationBuilder() {
    }

    /**
     * Shows the notification; one already shown under the same id is replaced.
     */
    public static void showNotification(int id, Notification notification) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Cancels the notifications shown under the given ids.
     */
    public static void cancelNotifications(Set<Integer> ids) {
        final android.app.NotificationManager notificationManager = getNotificationManager();
        for (Integer id : ids) {
            notificationManager.cancel(id);
        }
    }

    private static android.app.NotificationManager getNotificationManager() {
        return (android.app.NotificationManager) BeldetroApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
