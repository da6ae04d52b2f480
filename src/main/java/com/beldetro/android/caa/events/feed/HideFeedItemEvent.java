/*
 * Bundles the inputs for hiding one feed item: the content, its hide-request metadata, a root view
 * and an int position. All four are fixed at construction and returned as given.
 */
package com.beldetro.android.caa.events.feed;

import android.view.View;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.HideFeedItemRequest;

public class HideFeedItemEvent {
    private final FeedContent mFeedContent;
    private final HideFeedItemRequest.MetaData mMetaData;
    /**
     * This is a live view reference, so the event stays tied to that view for as long as it is
     * held.
     */
    private final View mRootView;
    private final int mPosition;

    public HideFeedItemEvent(FeedContent feedContent, HideFeedItemRequest.MetaData metaData, View rootView, int position) {
        mFeedContent = feedContent;
        mMetaData = metaData;
        mRootView = rootView;
        mPosition = position;
    }

    public FeedContent getFeedContent() {
        return mFeedContent;
    }

    public HideFeedItemRequest.MetaData getMetaData() {
        return mMetaData;
    }

    public View getRootView() {
        return mRootView;
    }

    public int getPosition() {
        return mPosition;
    }

}
