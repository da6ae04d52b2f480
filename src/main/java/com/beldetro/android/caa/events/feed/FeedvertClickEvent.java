/*
 * Records a clicked feed item id and the GaLocation of that click. Both are set once and returned
 * unchanged.
 */
package com.beldetro.android.caa.events.feed;

import tracking.easytracker.beldetro.GaLocation;

public class FeedvertClickEvent {
    private final String mFeedItemId;
    private final GaLocation mGaLocation;

    public FeedvertClickEvent(String feedItemId, GaLocation gaLocation) {
        mFeedItemId = feedItemId;
        mGaLocation = gaLocation;
    }

    public String getFeedItemId() {
        return mFeedItemId;
    }

    public GaLocation getGaLocation() {
        return mGaLocation;
    }
}
