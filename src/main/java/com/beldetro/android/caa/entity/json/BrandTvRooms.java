/*
 * Gson model summarising an entity's TV rooms: a total count, a sample list, and two single rooms
 * under "top" and "sync".
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

import java.util.List;

public class BrandTvRooms {

    /**
     * Server-reported total, independent of the sample list's length.
     */
    @SerializedName("count")
    private int mCount;

    @SerializedName("sample")
    private List<TvRoomsRoom> mSampleRooms;

    /**
     * Each single room stays null when its key is missing from the JSON.
     */
    @SerializedName("top")
    private TvRoomsRoom mTopTvRoom;

    @SerializedName("sync")
    private TvRoomsRoom mSyncTvRoom;

    public int getCount() {
        return mCount;
    }

    public List<TvRoomsRoom> getSampleRooms() {
        return mSampleRooms;
    }

    public TvRoomsRoom getTopTvRoom() {
        return mTopTvRoom;
    }

    public TvRoomsRoom getSyncTvRoom() {
        return mSyncTvRoom;
    }
}
