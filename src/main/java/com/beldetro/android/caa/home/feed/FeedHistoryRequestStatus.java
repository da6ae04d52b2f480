/*
 * Lists the states of a request for older feed items. Each state other than COMPLETED carries the
 * PlaceholderView state to display, while COMPLETED gets null through the no-argument constructor.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.PlaceholderView;

public enum FeedHistoryRequestStatus {
    COMPLETED, LOADING(PlaceholderView.State.LOADING), NO_NETWORK(PlaceholderView.State.NO_NETWORK), ERROR(PlaceholderView.State.ERROR);
    
    private final PlaceholderView.State mPlaceholderState;
    
    
    private FeedHistoryRequestStatus() {
        this(null);
    }
    
    FeedHistoryRequestStatus(final PlaceholderView.State placeholderState) {
        mPlaceholderState = placeholderState;
    }
    
    
    public PlaceholderView.State getPlaceholderState() {
        return mPlaceholderState;
    }
}
