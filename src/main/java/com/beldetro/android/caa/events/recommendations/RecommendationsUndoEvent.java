/*
 * Identifies a previously deleted recommendation by its section ID and brand ID, both fixed at
 * construction and read back through the two getters.
 */
package com.beldetro.android.caa.events.recommendations;

public class RecommendationsUndoEvent {

    private final String mDeletedSectionId;
    private final String mDeletedBrandId;

    public RecommendationsUndoEvent(final String deletedSectionId, final String deletedBrandId) {
        mDeletedSectionId = deletedSectionId;
        mDeletedBrandId = deletedBrandId;
    }

    public String getDeletedSectionId() {
        return mDeletedSectionId;
    }

    public String getDeletedBrandId() {
        return mDeletedBrandId;
    }
}
