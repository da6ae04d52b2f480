/*
 * Queue of booking-delete tasks persisted to a file in the app's files directory and processed by
 * BookingsDeleteTaskService.
 */
package com.beldetro.android.caa.taskqueues.bookings;

import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.tasks.BookingsDeleteTask;

public class BookingsDeleteTaskQueue extends ZeeTaskQueue<BookingsDeleteTask> {

    private static final String FILENAME = "bookings_delete_task_queue";

    public BookingsDeleteTaskQueue() {
        super(BookingsDeleteTask.class, BookingsDeleteTaskService.class);
    }

    @Override
    protected String getFileName() {
        return FILENAME;
    }
}
