package com.beldetro.android.caa.tvrooms.models;

/**
 * The model behind one show chip of the TV room editor: the show's title as the chip shows it and
 * the brand id that the room's node is created from.
 */
public class TvRoomsEditorSuggestionChipModel {

    private final String mTitle;
    private final String mBrandId;

    public TvRoomsEditorSuggestionChipModel(String title, String brandId) {
        mTitle = title;
        mBrandId = brandId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBrandId() {
        return mBrandId;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
