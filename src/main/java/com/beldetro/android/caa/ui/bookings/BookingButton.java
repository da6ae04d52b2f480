/*
 * An image button that shows a booking's state: a spinner while loading, a series or single
 * "booked" icon, or the normal icon. It also serves as its own BookingButtonHost by passing the
 * host calls through to itself. The icon's size is saved whenever a booked or unbooked image is
 * set, so a later loading spinner is drawn at the same size.
 */
package com.beldetro.android.caa.ui.bookings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.ui.shared.ImageViewWithoutParentHitState;
import com.beldetro.android.caa.ui.shared.SpinningDrawable;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import misc.Utils;

/**
 * A booking button that can be used in different parts of the app to represent a 'book' action.
 */
public class BookingButton extends ImageViewWithoutParentHitState implements BookingButtonHost {
    /**
     * Intrinsic size of the last booked or unbooked drawable. Both are 0 until one has been set,
     * so a LOADING state that comes first gets a 0 by 0 spinner.
     */
    private int mWidth;
    private int mHeight;

    public BookingButton(Context context) {
        super(context, null, R.attr.bookingButtonStyle);
    }

    public BookingButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.bookingButtonStyle);
    }

    public BookingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.attr.bookingButtonStyle);
    }

    /**
     * For BOOKED, the type is read from the enum constant itself, and that constant is shared by
     * every caller. The caller must set BookingState.BOOKED.type just before this call, or the
     * icon may follow a type left by another booking.
     */
    public void setBookingState(BookingState state) {
        switch (state) {
            case LOADING:
                setImageDrawable(new SpinningDrawable(getContext(), R.drawable.loading_spinner, mWidth, mHeight));
                break;

            case BOOKED:
                boolean isBrandBooking = state.type == Booking.BookingType.BRAND;
                setImageResource(isBrandBooking ? R.drawable.ic_book_series_active
                        : R.drawable.ic_book_active);

                saveDimensions();
                break;

            case UNBOOKED:
                setImageResource(R.drawable.ic_book_normal);
                saveDimensions();
                break;
        }
    }

    /**
     * Must run after setImageResource, since it reads the drawable just set.
     */
    private void saveDimensions() {
        // store the width/height of the drawable
        mWidth = getDrawable().getIntrinsicWidth();
        mHeight = getDrawable().getIntrinsicHeight();
    }

    @Override
    public void setBookingButtonVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setOnBookingButtonClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void updateBookingState(BookingState state) {
        setBookingState(state);
    }

    @Override
    public View getBookingButtonAnchorView() {
        return this;
    }

    @Override
    public ZeeActivityBase getZeeActivityBase() {
        return Utils.parseOrNull(getContext(), ZeeActivityBase.class);
    }
}
