/*
 * Carries a single room ID string, set in the constructor and returned by getRoomId.
 */
package com.beldetro.android.caa.events.tvrooms;

public class TvRoomIdChangedEvent {

    private String mRoomId;

    public TvRoomIdChangedEvent(final String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }
}
