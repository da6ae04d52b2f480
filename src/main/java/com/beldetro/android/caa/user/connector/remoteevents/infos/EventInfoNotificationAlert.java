/*
 * Wraps a single Notification; nothing here sets it, so getNotification returns null unless it is
 * filled from outside.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

import com.beldetro.android.caa.notifications.models.Notification;

public class EventInfoNotificationAlert {

    private Notification notification;

    public Notification getNotification() {
        return notification;
    }

}
