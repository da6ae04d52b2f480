/*
 * Service that drains the hide-feed-item queue one task at a time using the base class loop, and
 * simply stops when the queue is empty.
 */
package com.beldetro.android.caa.taskqueues.feed;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.taskqueues.ZeeTaskService;
import com.beldetro.android.caa.tasks.HideFeedItemTask;

public class HideFeedItemTaskService extends ZeeTaskService<HideFeedItemTask, FeedContent> {

    private HideFeedItemTaskQueue mHideFeedItemTaskQueue;

    @Override
    public void onCreate() {
        super.onCreate();

        // Takes the queue from the manager so it shares the instance that tasks are added to.
        mHideFeedItemTaskQueue = BeldetroApplication.get(TaskQueueManager.class).getHideFeedItemTaskQueue();
    }

    @Override
    protected ZeeTaskQueue<HideFeedItemTask> getZeeTaskQueue() {
        return mHideFeedItemTaskQueue;
    }
}
