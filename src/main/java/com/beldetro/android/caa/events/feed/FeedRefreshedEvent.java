/*
 * Marks a refresh of one feed context and stamps it with the wall-clock time in milliseconds.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.ui.feed.FeedContext;

public class FeedRefreshedEvent {

    private final FeedContext mFeedContext;
    private final long mTimestamp;

    public FeedRefreshedEvent(FeedContext feedContext) {
        mFeedContext = feedContext;
        // The time is taken when the event is built, not when a receiver handles it.
        mTimestamp = System.currentTimeMillis();
    }

    public FeedContext getFeedContext() {
        return mFeedContext;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
