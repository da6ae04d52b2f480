/*
 * Turns a booked broadcast into the text and show-page intent that a reminder notification needs,
 * and reports them through a Callback. When title, channel and event id are all present, the
 * callback fires at once. Otherwise the programme is requested from Epg by event id, so the
 * callback may fire later. onMissingData fires when the programme is not found or still lacks any
 * of the three values.
 */
package com.beldetro.android.caa.bookings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import epg.Epg;
import epg.EpgProgramme;

public class BookingAlarmBuilder {
	private Context mContext;

	public BookingAlarmBuilder(Context context) {
		mContext = context;
	}

	public void createBookingAlarm(Booking.BookedBroadcast bookedBroadcast, final Callback callback) {

		String title = bookedBroadcast.getTitle();
		String channel = bookedBroadcast.getChannelName();
		String broadcastEventId = bookedBroadcast.getBroadcastEventId();
		
		// One empty value is enough to switch wholly to the EPG programme's values. The booked
		// broadcast's values are not mixed with it.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(broadcastEventId)) {
			final Epg epg = BeldetroApplication.get(Epg.class);
			epg.bindProgramme(bookedBroadcast.getBroadcastEventId(), new Epg.LoadProgrammeListener() {

				@Override
				public void onProgrammeNotFound() {
					// Each handler unbinds its own listener from Epg before reporting.
					epg.unbindProgramme(this);
					callback.onMissingData();
				}

				@Override
				public void onProgrammeLoaded(EpgProgramme programme) {
					epg.unbindProgramme(this);

					String title = programme.getTitle();
					String channel = programme.getChannelName();
					String broadcastEventId = programme.getBroadcastEventId();

					if (TextUtils.isEmpty(title) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(broadcastEventId)) 
						callback.onMissingData();
					else
						notifyAlarmCreated(broadcastEventId, title, channel, callback);
				}
			});
		} else {
			notifyAlarmCreated(broadcastEventId, title, channel, callback);
		}
	}

	private void notifyAlarmCreated(String broadcastEventId, String title, String channel, Callback callback) {

		// The string resource is a format that takes the title first and the channel second.
		String contentText = String.format(mContext.getString(R.string.notification_booking_message), title, channel);
		Intent showPageIntent = getShowPageIntent(mContext, broadcastEventId);

		callback.onAlarmCreated(contentText, channel, showPageIntent);
	}

	private Intent getShowPageIntent(Context context, String broadcastEventId) {
		BeldetroURIRouter uriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
		Intent intent = uriRouter.getShowPageIntent(context, broadcastEventId, null, null);
		// NEW_TASK lets the activity start from outside an activity context. CLEAR_TOP together
		// with SINGLE_TOP brings an existing show page forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * Receives either the finished reminder content or a signal that programme data was missing.
	 */
	public interface Callback {
		void onAlarmCreated(String contentText, String channel, Intent showPageIntent);

		void onMissingData();
	}
}
