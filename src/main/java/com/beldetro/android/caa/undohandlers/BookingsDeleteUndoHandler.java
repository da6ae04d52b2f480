/*
 * Deletes the bookings selected in a bookings list and gives the user a window to undo it.
 * handleUndo reads the adapter's selection and, when any checked row is a brand booking, waits for
 * confirmation through BookingManager. It then animates the rows away and queues one delete task
 * per booking. An undo bar follows: undo pops the queued tasks and puts the saved list back into
 * the adapter, while hiding the bar starts the queue's service to run the tasks. The selection
 * scan must run before the branch in handleUndo, because it sets the brand flag that the branch
 * reads.
 */
package com.beldetro.android.caa.undohandlers;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.allavel.libs.undobar.UndoBar;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.taskqueues.ZeeTaskUndoHandler;
import com.beldetro.android.caa.taskqueues.bookings.BookingsDeleteTaskQueue;
import com.beldetro.android.caa.tasks.BookingsDeleteTask;
import com.beldetro.android.caa.ui.bookings.AnimateDismissAdapter;
import com.beldetro.android.caa.ui.bookings.MyBookingsAdapter;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public class BookingsDeleteUndoHandler extends ZeeTaskUndoHandler<BookingsDeleteTask> {

    private final BookingManager mBookingManager;
    private final MyBookingsAdapter mMyBookingsAdapter;
    private final AnimateDismissAdapter mAnimateDismissAdapter;

    /**
     * Reset and set by getBookingsToDelete on each call and read right after by handleUndo, so it
     * describes only the latest selection.
     */
    private boolean mContainsBrandBooking;

    public BookingsDeleteUndoHandler(BookingsDeleteTaskQueue bookingsDeleteTaskQueue, BookingManager bookingManager, ListView bookingsListView, MyBookingsAdapter myBookingsAdapter, AnimateDismissAdapter.AnimateDismissListener animateDismissListener) {
        super(bookingsDeleteTaskQueue);
        mBookingManager = bookingManager;
        mMyBookingsAdapter = myBookingsAdapter;
        // The dismiss adapter wraps the bookings adapter and the list view so that deleted rows
        // can be animated out, and it reports to the caller's listener.
        mAnimateDismissAdapter = new AnimateDismissAdapter(myBookingsAdapter, bookingsListView);
        mAnimateDismissAdapter.setListener(animateDismissListener);
    }

    public void handleUndo(final ZeeActivityBase activity) {
        final List<Integer> bookingsToDelete = getBookingsToDelete();
        // With a brand booking among the selection, nothing is dismissed or queued until the
        // dialog callback confirms; otherwise deletion starts at once.
        if (mContainsBrandBooking) {
            mBookingManager.showBookingsDeleteDialog(activity, new BookingManager.BookingsDeleteCallback() {
                @Override
                public void onDeletionConfirmed() {
                    deleteAndShowUndoBar(activity, bookingsToDelete);
                }
            });
        } else {
            deleteAndShowUndoBar(activity, bookingsToDelete);
        }
    }

    /**
     * Returns the adapter positions whose selection value is true, in the sparse array's key
     * order; for example, keys 1 and 4 with values true and false yield [1]. The brand check looks
     * at every key in the array, whatever its value.
     */
    private List<Integer> getBookingsToDelete() {
        List<Integer> bookingsToDelete = Lists.newArrayList();
        SparseBooleanArray selectedBookings = mMyBookingsAdapter.getSelectedIds();
        int len = selectedBookings.size();
        mContainsBrandBooking = false;
        for (int i = 0; i < len; i++) {
            int selectedKey = selectedBookings.keyAt(i);
            boolean selectedValue = selectedBookings.valueAt(i);
            if (selectedValue) {
                bookingsToDelete.add(selectedKey);
            }

            Booking selectedBooking = mMyBookingsAdapter.getItem(selectedKey);
            // The compound OR keeps the flag true once any checked booking is a brand booking.
            mContainsBrandBooking |= selectedBooking.getBookingType() == Booking.BookingType.BRAND;
        }

        return bookingsToDelete;
    }

    private void deleteAndShowUndoBar(final Activity activity, final List<Integer> bookingsToDelete) {
        final List<Booking> currentBookings = mMyBookingsAdapter.getBookings();
        // A separate list, so later changes to the adapter's list do not reach it; undo hands it
        // back through setBookings.
        final List<Booking> originalBookings = new ArrayList<Booking>(currentBookings); // Saving the original bookings list incase of undo

        mAnimateDismissAdapter.animateDismiss(bookingsToDelete);

        final int len = bookingsToDelete.size();

        for (int i = 0; i < len; i++) {
            final int bookingPos = bookingsToDelete.get(i);
            // Each position picks its booking from the list read at the start of this method, and
            // every task targets the user's own bookings location.
            final Booking booking = currentBookings.get(bookingPos);
            mZeeTaskQueue.add(new BookingsDeleteTask(booking, BookingManager.BookingLocation.ME));
        }

        // The count is passed on so that undo removes exactly as many tasks as were queued here.
        showUndoBar(activity, len, originalBookings);
    }

    private void showUndoBar(final Activity activity, final int bookingsToDeleteCount, final List<Booking> originalBookings) {
        String message = createMessage(activity, bookingsToDeleteCount);

        new UndoBar.Builder(activity)
                .setMessage(message)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onUndo(Parcelable token) {
                        // Calls remove once for each task this deletion queued, then restores the
                        // saved list in the adapter.
                        for (int i = 0; i < bookingsToDeleteCount; i++) {
                            mZeeTaskQueue.remove();
                        }
                        mMyBookingsAdapter.setBookings(originalBookings);
                    }

                    @Override
                    public void onHide() {
                        // Starting the service waits until the bar hides, which leaves undo the
                        // time the bar is shown to take the tasks back out.
                        mZeeTaskQueue.startService(activity);
                    }
                })
                .show();
    }

    /**
     * Picks the plural string, formatted with the count, for more than one booking, and the
     * singular string otherwise; for example, 3 gives the plural message with 3, while 1 or 0 give
     * the singular one.
     */
    private String createMessage(Activity activity, int bookingsToDeleteCount) {
        String message;
        if (bookingsToDeleteCount > 1) {
            message = activity.getString(R.string.toast_bookings_deleted, bookingsToDeleteCount);
        } else {
            message = activity.getString(R.string.toast_booking_deleted);
        }
        return message;
    }
}
