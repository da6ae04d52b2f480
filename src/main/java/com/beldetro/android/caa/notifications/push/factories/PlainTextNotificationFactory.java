/*
 * Builds a notification from the push text alone: there is no lookup or network call, the text
 * becomes the big-text body, and the builder goes straight to the callback.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.notifications.models.PushNotification;

public class PlainTextNotificationFactory extends PushNotificationFactory {

    @Override
    void build(NotificationCompat.Builder builder, PushNotification pushNotification, final NotificationCallback callback) {
        final String bigText = pushNotification.getText();
        setBigTextStyle(builder, bigText);
        notifyCallback(builder, pushNotification, callback);
    }
}
