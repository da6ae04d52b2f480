/*
 * One row in a bookings list, showing the programme picture, title, a start day and time with the
 * channel, and a booking button. The owning adapter sets isNotMyReminders before calling
 * setBooking. When it is true, BookingManager configures the button. Otherwise the button is drawn
 * directly as booked, with a background that reflects row selection.
 */
package com.beldetro.android.caa.ui.bookings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.DateFormatter;

import images.ZeeNetworkImageView;

import java.util.Locale;

public class BookingView extends LinearLayout {

    private static final String TIME_PATTERN = "h:mma";
    private static final String DATE_PATTERN = "E";

    TextView title;
    ZeeNetworkImageView programmePic;
    TextView dateTimeChannelView;
    BookingButton bookingButton;
    /**
     * Read by setBooking, so BookingsAdapter assigns it on every bind, before setBooking runs.
     */
    boolean isNotMyReminders ;

    public BookingView(Context context) {
        super(context);
        init();
    }

    public BookingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init() {
        inflate(getContext(), R.layout.booking_view, this);
        programmePic = (ZeeNetworkImageView) findViewById(R.id.programmepic);
        programmePic.setAspectRatio(1.77778F);
        title = (TextView) findViewById(R.id.title);
        dateTimeChannelView = (TextView) findViewById(R.id.datetime_channel);
        bookingButton = (BookingButton) findViewById(R.id.booking_button);
    }

    /**
     * Overridden to do nothing, so requests to turn on the drawing cache for this row have no
     * effect.
     */
    public void setDrawingCacheEnabled(boolean enabled) {}
    public void setBooking(Booking booking, BookingManager bookingManager, boolean isSelected) {

        // In this branch BookingManager drives the button, for example its click handling and
        // state. In the other branch the icon is a fixed booked image chosen by booking type.
        if (isNotMyReminders) {
                bookingManager.setupBookingButton(bookingButton, booking, BookingManager.BookingLocation.BOOKINGS_PAGE);
            } else {
                boolean isSeriesBooking = booking.getBookingType() == Booking.BookingType.BRAND;
                bookingButton.setImageResource(isSeriesBooking ? R.drawable.ic_book_series_active : R.drawable.ic_book_active);
            if (isSelected) {
                // Selected rows drop the button's selector background, and unselected ones get it
                // back. Recycled rows are reset on each bind.
                bookingButton.setBackgroundResource(android.R.color.transparent);
            } else {
                bookingButton.setBackgroundResource(R.drawable.selector_item_b);
            }
        }

        String imageUrl = getBookingImageTemplate(booking);
        programmePic.setImageUrl(imageUrl);

        title.setText(booking.getTitle());

        StringBuilder dateTime_channel = new StringBuilder();
        long startTime = booking.getStartTime();
        long endTime = booking.getEndTime();
        // The day and time part appears only when both times are positive. Otherwise the line
        // shows just the channel name. With SimpleDateFormat-style patterns, a Monday 7:30 PM
        // start gives "MON 7:30pm • " followed by the channel.
        if (startTime > 0 && endTime > 0) {
            dateTime_channel.append(DateFormatter.getInstance().formatTime(startTime, DATE_PATTERN).toUpperCase(Locale.getDefault()));
            dateTime_channel.append(" ");
            dateTime_channel.append(DateFormatter.getInstance().formatTime(startTime, TIME_PATTERN).toLowerCase(Locale.getDefault()));
            dateTime_channel.append(" \u2022 ");
        }
        dateTime_channel.append(booking.getChannelName());

        dateTimeChannelView.setText(dateTime_channel.toString());
    }

    /**
     * Joins the EPG image base URL, a literal "{width}x{height}/" segment and the booking's own
     * image template. The braces are not filled in here. It is public and static so other screens
     * can build the same URL.
     */
    public static String getBookingImageTemplate(Booking booking) {
        return BeldetroApplication.get(ServiceUrls.class).getEpgImageBaseUrl() +
                "{width}x{height}/" + booking.getImageTemplate();
    }
}
