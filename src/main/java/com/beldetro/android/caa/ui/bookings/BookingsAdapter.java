/*
 * Base list adapter for bookings, holding its own list and binding each row to a BookingView.
 * Subclasses choose through isNotMyReminders whether rows let BookingManager drive the booking
 * button, and can override selection and view creation. Item ids are simply positions.
 */
package com.beldetro.android.caa.ui.bookings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class BookingsAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter. getBookings returns this same list, so outside changes need
	 * notifyDataSetChanged.
	 */
	protected List<Booking> mItems = Lists.newArrayList();
	protected Context mContext;
    protected BookingManager mBookingManager;

	public BookingsAdapter(Context context, BookingManager bookingManager) {

		this.mContext = context;
        this.mBookingManager = bookingManager;
	}

	public void setBookings(List<Booking> items) {
        // Copying first keeps this working when items is this adapter's own list, such as a list
        // taken from getBookings. Clearing first would empty the source before it is read back.
        List<Booking> copy = new ArrayList<Booking>(items);
        mItems.clear();
        mItems.addAll(copy);
		notifyDataSetChanged();
	}

    public List<Booking> getBookings() {
        return mItems;
    }
    /**
     * Remove the given list of positions from this adapter.
     */
    public void removeBookings(List<Integer> positions) {

        // remove items in reverse order so that no positions shift due to removal
        for (int i = positions.size()-1; i >= 0; i--) {
            // Unboxing to int makes the next call remove by index, not by searching for an equal
            // Integer.
            int position = positions.get(i);
            mItems.remove(position);
        }

        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Booking getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Booking booking = getItem(position);
		// The cast assumes every recycled row is a BookingView, which holds while createView
		// returns one.
		return getBookingView(booking, (BookingView) convertView,position);
	}

	private View getBookingView(Booking booking, BookingView reuseView, int position) {
		BookingView v = reuseView;
		if (v == null) {
			v = createView(mContext);
		}
        // Set before setBooking because setBooking reads it to choose how the button is drawn.
        v.isNotMyReminders = isNotMyReminders();
		v.setBooking(booking, mBookingManager, isSelected(position));
		// Each row is tagged with its booking, so code holding only the view can find the booking.
		v.setTag(booking);
		return v;
	}

    protected boolean isSelected( int position ){
        return false;
    }

	protected BookingView createView(Context context) {
		return new BookingView(context);
	}

    protected abstract boolean isNotMyReminders();
}
