/*
 * Carries the single feed context this new-posts signal applies to, set once at construction.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.ui.feed.FeedContext;

public class NewPostsEvent {
    private final FeedContext mFeedContext;

    public NewPostsEvent(FeedContext feedContext) {
        mFeedContext = feedContext;
    }

    public FeedContext getFeedContext() {
        return mFeedContext;
    }
}
