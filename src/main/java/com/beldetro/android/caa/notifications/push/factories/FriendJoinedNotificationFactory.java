/*
 * Builds the notification for a friend who joined. Whether or not the actor's user record loads,
 * the push text is set as the expanded body and the builder goes to the callback. This class makes
 * no ticker or action changes of its own.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.user.connector.user.User;

public class FriendJoinedNotificationFactory extends UserPushNotificationFactory {

    @Override
    void onUserLoaded(User user, NotificationCompat.Builder builder, PushNotification pushNotification, final NotificationCallback callback) {
        final String bigText = pushNotification.getText();
        setBigTextStyle(builder, bigText);
        notifyCallback(builder, pushNotification, callback);
    }

    @Override
    void onUserNotFound(NotificationCompat.Builder builder, PushNotification pushNotification, final NotificationCallback callback) {
        final String bigText = pushNotification.getText();
        setBigTextStyle(builder, bigText);
        notifyCallback(builder, pushNotification, callback);
    }
}
