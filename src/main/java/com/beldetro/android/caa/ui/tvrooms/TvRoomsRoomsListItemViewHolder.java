/*
 * Holds the views of one rooms-list row, found once in the constructor, and fills them from a room
 * in setRoom, so a row can be rebound to another room without new lookups. Every value is set
 * through a ViewUtils helper rather than on the view directly.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import images.ZeeNetworkImageView;

/**
 * T lets callers bind a TvRoomsRoom subtype, though only TvRoomsRoom members are read.
 */
public class TvRoomsRoomsListItemViewHolder<T extends TvRoomsRoom> {
    private ZeeNetworkImageView mImageView;
    private TextView mTitle;
    private TextView mCommentsCount;
    private View mOfficial;
    private View mHot;
    private View mPrivate;
    private Context mContext;

    public TvRoomsRoomsListItemViewHolder(View view) {
        mImageView = (ZeeNetworkImageView) view.findViewById(R.id.tvrooms_rooms_list_item_image);
        mTitle = (TextView) view.findViewById(R.id.tvrooms_rooms_list_item_title);
        mOfficial = view.findViewById(R.id.tvrooms_rooms_list_item_official);
        mHot = view.findViewById(R.id.tvrooms_rooms_list_item_hot);
        mPrivate = view.findViewById(R.id.tvrooms_rooms_list_item_private);
        mCommentsCount = (TextView) view.findViewById(R.id.tvrooms_rooms_list_item_comments_count);

        // Kept so setRoom can format the comments count text on each bind.
        mContext = view.getContext();
    }

    public void setRoom(T room) {
        ViewUtils.setTextIfPresent(mTitle, room.getName());
        // The official, hot and invite-only badges each follow one room flag, either shown or
        // GONE, so a rebound row never keeps a badge from its previous room.
        ViewUtils.setVisibilityIfPresent(mOfficial, room.isOfficial() ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilityIfPresent(mHot, room.isHot() ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilityIfPresent(mPrivate, room.getPrivacy() == TvRoomsRoom.TvRoomPrivacyType.INVITE_ONLY ? View.VISIBLE : View.GONE);
        ViewUtils.setTextIfPresent(mCommentsCount, room.getCommentsCountText(mContext, true));
        ViewUtils.setImageUrlIfPresent(mImageView, room.getImageTemplate());
    }
}
