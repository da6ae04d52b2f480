/*
 * Records a click on user-generated content, together with a feed item id and the GaLocation of
 * the click. All three are set once in the constructor and handed back unchanged, with no copying
 * or null checks.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;

import tracking.easytracker.beldetro.GaLocation;

public class UgcClickEvent {

    private final UserGeneratedContent mUgc;
    private final String mFeedItemId;
    private final GaLocation mGaLocation;

    public UgcClickEvent(UserGeneratedContent ugc, String feedItemId, GaLocation gaLocation) {
        mUgc = ugc;
        mFeedItemId = feedItemId;
        mGaLocation = gaLocation;
    }

    public UserGeneratedContent getUgc() {
        return mUgc;
    }

    public String getFeedItemId() {
        return mFeedItemId;
    }

    public GaLocation getGaLocation() {
        return mGaLocation;
    }

}
