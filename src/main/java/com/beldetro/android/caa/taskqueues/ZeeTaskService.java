package com.beldetro.android.caa.taskqueues;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldetro.android.caa.tasks.ZeeTask;
import com.beldetro.android.caa.utils.Logger;

/**
 * Base implementation of an android service used for processing the task queue specified by
 * {@link #getZeeTaskQueue()}.
 */
public abstract class ZeeTaskService<T extends ZeeTask<S>, S> extends Service implements
        ZeeTask.Callback<S> {

    /**
     * Only one task runs at a time. This stays true from execute until onSuccess or onFailure is
     * called.
     */
    protected boolean mIsRunning;

    /**
     * Starts processing the tasks in the configured queue from the beginning.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.v(ZeeTaskQueue.TAG, "Starting " + getClass().getSimpleName() + "...");
        executeNext();
        // A task is removed only on success. A restarted service therefore resumes at the task
        // that had not finished.
        return START_STICKY;
    }

    /**
     * Executes the task at the head of the queue unless a task is already running.
     */
    @SuppressWarnings("unchecked")
    protected void executeNext() {
        if (!mIsRunning) {
            final ZeeTaskQueue<T> zeeTaskQueue = getZeeTaskQueue();
            final T task = zeeTaskQueue.peek();
            if (task != null) {
                mIsRunning = true;
                task.execute(this);
            } else {
                // Also reached when the service starts with an empty queue, so completion handling
                // runs then too.
                onQueueComplete();
            }
        }
    }

    /**
     * Called when the queue is empty and no further tasks need to be executed.  By default,
     * this method simply stops the service.  Override to provide your own teardown behavior.
     */
    protected void onQueueComplete() {
        Logger.v(ZeeTaskQueue.TAG, "Stopping " + getClass().getSimpleName() + "...");
        stopSelf();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(final S task) {
        Logger.v(ZeeTaskQueue.TAG, getClass().getSimpleName() + ": successfully executed " + task);
        mIsRunning = false;
        // Remove before executeNext so the next peek returns the following task.
        getZeeTaskQueue().remove();
        executeNext();
    }

    @Override
    public void onFailure(final S task) {
        // The failed task stays at the head and blocks the queue. It is retried only on the next
        // onStartCommand.
        mIsRunning = false;
        Logger.v(ZeeTaskQueue.TAG, getClass().getSimpleName() + ": execution failed for " + task);
    }

    protected abstract ZeeTaskQueue<T> getZeeTaskQueue();
}
