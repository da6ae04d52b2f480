/*
 * Exposes one sticker set ID as a public final field, set once.
 */
package com.beldetro.android.caa.events.stickers;

public class StickersSetAddedEvent {
    public final String stickerSetID;

    public StickersSetAddedEvent(String stickerSetID) {
        this.stickerSetID = stickerSetID;
    }
}
