/*
 * Lazily creates one instance each of three task queues and records every created queue in a
 * shared set, so executeAll starts the processing service of just those queues. Each getter builds
 * its queue on the first call and returns that same object afterward. A queue that was never
 * requested is never started.
 */
package com.beldetro.android.caa.taskqueues;

import android.content.Context;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.taskqueues.bookings.BookingsDeleteTaskQueue;
import com.beldetro.android.caa.taskqueues.feed.HideFeedItemTaskQueue;
import com.beldetro.android.caa.taskqueues.recommendations.RecommendationsExcludeTaskQueue;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manager for creating and storing task queues; ensures singleton-like lifecycle.
 */
@Singleton
public class TaskQueueManager {

    /**
     * Holds only queues already created by a getter; each getter adds its queue once, behind its
     * null check.
     */
    private final Set<ZeeTaskQueue<?>> mTaskQueues = Sets.newHashSet();
    private final Context mContext;
    private BookingsDeleteTaskQueue mBookingsDeleteTaskQueue;
    private RecommendationsExcludeTaskQueue mRecommendationsExcludeTaskQueue;
    private HideFeedItemTaskQueue mHideFeedItemTaskQueue;

    @Inject
    public TaskQueueManager(@AppModule.ForApplication Context context) {
        mContext = context;
    }

    public BookingsDeleteTaskQueue getBookingsDeleteTaskQueue() {
        // Building a queue opens its backing file, so creating it on first use skips file work for
        // queues nobody asks for.
        if (mBookingsDeleteTaskQueue == null) {
            mBookingsDeleteTaskQueue = new BookingsDeleteTaskQueue();
            mTaskQueues.add(mBookingsDeleteTaskQueue);
        }
        return mBookingsDeleteTaskQueue;
    }

    public RecommendationsExcludeTaskQueue getRecommendationsExcludeTaskQueue() {
        if (mRecommendationsExcludeTaskQueue == null) {
            mRecommendationsExcludeTaskQueue = new RecommendationsExcludeTaskQueue();
            mTaskQueues.add(mRecommendationsExcludeTaskQueue);
        }
        return mRecommendationsExcludeTaskQueue;
    }

    public HideFeedItemTaskQueue getHideFeedItemTaskQueue() {
        if (mHideFeedItemTaskQueue == null) {
            mHideFeedItemTaskQueue = new HideFeedItemTaskQueue();
            mTaskQueues.add(mHideFeedItemTaskQueue);
        }
        return mHideFeedItemTaskQueue;
    }

    /**
     * Starts the service of each created task queue to execute its remaining tasks.
     */
    public void executeAll() {
        // Each service then looks up its queue through this manager's getter, so it drains the
        // same instance that callers add to.
        for (final ZeeTaskQueue<?> taskQueue : mTaskQueues) {
            taskQueue.startService(mContext);
        }
    }
}
