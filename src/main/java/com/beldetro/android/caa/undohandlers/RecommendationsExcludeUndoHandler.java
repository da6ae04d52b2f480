/*
 * Dismisses a recommended brand and lets the user undo it. handleUndo queues an exclude task for
 * the event's brand id and shows an undo bar. Undo removes a task from the queue and posts an undo
 * event on the bus with the section id and brand id. When the bar hides, the queue's service is
 * started to run the pending task.
 */
package com.beldetro.android.caa.undohandlers;

import android.os.Parcelable;

import com.allavel.libs.undobar.UndoBar;
import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.recommendations.RecommendationsExcludeEvent;
import com.beldetro.android.caa.events.recommendations.RecommendationsUndoEvent;
import com.beldetro.android.caa.taskqueues.ZeeTaskUndoHandler;
import com.beldetro.android.caa.taskqueues.recommendations.RecommendationsExcludeTaskQueue;
import com.beldetro.android.caa.tasks.RecommendationsExcludeTask;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class RecommendationsExcludeUndoHandler extends ZeeTaskUndoHandler<RecommendationsExcludeTask> {

    private final Bus mBus;
    private final RecommendationsExcludeEvent mRecommendationsExcludeEvent;

    public RecommendationsExcludeUndoHandler(RecommendationsExcludeTaskQueue recommendationsTaskQueue, Bus bus, RecommendationsExcludeEvent event) {
        super(recommendationsTaskQueue);
        mBus = bus;
        mRecommendationsExcludeEvent = event;
    }

    public void handleUndo(final ZeeActivityBase activity) {
        // The brand id is read once and captured by the listener, so the task and the undo event
        // always name the same brand.
        final String brandId = mRecommendationsExcludeEvent.getBrandId();
        mZeeTaskQueue.add(new RecommendationsExcludeTask(brandId));

        new UndoBar.Builder(activity)
                .setMessage(R.string.dismissed)
                .setListener(new UndoBar.Listener() {
                    @Override
                    public void onUndo(Parcelable token) {
                        mZeeTaskQueue.remove();
                        // The section id comes from the original exclude event and is paired with
                        // the brand id captured above.
                        mBus.post(new RecommendationsUndoEvent(mRecommendationsExcludeEvent.getSectionId(), brandId));
                    }

                    @Override
                    public void onHide() {
                        mZeeTaskQueue.startService(activity);
                    }
                })
                .show();
    }
}
