package com.beldetro.android.caa.taskqueues;

import com.beldetro.android.caa.tasks.ZeeTask;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 * Handler of undo actions for the tasks of a queue.
 */
public abstract class ZeeTaskUndoHandler<T extends ZeeTask<?>> {

    /**
     * Queue whose pending tasks an undo acts on; subclasses decide how an undo changes it.
     */
    protected final ZeeTaskQueue<T> mZeeTaskQueue;

    public ZeeTaskUndoHandler(final ZeeTaskQueue<T> zeeTaskQueue) {
        mZeeTaskQueue = zeeTaskQueue;
    }

    /**
     * Handles an undo action triggered from the given activity.
     * @param undoActivity the activity the undo action was triggered from
     */
    public abstract void handleUndo(ZeeActivityBase undoActivity);
}
