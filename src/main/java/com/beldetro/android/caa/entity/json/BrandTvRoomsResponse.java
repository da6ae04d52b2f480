/*
 * Gson model for a response whose "tv_rooms" key is a full list of TvRoomsRoom, unlike the
 * count-and-sample shape of BrandTvRooms.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

import java.util.ArrayList;

public class BrandTvRoomsResponse{

    @SerializedName("tv_rooms")
    private ArrayList<TvRoomsRoom> mTvRooms;

    public ArrayList<TvRoomsRoom> getTvRooms() {
        return mTvRooms;
    }
}
