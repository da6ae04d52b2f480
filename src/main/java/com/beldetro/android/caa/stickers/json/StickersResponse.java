package com.beldetro.android.caa.stickers.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickersResponse {

    /**
     * Stays null when the response has no "stickersets" key.
     */
    @SerializedName("stickersets")
    private List<StickerSet> mStickerSets;
    @SerializedName("marker")
    private String mMarker;
    /**
     * Stays false when "has_more" is missing, so a response without the key is treated as the last
     * page.
     */
    @SerializedName("has_more")
    private boolean mHasMore;

    /**
     * Get list of sticker sets
     *
     * @return list of sticker sets
     */
    public List<StickerSet> getStickerSets() {
        return mStickerSets;
    }

    /**
     * Get latest marker
     *
     * @return latest marker
     */
    public String getMarker() {
        return mMarker;
    }

    /**
     * indicates if there are more stickers sets on server
     *
     * @return true if more sticker sets are available
     */
    public boolean hasMore() {
        return mHasMore;
    }
}
