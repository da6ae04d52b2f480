/*
 * List adapter for the TV rooms screen, backed by a model that TvRoomsRoomListDownloadManager
 * supplies. Each method reads counts, items and view types straight from that model. A placeholder
 * row shows a PlaceholderView and asks the manager for older data. A room row inflates or reuses a
 * layout holding a view holder. Swapping the manager re-links it to this adapter and refreshes or
 * invalidates the list.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.PlaceholderView;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomListDownloadManager;
import com.beldetro.android.caa.tvrooms.models.TvRoomsRoomList;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

/**
 * Adapter for the TV rooms list.
 */
public class TvRoomsAdapter extends BaseAdapter {

    private TvRoomsRoomListDownloadManager mManager;

    private  TvRoomsRoomListDownloadManager.RoomListModelAdapter mModel;

    private final Context mContext;


    /**
     * One placeholder view is shared by every placeholder row; setState changes it and returns it.
     */
    private PlaceholderView mPlaceholderView;

   
    public TvRoomsAdapter(Context context, TvRoomsRoomListDownloadManager roomListDownloadManager) {
        super();

        mContext = context;

        mPlaceholderView = new PlaceholderView(mContext);
        
        // Passing true skips the notify calls, since no list is showing this adapter yet.
        swapRoomListDownloadManager(roomListDownloadManager, true);    
    }

    private View getPlaceholderView(PlaceholderView.State state) {
        return mPlaceholderView.setState(state);
    }

    public void swapRoomListDownloadManager(TvRoomsRoomListDownloadManager manager, boolean initialSetting) {

        mManager = manager;
        mModel = mManager.getModel();
        // The manager keeps this adapter so it can notify it when its model changes.
        mManager.setAdapter(this);
        
        if (!initialSetting) {
            // With a null model the list is invalidated rather than refreshed. Count and item
            // calls read mModel without a null check.
            if (mModel != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public int getActualNumOfRooms() {
        return mModel.getModelActualCount();
    }

    @Override
    public int getCount() {
        return mModel.getModelCount();
    }

    @Override
    public Object getItem(int position) {
        return mModel.getModelItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when rows move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mModel.getModelTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mModel.getModelItemType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The model's int type is an ordinal of ItemType, so getViewTypeCount must cover every
        // value the model returns here.
        TvRoomsRoomList.ItemType itemType = TvRoomsRoomList.ItemType.values()[mModel.getModelItemType(position)];
        View retVal;

        if (itemType == TvRoomsRoomList.ItemType.PLACEHOLDER) {
            // Showing the placeholder asks the manager for older rooms
            mManager.fetchHistoricData();
            retVal = getPlaceholderView((PlaceholderView.State) mModel.getModelItem(position));
        } else {
            TvRoomsRoom room = (TvRoomsRoom) mModel.getModelItem(position);

            TvRoomsRoomsListItemViewHolder<TvRoomsRoom> itemViewHolder;
            // A recycled view is reused only if its tag is a room view holder, so a recycled
            // placeholder view is never rebound as a room.
            if (convertView != null && convertView.getTag() instanceof TvRoomsRoomsListItemViewHolder<?>) {
                itemViewHolder = (TvRoomsRoomsListItemViewHolder<TvRoomsRoom>) convertView.getTag();
                retVal = convertView;
            } else {
                LayoutInflater layoutInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout's root layout params are not applied.
                retVal = layoutInflater.inflate(R.layout.tvrooms_rooms_list_item, null);

                itemViewHolder = new TvRoomsRoomsListItemViewHolder<TvRoomsRoom>(retVal);
                retVal.setTag(itemViewHolder);
            }


            itemViewHolder.setRoom(room);
        }

        return retVal;
    }
}
