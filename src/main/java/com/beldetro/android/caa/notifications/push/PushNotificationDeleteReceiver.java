package com.beldetro.android.caa.notifications.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldetro.android.caa.notifications.push.factories.PushNotificationFactory;

/**
 * Receives the delete intent of the push notifications: once the user dismisses a notification,
 * the texts recorded for stacking are forgotten, so the next push is shown on its own again.
 */
public class PushNotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationFactory.clearNotifications();
    }
}
