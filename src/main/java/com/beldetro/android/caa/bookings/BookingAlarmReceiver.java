/*
 * Handles a booking alarm. It reads the event id extra and looks up the booked broadcast through
 * BookingManager. BookingAlarmBuilder then prepares the text and show-page intent, and a
 * notification is posted. The notification follows the user's vibrate and sound preferences. On
 * Jelly Bean and later it first loads the programme image and shows it in big-picture style, and
 * falls back to a plain notification when loading fails. An unknown id or missing programme data
 * produces no notification.
 */
package com.beldetro.android.caa.bookings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;

import images.ZeeImageLoader;

import com.android.volley.VolleyError;

public class BookingAlarmReceiver extends BroadcastReceiver {
	/**
	 * Key of the string extra that carries the broadcast event id in the alarm intent.
	 */
	public static final String INTENT_KEY_BROADCAST_EVENT_ID = "broadcastEventId";
	
	private static final String TAG = BookingAlarmReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String broadcastEventId = intent.getStringExtra(INTENT_KEY_BROADCAST_EVENT_ID);
		
		Logger.d(TAG, "onReceive() broadcastEventId: " + broadcastEventId);
		
		BookingManager bookingManager = BeldetroApplication.get(BookingManager.class);
		final Booking.BookedBroadcast bookedBroadcast = bookingManager.findBookedBroadcast(broadcastEventId);
		
		// When no booked broadcast matches the id, the alarm ends here with nothing shown.
		if(bookedBroadcast != null) {
			BookingAlarmBuilder bookingAlarmBuilder = new BookingAlarmBuilder(context);
			
			bookingAlarmBuilder.createBookingAlarm(bookedBroadcast, new BookingAlarmBuilder.Callback() {
				
				@Override
				public void onAlarmCreated(String contentText, String channel, Intent showPageIntent) {
					createNotification(context, showPageIntent, contentText, bookedBroadcast);
				}
				
				@Override
				public void onMissingData() {
					// no notification without programme data
				}
			});
		}
	}
	
	private void createNotification(final Context context, final Intent showPageIntent, final String contentText, final Booking.BookedBroadcast bookedBroadcast) {
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		
		notificationBuilder.setContentTitle(context.getString(R.string.notification_booking_title));
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_bmy);
		notificationBuilder.setAutoCancel(true);
		
		// The content text's hash serves as the request code. Reminders with different text get
		// separate pending intents, while equal text, or a hash collision, shares one.
		PendingIntent showPageIntentPendingIntent = PendingIntent.getActivity(context, contentText.hashCode(), showPageIntent, 0);
		notificationBuilder.setContentIntent(showPageIntentPendingIntent);
		
		AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
		// Lights stay on in both branches. Only vibration depends on the preference.
		if(prefs.isVibrateEnabled()) {
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else {
			notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			notificationBuilder.setVibrate(new long[0]); //indicates no vibration
		}
		
		if(prefs.isSoundsEnabled()) {
			// The preference stores the sound as a URI string.
			notificationBuilder.setSound(Uri.parse(prefs.getSoundsReminder()));
		}

		// Big-picture style needs Jelly Bean or later, so older releases post the plain
		// notification at once.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			showNotification(context, notificationBuilder.build(), bookedBroadcast);
		} else {
			// display the programme image with the notification
			int notificationWidth = context.getResources().getDimensionPixelOffset(R.dimen.push_notification_big_picture_width);
			ServiceUrls serviceUrls = BeldetroApplication.get(ServiceUrls.class);
			// The image height is always half the width. For example, a width of 600 yields the
			// base URL + "600x300/" + the image template.
			String imageUrl = serviceUrls.getEpgImageBaseUrl() + "{width}x{height}/" + bookedBroadcast.getImageTemplate();
			imageUrl = imageUrl.replace("{width}", Integer.toString(notificationWidth));
			imageUrl = imageUrl.replace("{height}", Integer.toString(notificationWidth / 2));

			// Posting happens inside the loader callbacks, so the notification appears only after
			// the image request answers or fails.
			ZeeImageLoader.getInstance().get(imageUrl, new ZeeImageLoader.ZeeImageListener() {
				@Override
				public void onResponse(final ZeeImageLoader.ImageContainer response, boolean isImmediate) {
					NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(response.getBitmap()).setSummaryText(contentText);
					notificationBuilder.setStyle(bigPictureStyle);
					showNotification(context, notificationBuilder.build(), bookedBroadcast);
				}

				// A cache miss posts nothing by itself. Posting waits for onResponse or
				// onErrorResponse.
				@Override
				public void onCacheMiss() {
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showNotification(context, notificationBuilder.build(), bookedBroadcast);
				}
			});
		}
	}
	
	private void showNotification(final Context context, final Notification notification, final Booking.BookedBroadcast bookedBroadcast) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The event id is the tag and 0 the id, so a second alarm for the same broadcast replaces
		// the earlier notification, while different broadcasts appear side by side.
		notificationManager.notify(bookedBroadcast.broadcastevent_id, 0, notification);
	}
}
