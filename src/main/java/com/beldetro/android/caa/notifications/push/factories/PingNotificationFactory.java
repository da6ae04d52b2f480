/*
 * Builds the notification for a ping. On both outcomes of the actor lookup, the push text becomes
 * the expanded body. The ticker names the actor.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.user.connector.user.User;

public class PingNotificationFactory extends UserPushNotificationFactory {

    /**
     * The loaded user is not read, so this body matches onUserNotFound.
     */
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

    /**
     * Called after super.setTicker, so the ping string formatted with the actor name is the ticker
     * that remains.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        final String ticker = mApplication.getString(R.string.push_notifications_ticker_ping, pushNotification.getActorName());
        builder.setTicker(ticker);
    }
}
