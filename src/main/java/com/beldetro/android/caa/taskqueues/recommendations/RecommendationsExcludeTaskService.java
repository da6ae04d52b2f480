/*
 * Runs queued brand-exclusion tasks as a service. onCreate fetches the queue held by the task
 * queue manager and the shared event bus, and getZeeTaskQueue hands that queue to the base
 * service. After each successful exclusion, a recommendations change event goes out on the bus.
 */
package com.beldetro.android.caa.taskqueues.recommendations;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.recommendations.RecommendationsChangeEvent;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.taskqueues.ZeeTaskService;
import com.beldetro.android.caa.tasks.RecommendationsExcludeTask;

public class RecommendationsExcludeTaskService extends
        ZeeTaskService<RecommendationsExcludeTask, String> {

    private RecommendationsExcludeTaskQueue mRecommendationsExcludeTaskQueue;
    private Bus mBus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the queue instance the manager exposes rather than creating one, so this service
        // works on the tasks queued there.
        mRecommendationsExcludeTaskQueue = BeldetroApplication.get(TaskQueueManager.class)
                .getRecommendationsExcludeTaskQueue();
        mBus = BeldetroApplication.get(Bus.class);
    }

    @Override
    protected ZeeTaskQueue<RecommendationsExcludeTask> getZeeTaskQueue() {
        return mRecommendationsExcludeTaskQueue;
    }

    @Override
    public void onSuccess(String brandId) {
        super.onSuccess(brandId);
        // Posted after super.onSuccess, so listeners hear of the change only once the base service
        // has handled the success for this brand ID.
        mBus.post(new RecommendationsChangeEvent());
    }
}
