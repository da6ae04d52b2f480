/*
 * Keeps the room list behind the room list adapter, merging newly fetched rooms at the front and
 * older pages at the back. Duplicate ids are resolved in favour of the incoming copy. When more
 * history exists it adds one trailing placeholder row, and the stored marker becomes the "from="
 * paging parameter for the next history fetch.
 */
package com.beldetro.android.caa.tvrooms.models;

import android.text.TextUtils;

import com.beldetro.android.caa.home.PlaceholderView;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomListDownloadManager;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the list of rooms from the service, used by the RoomListAdapter to manage the data.
 * The sequence for adding to the model is to call addLatest(..) then addHistory(..).
 */
public class TvRoomsRoomList implements TvRoomsRoomListDownloadManager.RoomListModelAdapter {

    /**
     * Paging position for the next history request; null or empty means no history has been
     * fetched yet.
     */
    private String mMarker;

    private boolean mHasMoreHistory;

    private List<TvRoomsRoom> mRooms = new ArrayList<TvRoomsRoom>();

    /**
     * Returned as the item for the placeholder row; clear() does not reset it.
     */
    private PlaceholderView.State mPlaceholderState = PlaceholderView.State.LOADING;

    @Override
    public void setPlaceholderState(PlaceholderView.State state) {
        mPlaceholderState = state;
    }

    @Override
    public void addLatest(TvRoomsRoomListResponse response) {
        // Old copies of incoming rooms are dropped first, so each id appears once and in the new
        // response's position.
        removeDuplicates(response.getRooms());
        List<TvRoomsRoom> newRooms = new ArrayList<TvRoomsRoom>(
                mRooms.size() + response.getRooms().size());
        newRooms.addAll(response.getRooms());
        newRooms.addAll(mRooms);
        mRooms = newRooms;

        // if marker exists, then we already have history and do not overwrite it.
        if (TextUtils.isEmpty(mMarker)) {
            mMarker = response.getMarker();
            mHasMoreHistory = response.hasMore();
        }
    }

    @Override
    public void addHistory(TvRoomsRoomListResponse response) {
        // History pages are appended after the existing rooms, and their marker always replaces
        // the stored one.
        removeDuplicates(response.getRooms());
        mRooms.addAll(response.getRooms());
        mHasMoreHistory = response.hasMore();
        mMarker = response.getMarker();
        mHasMoreHistory = response.hasMore();
    }

    private void removeDuplicates(List<TvRoomsRoom> newRooms) {
        for (TvRoomsRoom newRoom : newRooms) {
            // Loops over a copy so removing from mRooms during the loop is allowed; the break
            // removes at most one old entry per incoming room.
            for (TvRoomsRoom oldRoom : new ArrayList<TvRoomsRoom>(mRooms)) {
                if (newRoom.getRoomId().equals(oldRoom.getRoomId())) {
                    mRooms.remove(oldRoom);
                    break;
                }
            }
        }
    }

    @Override
    public int getModelCount() {
        int c = mRooms.size();
        // Example: 20 rooms with more history gives 21 rows, the last being the placeholder; an
        // empty list gives 0 with no placeholder row.
        if (c != 0) c += mHasMoreHistory ? 1 : 0;
        return c;
    }

    @Override
    public int getModelTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getModelItemType(int position) {
        // Any position past the last room is the placeholder; with no rooms every position reports
        // ROOM.
        return ((mRooms.size() > 0) && (position >= mRooms.size()))
                ? ItemType.PLACEHOLDER.ordinal() : ItemType.ROOM.ordinal();
    }

    @Override
    public Object getModelItem(int position) {
        Object o = null;
        if (position >= 0) {
            ItemType type = ItemType.values()[getModelItemType(position)];
            switch (type) {
                case ROOM:
                    o = mRooms.get(position);
                    break;
                case PLACEHOLDER:
                    o = mPlaceholderState;
                    break;
                default:
                    break;
            }
        }
        return o;
    }

    @Override
    public String getUrlMarker() {
        // A marker of 42 gives "from=42"; with no marker null is returned.
        return TextUtils.isEmpty(mMarker) ? null : "from=" + mMarker;
    }


    @Override
    public void clear() {
        mRooms.clear();
        mHasMoreHistory = false;
        mMarker = null;
    }

    @Override
    public int getModelActualCount() {
        return mRooms.size();
    }

    public enum ItemType {
        ROOM, PLACEHOLDER,
    }
}
