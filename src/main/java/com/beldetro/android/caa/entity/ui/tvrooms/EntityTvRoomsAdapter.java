/*
 * Backs a list of TV rooms. setTvRooms replaces the whole list and notifies the view. Each row is
 * inflated once and keeps a view holder in its tag, and a reused row is rebound to the room at its
 * new position.
 */
package com.beldetro.android.caa.entity.ui.tvrooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomsListItemViewHolder;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class EntityTvRoomsAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list. setTvRooms copies the given elements in, so later edits to
     * the caller's list show only after the next call.
     */
    private List<TvRoomsRoom> mTvRooms = Lists.newArrayList();

    private final LayoutInflater mLayoutInflater;

    public EntityTvRoomsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * tvRooms must not be null: addAll would throw after clear had already emptied the list.
     */
    public void setTvRooms(List<TvRoomsRoom> tvRooms) {
        mTvRooms.clear();
        mTvRooms.addAll(tvRooms);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTvRooms.size();
    }

    @Override
    public TvRoomsRoom getItem(int position) {
        return mTvRooms.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different room once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TvRoomsRoom tvRoom = getItem(position);
        final TvRoomsRoomsListItemViewHolder<TvRoomsRoom> roomViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.tvrooms_rooms_list_item, null);
            roomViewHolder = new TvRoomsRoomsListItemViewHolder<TvRoomsRoom>(convertView);
            convertView.setTag(roomViewHolder);
        } else {
            // Only the branch above sets the tag, so a recycled row always carries this holder
            // type and the unchecked cast holds.
            roomViewHolder = (TvRoomsRoomsListItemViewHolder<TvRoomsRoom>) convertView.getTag();
        }

        roomViewHolder.setRoom(tvRoom);
        return convertView;
    }

}
