/*
 * Callbacks for the contextual action bar used while bookings are selected. Creating the mode
 * inflates the bookings menu. A tap on a menu item with nothing selected shows an error toast.
 * Ending the mode clears the adapter's selection.
 */
package com.beldetro.android.caa.ui.bookings;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.ToastManager;

/**
 * Contextual action mode for selected bookings in my bookings
 */
public class BookingsActionMode implements ActionMode.Callback {

    private final MyBookingsAdapter mMyBookingsAdapter;
    private final ToastManager mToastManager;

    public BookingsActionMode(MyBookingsAdapter myBookingsAdapter, ToastManager toastManager) {
        this.mMyBookingsAdapter = myBookingsAdapter;
        this.mToastManager = toastManager;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.my_bookings_cab_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so nothing is refreshed
        // here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        SparseBooleanArray selectedItems = mMyBookingsAdapter.getSelectedIds();

        // show an error if no bookings are selected
        if (selectedItems.size() == 0) {
            mToastManager.showBookingNoSelectionError();
            // False reports the item as unhandled after showing the error. With one or more
            // selections, true claims the tap, and no removal is done in this method.
            return false;

        } else {
            return true;
        }

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, so leaving the action bar always clears the row selection.
        mMyBookingsAdapter.removeSelection();
    }
}
