/*
 * Hides a feed item and lets the user undo it. handleUndo queues a hide task built from the
 * event's content and metadata, then shows an undo bar. Undo removes a task from the queue and
 * posts an undo event on the bus with the item's content and its original position. When the bar
 * hides, the queue's service is started so the pending task runs.
 */
package com.beldetro.android.caa.undohandlers;

import android.os.Parcelable;

import com.allavel.libs.undobar.UndoBar;
import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.feed.HideFeedItemEvent;
import com.beldetro.android.caa.events.feed.HideFeedItemUndoEvent;
import com.beldetro.android.caa.taskqueues.ZeeTaskUndoHandler;
import com.beldetro.android.caa.taskqueues.feed.HideFeedItemTaskQueue;
import com.beldetro.android.caa.tasks.HideFeedItemTask;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class HideFeedItemUndoHandler extends ZeeTaskUndoHandler<HideFeedItemTask> {

    /**
     * Kept for the undo path, which needs the content and position the item had when it was
     * hidden.
     */
    private final HideFeedItemEvent mHideFeedItemEvent;
    private final Bus mBus;

    public HideFeedItemUndoHandler(HideFeedItemTaskQueue hideFeedItemTaskQueue, HideFeedItemEvent hideFeedItemEvent, Bus bus) {
        super(hideFeedItemTaskQueue);
        mHideFeedItemEvent = hideFeedItemEvent;
        mBus = bus;
    }

    public void handleUndo(final ZeeActivityBase activity) {
        mZeeTaskQueue.add(new HideFeedItemTask(mHideFeedItemEvent.getFeedContent(), mHideFeedItemEvent.getMetaData()));

        new UndoBar.Builder(activity)
                .setMessage(R.string.hidden_from_feed)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onUndo(Parcelable token) {
                        mZeeTaskQueue.remove();
                        mBus.post(new HideFeedItemUndoEvent(mHideFeedItemEvent.getFeedContent(), mHideFeedItemEvent.getPosition()));
                    }

                    @Override
                    public void onHide() {
                        // The service is started only after the bar hides, so during the time the
                        // bar is shown, undo can still take the task out of the queue.
                        mZeeTaskQueue.startService(activity);
                    }
                })
                .show();
    }
}
