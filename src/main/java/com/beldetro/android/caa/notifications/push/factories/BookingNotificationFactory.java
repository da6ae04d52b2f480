/*
 * Builds the notification for a booked-programme reminder. The shared programme flow uses the
 * push's object id as the broadcast event id. The notification is shown even while the app is in
 * the foreground and plays the reminder sound from the app preferences. A share action is added
 * after the inherited actions.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import tracking.easytracker.beldetro.GaAction;

public class BookingNotificationFactory extends ProgrammePushNotificationFactory {

    /**
     * The object id is the event id here, whereas the invite factories read the target id instead.
     */
    @Override
    String getBroadcastEventId(PushNotification pushNotification) {
        return pushNotification.getObjectId();
    }

    @Override
    boolean showIfAppIsInForeground() {
        return true;
    }

    @Override
    String getSound() {
        return mAppPreferences.getSoundsReminder();
    }

    /**
     * The push text is set after the super call, so it replaces whatever ticker the superclass
     * set.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        builder.setTicker(pushNotification.getText());
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);
        addShareAction(builder, pushNotification);
    }

    /**
     * Opens the programme screen for the event with the final flag set to true, tagged with a
     * notification reference built from the push type, and passes GaAction.SHARE to
     * getPendingIntent.
     */
    private void addShareAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String broadcastEventId = getBroadcastEventId(pushNotification);
        final TvRoomsRoomActivity.IRef ref = new TvRoomsRoomActivity.NotifRef(pushNotification.getType());
        final Intent shareIntent = ProgrammeActivity.createIntent(mApplication, broadcastEventId, ref, true);
        final PendingIntent pendingIntentSettings = getPendingIntent(shareIntent, pushNotification, GaAction.SHARE);
        final String actionTitle = mApplication.getString(R.string.push_notifications_action_share);
        builder.addAction(R.drawable.ic_menu_share, actionTitle, pendingIntentSettings);
    }
}
