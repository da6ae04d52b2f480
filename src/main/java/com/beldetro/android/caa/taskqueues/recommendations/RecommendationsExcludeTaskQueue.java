/*
 * Queue type for brand-exclusion tasks: the constructor binds it to the task class and to the
 * service that runs them, and getFileName supplies the name the base queue uses for its file.
 */
package com.beldetro.android.caa.taskqueues.recommendations;

import com.beldetro.android.caa.taskqueues.ZeeTaskQueue;
import com.beldetro.android.caa.tasks.RecommendationsExcludeTask;

public class RecommendationsExcludeTaskQueue extends ZeeTaskQueue<RecommendationsExcludeTask> {

    public RecommendationsExcludeTaskQueue() {
        super(RecommendationsExcludeTask.class, RecommendationsExcludeTaskService.class);
    }

    private static final String FILENAME = "recommendation_exclude_task_queue";

    @Override
    protected String getFileName() {
        return FILENAME;
    }
}
