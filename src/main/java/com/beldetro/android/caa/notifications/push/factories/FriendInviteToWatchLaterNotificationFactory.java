/*
 * Builds the notification inviting the user to watch a programme later. The shared programme flow
 * resolves the event from the push's target id, and the ticker names the inviting actor. A
 * book-to-watch action is added after the inherited actions unless the booking manager already
 * reports that event as booked.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import tracking.easytracker.beldetro.GaAction;

public class FriendInviteToWatchLaterNotificationFactory extends ProgrammePushNotificationFactory {
    /**
     * Obtained when the factory is created and used for every build.
     */
    private final BookingManager mBookingManager = BeldetroApplication.get(BookingManager.class);

    @Override
    String getBroadcastEventId(PushNotification pushNotification) {
        return pushNotification.getTargetId();
    }

    /**
     * Called after super.setTicker, so the invite string formatted with the actor name is the
     * ticker that remains.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        final String ticker = mApplication.getString(R.string.push_notifications_ticker_invite_to_watch_later, pushNotification.getActorName());
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);
        addBookingAction(builder, pushNotification);
    }

    /**
     * The booking state is checked at build time. If the event is already booked, no button is
     * added at all and the notification keeps only the inherited actions. Otherwise the booking
     * intent carries a notification reference made from the push type.
     */
    private void addBookingAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String broadcastEventId = getBroadcastEventId(pushNotification);
        if (!mBookingManager.isBooked(broadcastEventId)) {
            final TvRoomsRoomActivity.IRef ref = new TvRoomsRoomActivity.NotifRef(pushNotification.getType());
            final Intent bookingIntent = ProgrammeActivity.createBookingIntent(mApplication, broadcastEventId, ref);
            final PendingIntent pendingBookingSettings = getPendingIntent(bookingIntent, pushNotification, GaAction.BOOK_TO_WATCH);
            final String actionTitle = mApplication.getString(R.string.push_notifications_action_book_to_watch);
            builder.addAction(R.drawable.ic_stat_book, actionTitle, pendingBookingSettings);
        }
    }
}
