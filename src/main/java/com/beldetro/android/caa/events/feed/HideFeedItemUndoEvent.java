/*
 * Pairs previously deleted feed content with an int position. Both are set once and returned
 * unchanged by the getters.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.home.feed.json.FeedContent;

public class HideFeedItemUndoEvent {
    private final FeedContent mDeletedFeedContent;
    private final int mPosition;

    public HideFeedItemUndoEvent(FeedContent deletedFeedContent, int position) {
        mDeletedFeedContent = deletedFeedContent;
        mPosition = position;
    }

    public FeedContent getDeletedFeedContent() {
        return mDeletedFeedContent;
    }

    public int getPosition() {
        return mPosition;
    }
}
