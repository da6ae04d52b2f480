/*
 * Records the feed content type of a posted comment and whether that comment was a reply. Both
 * values are fixed at construction.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.home.feed.json.FeedContentType;

public class CommentPostEvent {
    private final FeedContentType mEntityType;
    private final boolean mIsReply;

    public CommentPostEvent(FeedContentType feedType, boolean isReply) {
        mEntityType = feedType;
        mIsReply = isReply;
    }

    public FeedContentType getEntityType() {
        return mEntityType;
    }

    public boolean isReply() {
        return mIsReply;
    }
}
