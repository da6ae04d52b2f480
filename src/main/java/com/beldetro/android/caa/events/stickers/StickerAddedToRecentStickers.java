/*
 * Exposes one sticker ID as a public final field, set by the constructor.
 */
package com.beldetro.android.caa.events.stickers;

public class StickerAddedToRecentStickers {
    public final String stickerID;

    public StickerAddedToRecentStickers(String stickerID) {
        this.stickerID = stickerID;
    }
}
