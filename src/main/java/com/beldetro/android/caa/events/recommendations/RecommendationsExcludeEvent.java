/*
 * Names a recommendation to exclude by section ID and brand ID, together with an Android View
 * reference, all final and returned unchanged by the getters.
 */
package com.beldetro.android.caa.events.recommendations;

import android.view.View;

public class RecommendationsExcludeEvent {

    private final String mSectionId;
    private final String mBrandId;
    private final View mView;

    public RecommendationsExcludeEvent(final String sectionId, final String brandId, final View view) {
        mSectionId = sectionId;
        mBrandId = brandId;
        mView = view;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public View getView() {
        return mView;
    }
}
