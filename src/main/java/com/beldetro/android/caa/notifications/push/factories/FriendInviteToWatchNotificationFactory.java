/*
 * Builds the notification inviting the user to watch a programme now. The event comes from the
 * push's target id, the ticker names the inviting actor, and a watch-now action that opens the
 * programme's watching intent is added after the inherited actions.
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

public class FriendInviteToWatchNotificationFactory extends ProgrammePushNotificationFactory {

    @Override
    String getBroadcastEventId(PushNotification pushNotification) {
        return pushNotification.getTargetId();
    }

    /**
     * Set after the super call, so the actor-named invite string is the final ticker.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        final String ticker = mApplication.getString(R.string.push_notifications_ticker_invite_to_watch, pushNotification.getActorName());
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);
        addWatchAction(builder, pushNotification);
    }

    /**
     * Unlike the watch-later factory, there is no booking check, so the button is added for every
     * push. GaAction.WATCH is passed to getPendingIntent.
     */
    private void addWatchAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String broadcastEventId = getBroadcastEventId(pushNotification);
        final TvRoomsRoomActivity.IRef ref = new TvRoomsRoomActivity.NotifRef(pushNotification.getType());
        final Intent watchingIntent = ProgrammeActivity.createWatchingIntent(mApplication, broadcastEventId, ref);
        final PendingIntent pendingWatchingSettings = getPendingIntent(watchingIntent, pushNotification, GaAction.WATCH);
        final String actionTitle = mApplication.getString(R.string.push_notifications_action_watch_now);
        builder.addAction(R.drawable.ic_stat_watch, actionTitle, pendingWatchingSettings);
    }

}
