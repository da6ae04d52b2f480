/*
 * Models a booking and one booked broadcast as objects whose data sits in public fields. Both
 * implement BookableProgramme and always report themselves as bookable by event and by brand. A
 * Booking may carry its next upcoming broadcast, and its title, event id and time getters fall
 * back to that broadcast when the booking's own field is null. Missing dates come back as 0 from
 * the time getters instead of throwing.
 */
package com.beldetro.android.caa.bookings;

import java.util.Date;

public class Booking implements BookableProgramme {

	/**
	 * One scheduled broadcast of a booking. BookingAlarmReceiver finds it by event id, and
	 * BookingAlarmBuilder reads its title, channel name and event id to build the reminder.
	 */
	public static class BookedBroadcast implements BookableProgrammeWithMasterBrandId {
		public Date 	start;
		public Date end;
		public String title;
		public String etitle;
		public String image;
		public String masterbrand_image_template;
		public String masterbrand_name;
		public String brand_id;
		public String broadcastevent_id;
		public String masterbrand_id;
		public String booking_id;
		public BookingType booking_type; 
		public boolean is_live;
		public boolean is_new;
		public Date notify_when;

		@Override
		public String getBroadcastEventId() {
			return broadcastevent_id;
		}

		@Override
		public String getBrandId() {
			return brand_id;
		}

		@Override
		public String getMasterBrandId() {
			return masterbrand_id;
		}
		
		@Override
		public boolean isBroadcastEventBookable() {
			return true;
		}

		@Override
		public boolean isBrandBookable() {
			return true;
		}
		
		public String getTitle() {
			return title; 
		}
		
		public String getChannelName() {
			return masterbrand_name;
		}
		
		/**
		 * Returns image, not masterbrand_image_template. The receiver appends this value to the
		 * EPG image base URL and a size segment to fetch the notification picture.
		 */
		public String getImageTemplate() {
			return image;
		}
		
		public BookingType getBookingType() {
			return booking_type;
		}

		@Override
		public long getStartTime() {
			// A null start gives 0, so callers cannot tell a missing time from the epoch value.
			long startTime = 0;
			if (start != null) startTime = start.getTime();
			return startTime;
		}

		@Override
		public long getEndTime() {
			long endTime = 0;
			if (end != null) endTime = end.getTime();
			return endTime;
		}
		
		public String getBookingId() {
			return booking_id;
		}
		
		@Override
		public String toString() {
			return broadcastevent_id + ", " + title;
		}
	}

	public enum BookingType {
		BRAND,
		BROADCASTEVENT
	}

	public static class Summary {
		public int booking_count; 
	}

	public String booking_id;
	public Date start_time;
	public Date end_time;
	public String timezone;
	public String title; // for booking to a brand
	public String tvc;
	public String macro_region;
	public boolean dedup_episodes;
	public boolean is_new_only;
	public int notify_minutes_before;
	public String service_name;
	public String image_template;
	public String masterbrand_image_template;
	public String masterbrand_title;
	public String service_image_template;
	public String network_id;
	public String service_id;
	public String brand_id;
	public String season_id;
	public String episode_id;
	public String epg_id;
	public BookingType booking_type; 
	public BookedBroadcast next_upcoming_broadcast_event;					// if booking_type == BookingType.BRAND
	public String broadcast_event_id;																		// if booking_type == BookingType.BROADCASTEVENT
	
	@Override
	public String getBrandId() {
		return brand_id;
	}
	
	@Override
	public boolean isBroadcastEventBookable() {
		return true;
	}

	@Override
	public boolean isBrandBookable() {
		return true;
	}

	/**
	 * A brand booking may lack its own title. For example, a null title with a next broadcast
	 * titled "News" returns "News", and if both are null the result is null.
	 */
	public String getTitle() {
		String title = this.title;
		
		if (title == null && next_upcoming_broadcast_event != null) {
			title = next_upcoming_broadcast_event.title; 
		}
		
		return title;
	}
	
	public String getChannelName() {
		return service_name;
	}
	
	public String getImageTemplate() {
		return image_template;
	}
	
	public BookingType getBookingType() {
		return booking_type;
	}
	
	public String getBookingId() {
		return booking_id;
	}
	
	@Override
	public String getBroadcastEventId() {
		// The booking's own broadcast_event_id wins. Otherwise the id of the next upcoming
		// broadcast is used, and the result is null when neither is set.
		String broadcastEventId = this.broadcast_event_id;
		
		if (broadcastEventId == null && next_upcoming_broadcast_event != null) {
			broadcastEventId = next_upcoming_broadcast_event.broadcastevent_id; 
		}
		
		return broadcastEventId;
	}

	@Override
	public long getStartTime() {
		// Order of preference is the booking's own start_time, then the next broadcast's start,
		// then 0. getEndTime follows the same order with end values.
		long startTime = 0;
		if (start_time != null) {
			startTime = start_time.getTime();
		} else if (next_upcoming_broadcast_event != null && next_upcoming_broadcast_event.start != null) {
			startTime = next_upcoming_broadcast_event.start.getTime();
		}
		
		return startTime;
	}

	@Override
	public long getEndTime() {
		long endTime = 0;
		if (end_time != null) {
			endTime = end_time.getTime();
		} else if (next_upcoming_broadcast_event != null && next_upcoming_broadcast_event.end != null) {
			endTime = next_upcoming_broadcast_event.end.getTime();
		}
		
		return endTime;
	}
	
	@Override
	public String toString() {
		// Prints the raw fields, not the fallback values from getBroadcastEventId and getTitle.
		return this.broadcast_event_id + ", " + this.title;
	}
}
