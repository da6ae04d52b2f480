/*
 * Builds the notification for a like on the user's content. Whether or not the actor's user record
 * loads, the push text becomes the big-text body and the finished builder goes to the callback;
 * the user object itself is never read. The ticker names the actor, and a profile action for that
 * actor follows the inherited actions.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;

import tracking.easytracker.beldetro.GaAction;

public class ContentLikeNotificationFactory extends UserPushNotificationFactory {

    /**
     * Same body as onUserNotFound, so the outcome of the user lookup changes nothing here.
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
     * Set after super.setTicker, so this actor-named string is the ticker that remains.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        final String ticker = mApplication.getString(R.string.push_notifications_ticker_tv_room_comment_like, pushNotification.getActorName());
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);
        addProfileAction(builder, pushNotification);
    }

    /**
     * The button is labelled with the actor's name and opens that actor's profile;
     * GaAction.OPEN_PROFILE is passed to getPendingIntent with it.
     */
    private void addProfileAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String actorId = pushNotification.getActorId();
        final String actorName = pushNotification.getActorName();
        final Intent profileIntent = ProfileActivity.getLaunchIntent(mApplication, actorId, actorName);
        final PendingIntent pendingProfileIntent = getPendingIntent(profileIntent, pushNotification, GaAction.OPEN_PROFILE);
        builder.addAction(R.drawable.ic_stat_user, actorName, pendingProfileIntent);
    }

}
