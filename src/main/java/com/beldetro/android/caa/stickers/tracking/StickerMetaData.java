/*
 * Pairs a sticker id with its set id under hyphenated JSON keys for Gson; both are fixed at
 * construction.
 */
package com.beldetro.android.caa.stickers.tracking;

import com.google.gson.annotations.SerializedName;

public class StickerMetaData {

    @SerializedName("sticker-id")
    private String stickerId;

    @SerializedName("sticker-set-id")
    private String stickerSetId;

    public StickerMetaData(String stickerId, String stickerSetId) {
        this.stickerId = stickerId;
        this.stickerSetId = stickerSetId;
    }
}
