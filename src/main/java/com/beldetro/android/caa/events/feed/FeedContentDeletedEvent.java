/*
 * Carries the id of deleted feed content; the id is fixed at construction.
 */
package com.beldetro.android.caa.events.feed;

public class FeedContentDeletedEvent {

    private final String mContentId;

    public FeedContentDeletedEvent(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }
}
