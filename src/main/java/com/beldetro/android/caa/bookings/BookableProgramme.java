/*
 * Contract for anything bookable: event and brand ids, bookability flags and time span.
 */
package com.beldetro.android.caa.bookings;

public interface BookableProgramme {
	String getBroadcastEventId();

	String getBrandId();

	boolean isBroadcastEventBookable();

	boolean isBrandBookable();

	long getStartTime();

	long getEndTime();
}
