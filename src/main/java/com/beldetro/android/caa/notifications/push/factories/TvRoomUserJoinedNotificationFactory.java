/*
 * Completes the notification at once with only the base defaults, adding no content, ticker or
 * actions.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.notifications.models.PushNotification;

public class TvRoomUserJoinedNotificationFactory extends PushNotificationFactory {

    @Override
    void build(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        notifyCallback(builder, pushNotification, callback);
    }

}
