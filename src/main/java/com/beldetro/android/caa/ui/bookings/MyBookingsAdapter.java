package com.beldetro.android.caa.ui.bookings;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.beldetro.android.caa.bookings.BookingManager;

import java.util.List;

/**
 * The user's own bookings: each row shows the fixed booked icon, and rows can be selected for
 * deletion through the contextual action bar.
 */
public class MyBookingsAdapter extends BookingsAdapter {

    /**
     * Selected positions; only positions mapped to true are kept.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public MyBookingsAdapter(Context context, BookingManager bookingManager) {
        super(context, bookingManager);
    }

    @Override
    protected boolean isNotMyReminders() {
        return false;
    }

    @Override
    protected boolean isSelected(int position) {
        return mSelectedItemsIds.get(position);
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, true);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * The selection is made of positions, which no longer hold once rows are removed.
     */
    @Override
    public void removeBookings(List<Integer> positions) {
        mSelectedItemsIds = new SparseBooleanArray();
        super.removeBookings(positions);
    }
}
