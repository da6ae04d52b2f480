/*
 * Carries no data; its type alone signals that bookings changed.
 */
package com.beldetro.android.caa.events.bookings;

public class BookingsChangeEvent {

}
