/*
 * Android service that runs queued booking-delete tasks one at a time through the base class's
 * executeNext and onSuccess loop. onCreate fetches the queue and its collaborators from the
 * application, and once the queue has no tasks left it posts a bookings change event and
 * reschedules booked broadcasts.
 */
package com.beldetro.android.caa.taskqueues.bookings;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.taskqueues.ZeeTaskService;
import com.beldetro.android.caa.tasks.BookingsDeleteTask;

public class BookingsDeleteTaskService extends ZeeTaskService<BookingsDeleteTask, Booking> {

    private BookingsDeleteTaskQueue mBookingsDeleteTaskQueue;
    private BookingManager mBookingManager;
    private Bus mBus;

    @Override
    public void onCreate() {
        super.onCreate();

        mBookingManager = BeldetroApplication.get(BookingManager.class);
        // Uses the manager's queue instance, so tasks added there are the ones this service
        // drains.
        mBookingsDeleteTaskQueue = BeldetroApplication.get(TaskQueueManager.class).getBookingsDeleteTaskQueue();
        mBus = BeldetroApplication.get(Bus.class);
    }

    @Override
    protected ZeeTaskQueue<BookingsDeleteTask> getZeeTaskQueue() {
        return mBookingsDeleteTaskQueue;
    }

    @Override
    protected void onQueueComplete() {
        super.onQueueComplete();
        // Also runs when the service starts on an empty queue, so subscribers get an event even if
        // nothing was deleted.
        mBus.post(new BookingsChangeEvent());
        mBookingManager.scheduleBookedBroadcastsUpdate(false);
    }
}
