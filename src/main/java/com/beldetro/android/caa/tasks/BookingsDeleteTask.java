/*
 * Queued task that deletes one booking on the server. execute passes the stored booking and
 * location to deleteBooking, which builds an immediate-priority DELETE request to that booking's
 * delete URL and adds it to the shared Volley queue. A server response reports success through the
 * callback and then records a deregistration in analytics, using the location. Any Volley error
 * reports failure with the same booking. The location is kept in a final field so the task carries
 * it until it runs.
 */
package com.beldetro.android.caa.tasks;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.bookings.BookingManager.BookingLocation;
import com.beldetro.android.caa.bookings.BookingRequest;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BookingsDeleteTask extends ZeeTask<Booking> {
    private static final long serialVersionUID = -676996397701870861L;

    private static final String TAG = BookingsDeleteTask.class.getSimpleName();

    private final BookingLocation mBookingLocation;

    /**
     * @param item The booking to delete.
     */
    public BookingsDeleteTask(Booking item, BookingLocation bookingLocation) {
        super(item);
        mBookingLocation = bookingLocation;
    }

    @Override
    public void execute(Callback<Booking> callback) {
        deleteBooking(mItem, mBookingLocation, callback);
    }

    private void deleteBooking(final Booking booking, final BookingLocation loc, final Callback<Booking> callback) {
        // Looked up before the request is built so the success listener can use it for the
        // analytics call.
        final BookingManager bookingManager = BeldetroApplication.get(BookingManager.class);
		final String bookingId = booking.getBookingId();
		String url = BookingUrls.getDeleteUrl(bookingId);

        BookingRequest<Booking> request = new BookingRequest<Booking>(
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.DELETE,
                url,
                Booking.class,
                new Response.Listener<Booking>() {
                    // The parsed response is ignored; the callback receives the original booking
                    // object captured from the task.
                    @Override
                    public void onResponse(Booking response) {
                        // only delete the booking if the server has successfully acknowledged it.
                        callback.onSuccess(booking);

						// Make a note in analytics.
						bookingManager.trackBookingDeregister(booking, loc, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure(booking);

                    }
                });
        VolleyRequestQueue volleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
        // Starts the shared queue if it is not running, so the request is sent even when nothing
        // has started the queue yet.
        if(!volleyRequestQueue.isRunning()) volleyRequestQueue.start();
        volleyRequestQueue.add(request);
    }
}
