/*
 * Bookings adapter whose rows hand their booking button to BookingManager, since isNotMyReminders
 * returns true.
 */
package com.beldetro.android.caa.ui.bookings;

import android.content.Context;

import com.beldetro.android.caa.bookings.BookingManager;

public class UserBookingsAdapter extends BookingsAdapter {

    public UserBookingsAdapter(Context context, BookingManager bookingManager) {
        super(context, bookingManager);
    }

    @Override
    protected boolean isNotMyReminders(){
        return true;
    }
}
