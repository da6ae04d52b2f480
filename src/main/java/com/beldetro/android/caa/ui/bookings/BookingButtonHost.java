package com.beldetro.android.caa.ui.bookings;

import android.view.View;

import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 *An interface implemented by views that host a booking button.
 */
public interface BookingButtonHost {

    /**
     * State for booking button - loading does not require extra information - booked and unbooked requires booking information
     */
    public enum BookingState {
        LOADING, BOOKED, UNBOOKED;

        /**
         * Mutable and shared by every user of the constant. Set it before each BOOKED update.
         * BookingButton reads it only for BOOKED.
         */
        public Booking.BookingType type;
    }

    /**
     * Sets the booking button's visibility.
     *
     * @param visibility One of {@link android.view.View#VISIBLE}, {@link android.view.View#INVISIBLE} or {@link
     *                   android.view.View#GONE}.
     */
    public void setBookingButtonVisibility(int visibility);

    /**
     * Sets the booking button's click listener.
     */
    public void setOnBookingButtonClickListener(View.OnClickListener listener);

    /**
     * Updates the booking state for the button.
     */
    public void updateBookingState(BookingState state);

    /**
     * Returns the view to anchor against for error popups.
     */
    public View getBookingButtonAnchorView();

    /**
     * The zee activity base.
     */
    public ZeeActivityBase getZeeActivityBase();
}
