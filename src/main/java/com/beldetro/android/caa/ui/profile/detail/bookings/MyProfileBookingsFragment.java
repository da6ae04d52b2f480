/*
 * Shows the signed-in user's own bookings and lets them select and delete rows in a contextual
 * action mode. A tap or long press toggles a row in MyBookingsAdapter, opening the action mode on
 * the first selection and finishing it when the selection is empty. Deletion goes through
 * BookingsActionMode, then a BookingsDeleteUndoHandler backed by the delete task queue, whose
 * dismiss listener removes the rows and closes the mode. Between onResume and onPause the fragment
 * is on the bus and reloads the list on any BookingsChangeEvent.
 */
package com.beldetro.android.caa.ui.profile.detail.bookings;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.bookings.BookingsDeleteTaskQueue;
import com.beldetro.android.caa.ui.bookings.AnimateDismissAdapter;
import com.beldetro.android.caa.ui.bookings.BookingsActionMode;
import com.beldetro.android.caa.ui.bookings.BookingsAdapter;
import com.beldetro.android.caa.ui.bookings.MyBookingsAdapter;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.undohandlers.BookingsDeleteUndoHandler;

import java.util.List;

/**
 * MyProfileBookingsFragment is just like a normal ProfileBookingsFragment but it also allows
 * users to edit the bookings using the Contextual Action Bar.
 */
public class MyProfileBookingsFragment extends ProfileBookingsFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Non-null while a contextual action mode is open and cleared in onDestroyActionMode;
     * onItemClick uses it to choose between navigating and toggling selection.
     */
    private ActionMode mActionMode;

    /**
     * Created lazily by getListAdapter, and the same instance the base class stores in mAdapter.
     */
    private MyBookingsAdapter mMyBookingsAdapter;

    /**
     * Given to the undo handler; once rows have been animated out, it drops the bookings at those
     * positions and closes any open action mode.
     */
    private final AnimateDismissAdapter.AnimateDismissListener mAnimateDismissListener = new AnimateDismissAdapter.AnimateDismissListener() {
        @Override
        public void onDismissComplete(List<Integer> positions) {
            mMyBookingsAdapter.removeBookings(positions);
            safelyFinishActionMode();
        }
    };

    /**
     * The listener can only be set after super, because super assigns mListView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        mListView.setOnItemLongClickListener(this);
        return view;
    }

    /**
     * Bus registration is paired with onPause, so change events are handled only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Lazy creation means a recreated view reuses the same adapter rather than building a new one.
     */
    @Override
    BookingsAdapter getListAdapter() {
        if (mMyBookingsAdapter == null) {
            mMyBookingsAdapter = new MyBookingsAdapter(mActivity, mBookingManager);
        }
        return mMyBookingsAdapter;
    }

    @Override
    int getEmptyViewTitleResId() {
        return R.string.profile_empty_bookings_me;
    }

    /**
     * The edit menu appears only when the list has rows and the fragment is visible;
     * onBookingsLoaded invalidates the menu so this runs again after data arrives.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mAdapter != null && mAdapter.getCount() > 0 && isVisible() && isMenuVisibleInAllParents()) {
            inflater.inflate(R.menu.my_bookings_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The edit item opens the action mode with nothing selected, so its title stays the generic
     * one until a row is toggled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.edit_bookings:
                startActionMode();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Inside an action mode a tap toggles selection instead of opening the booking; the row id is
     * used as the adapter position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode == null) {
            super.onItemClick(parent, view, position, id);
        }
        else {
            onListItemCheck((int)id);
        }
    }

    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemCheck((int)id);
        return true;
    }

    /**
     * For example, a first long press gives a count of 1 with no mode, so a mode starts and the
     * title shows 1; unchecking the last row gives 0 and finishes the mode.
     */
    private void onListItemCheck(int position) {
        mMyBookingsAdapter.toggleSelection(position);
        boolean hasCheckedItems = mMyBookingsAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            startActionMode();
        }
        else if (!hasCheckedItems) {
            safelyFinishActionMode();
        }

        if (mActionMode != null) {
            String title = String.format(getString(R.string.bookings_action_bar_cab_selected), mMyBookingsAdapter.getSelectedCount());
            mActionMode.setTitle(title);
        }
    }

    /**
     * The generic title set here is replaced with the count when startActionMode is reached from
     * onListItemCheck.
     */
    private void startActionMode() {
        ActionMode.Callback cb = new BookingsActionMode(mMyBookingsAdapter, mToastManager) {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Deletion and its undo prompt start only when the base callback reports it
                // handled the item; this override returns true either way.
                if (super.onActionItemClicked(mode, item)) {
                    BookingsDeleteTaskQueue queue = BeldetroApplication.get(TaskQueueManager.class).getBookingsDeleteTaskQueue();
                    BookingsDeleteUndoHandler undoHandler = new BookingsDeleteUndoHandler(queue, mBookingManager, mListView, mMyBookingsAdapter, mAnimateDismissListener);
                    undoHandler.handleUndo(mActivity);
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                super.onDestroyActionMode(mode);
                // Clearing the reference lets the next selection start a fresh mode and returns
                // taps to normal navigation.
                mActionMode = null;
            }
        };

        mActionMode = mActivity.startActionMode(cb);
        mActionMode.setTitle(R.string.bookings_action_bar_cab_title);
    }

    /**
     * Does nothing when no mode is open, so the dismiss listener and an emptied selection can call
     * it freely.
     */
    public void safelyFinishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    ProgrammeActivity.ShowPageOrigin getShowPageOrigin() {
        return ProgrammeActivity.ShowPageOrigin.ME_BOOKINGS;
    }

    @Override
    String getBookingsUrl() {
        return BookingUrls.getMeUrl();
    }

    @Override
    protected void onBookingsLoaded(List<Booking> bookings) {
        super.onBookingsLoaded(bookings);

        // The bookings are fully loaded now so it makes sense to show the edit button.
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Any bookings change reloads the whole list from the "me" URL, showing the loading overlay
     * again.
     */
    @Subscribe
    public void onBookingsChangeEvent(BookingsChangeEvent e) {
        loadBookings();
    }
}
