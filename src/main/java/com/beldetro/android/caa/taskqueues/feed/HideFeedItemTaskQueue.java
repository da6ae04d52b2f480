/*
 * Queue of hide-feed-item tasks stored in a file in the app's files directory and executed by
 * HideFeedItemTaskService.
 */
package com.beldetro.android.caa.taskqueues.feed;

import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.tasks.HideFeedItemTask;

public class HideFeedItemTaskQueue extends ZeeTaskQueue<HideFeedItemTask> {

    private static final String FILENAME = "hide_feed_item_task_queue";

    public HideFeedItemTaskQueue() {
        super(HideFeedItemTask.class, HideFeedItemTaskService.class);
    }

    @Override
    protected String getFileName() {
        return FILENAME;
    }
}
