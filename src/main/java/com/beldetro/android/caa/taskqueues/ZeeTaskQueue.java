package com.beldetro.android.caa.taskqueues;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tasks.ZeeTask;
import com.beldetro.android.caa.utils.Logger;

import java.io.File;
import java.io.IOException;

import misc.GsonConverter;

/**
 * Base task queue backed by a file-based {@link TaskQueue}.
 */
public abstract class ZeeTaskQueue<T extends ZeeTask<?>> {

    public static final String TAG = ZeeTaskQueue.class.getSimpleName();

    /**
     * Entries are persisted to a file as Gson JSON, so pending tasks survive process restarts.
     */
    private final TaskQueue<T> mDelegate;
    private final Class<? extends ZeeTaskService<?, ?>> mServiceClass;

    public ZeeTaskQueue(final Class<T> taskClass,
            final Class<? extends ZeeTaskService<?, ?>> serviceClass) {
        mDelegate = createTaskQueue(taskClass);
        mServiceClass = serviceClass;
    }

    private TaskQueue<T> createTaskQueue(final Class<T> taskClass) {
        // Uses the application instance, not a passed context, so subclasses can have no-argument
        // constructors. The application must exist before any queue is built.
        final Context context = BeldetroApplication.getInstance();
        final FileObjectQueue.Converter<T> converter = new GsonConverter<>(new Gson(), taskClass);
        // getFileName runs inside the superclass constructor, so it must not depend on subclass
        // instance fields. Subclasses return static constants. Each subclass needs a distinct
        // name, or two queues would share one file.
        final File queueFile = new File(context.getFilesDir(), getFileName());

        final FileObjectQueue<T> delegate;
        try {
            delegate = new FileObjectQueue<>(queueFile, converter);
        } catch (IOException e) {
            // A queue file that cannot be opened makes construction fail with an unchecked
            // exception.
            throw new RuntimeException("Unable to create file queue.", e);
        }
        return new TaskQueue<>(delegate);
    }

    /**
     * The task at the front of the queue. If the queue is empty, returns null.
     */
    public T peek() {
        return mDelegate.peek();
    }

    /** Returns the number of entries in the queue. */
    public int size() {
        return mDelegate.size();
    }

    /** Adds a task to the end of the queue. */
    public void add(final T entry) {
        Logger.v(TAG, getClass().getSimpleName() + ": adding " + entry);
        mDelegate.add(entry);
    }

    /** Removes the task at the top of the queue. */
    public void remove() {
        // Peek before removing, so the log names the entry that is dropped.
        Logger.v(TAG, getClass().getSimpleName() + ": removing " + peek());
        mDelegate.remove();
    }

    public void setListener(final ObjectQueue.Listener<T> listener) {
        if (listener != null) {
            // The listener is handed mDelegate rather than the inner file queue, so it sees the
            // same queue that peek and size read.
            mDelegate.setListener(new ObjectQueue.Listener<T>() {
                @Override
                public void onAdd(final ObjectQueue<T> queue, final T entry) {
                    listener.onAdd(mDelegate, entry);
                }

                @Override
                public void onRemove(final ObjectQueue<T> queue) {
                    listener.onRemove(mDelegate);
                }
            });
        } else {
            mDelegate.setListener(null);
        }
    }

    /**
     * Start the service that executes the tasks in this queue.
     */
    public void startService(final Context context) {
        // If the service is already running, this only delivers another onStartCommand.
        context.startService(new Intent(context, mServiceClass));
    }

    /** Returns the file name to store this queue's contents in. */
    protected abstract String getFileName();
}
