/*
 * Backs an Android list of invitable friends: each row shows a friend's avatar, name, optional
 * e-mail line and a state icon, and when a total list is given and nothing is filtered out, an
 * extra "select all" row comes first. Row positions are shifted by one whenever that header is
 * present, so getCount, getItemViewType and getItem must all agree on the same condition. The
 * select-all row is one view inflated in the constructor and refreshed on each display. Friend
 * rows are recycled through a view holder kept in the row's tag.
 */
package com.beldetro.android.caa.ui.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.share.FriendSelector;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.Logger;

import images.ContactImageView;

import java.util.List;

public class InviteFriendsGroupAdapter extends BaseAdapter {
    /**
     * The ordinals serve as Android view type ids, and getViewTypeCount reports one type per
     * constant.
     */
    public enum ItemType {
        SELECT_ALL, ITEM
    };

    /**
     * Rows are built from mFilteredFriends; mTotalFriends is only used for its size, to tell
     * whether a filter is hiding anyone.
     */
    private List<FriendSelector> mFilteredFriends;
    private List<FriendSelector> mTotalFriends;

    private Context mContext;
    private boolean mIsSelectAllEnable;
    /**
     * A single shared select-all view, never recycled through convertView, whose checkbox icon is
     * reset each time getView shows it.
     */
    private SelectAllViewHolder mSelectAllViewHolder;

    public InviteFriendsGroupAdapter(Context context, List<FriendSelector> filteredFriends, List<FriendSelector> totalFriends) {
        mContext = context;

        mFilteredFriends = filteredFriends;
        // Passing null for totalFriends turns the select-all row off for good. isModelNotFiltered
        // is only reached after this flag is checked, so mTotalFriends is never read while it is
        // unset.
        mIsSelectAllEnable = totalFriends != null;
        if (mIsSelectAllEnable) {
            mTotalFriends = totalFriends;
        }

        mSelectAllViewHolder = new SelectAllViewHolder(View.inflate(context, R.layout.tvrooms_invitefriends_list_select_all, null));
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with select-all on, 3 of 3 friends shown and position 0, the count is 4, so
        // position 0 is SELECT_ALL and every other position is ITEM. With an empty list the count
        // is 0 and no header is produced.
        return mIsSelectAllEnable && isModelNotFiltered() && (position == 0) && getCount() > 0 ? ItemType.SELECT_ALL.ordinal() : ItemType.ITEM.ordinal();
    }

    @Override
    public int getCount() {
        // The header adds one row only when select-all is on, the list is unfiltered and
        // non-empty; otherwise the count is just the visible friends.
        return (mIsSelectAllEnable && isModelNotFiltered() && mFilteredFriends.size() > 0) ? mFilteredFriends.size() + 1 : mFilteredFriends.size();
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == ItemType.SELECT_ALL.ordinal()) {
            return null;
        } else {
            // Undo the header shift: with the header present, position 2 maps to friend index 1.
            int friendIndex = mIsSelectAllEnable && isModelNotFiltered() ? position - 1 : position;
            return mFilteredFriends.get(friendIndex);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The select-all icon reflects whether every currently shown friend is selected, so it is
        // recomputed from mFilteredFriends on each call.
        if (getItemViewType(position) == ItemType.SELECT_ALL.ordinal()) {
            mSelectAllViewHolder.setView(mFilteredFriends);
            view = mSelectAllViewHolder.getView();
        } else {
            final FriendSelector friendModel = (FriendSelector) getItem(position);

            FriendViewHolder friendViewHolder;
            // The shared select-all view never gets a tag, so if it comes back as convertView it
            // is not reused as a friend row; a fresh friend row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.invitefriends_list_item, null);
                friendViewHolder = new FriendViewHolder(view);
                view.setTag(friendViewHolder);
            } else {
                view = convertView;
                friendViewHolder = (FriendViewHolder) view.getTag();
            }
            friendViewHolder.setFriendItemModel(friendModel);
        }

        return view;
    }

    private boolean isModelNotFiltered() {
        // Only sizes are compared, so a filtered list with the same number of entries as the total
        // counts as unfiltered.
        return mFilteredFriends.size() == mTotalFriends.size();
    }

    private static class SelectAllViewHolder {
        private View mSelectAllView;
        private ImageView mIcon;

        public SelectAllViewHolder(View selectAllView) {
            mSelectAllView = selectAllView;
            mIcon = (ImageView) mSelectAllView
                    .findViewById(R.id.tvrooms_invitefriends_list_select_all_icon);
        }

        public View getView() {
            return mSelectAllView;
        }

        /**
         * Shows the active checkbox when FriendSelector reports all given friends selected, the
         * normal one otherwise.
         */
        public void setView(List<FriendSelector> friendsModelList) {
            if (FriendSelector.areAllFriendsSelected(friendsModelList)) {
                mIcon.setImageResource(R.drawable.ic_checkbox_active);
            } else {
                mIcon.setImageResource(R.drawable.ic_checkbox_normal);
            }
        }
    }

    private static class FriendViewHolder {
        private static final String TAG = FriendViewHolder.class.getSimpleName();
        private ContactImageView mImage;
        private TextViewMultilineEllipse mName;
        private TextViewMultilineEllipse mEmail;
        private ImageView mIcon;

        FriendViewHolder(View view) {
            mImage = (ContactImageView) view.findViewById(R.id.invitefriends_list_item_avatar);
            mName = (TextViewMultilineEllipse) view.findViewById(R.id.invitefriends_list_item_name);
            mEmail = (TextViewMultilineEllipse) view.findViewById(R.id.invitefriends_list_item_email);
            mIcon = (ImageView) view.findViewById(R.id.invitefriends_list_item_icon);
        }

        public void setFriendItemModel(FriendSelector friendItemModel) {
            // The default avatar is set before any URL so a missing or still-loading image does
            // not show a previous row's picture.
            mImage.setDefaultImageResId(R.drawable.avatar_default);
            User friend = friendItemModel.getFriend();
            boolean isFacebookFriend = friendItemModel.isFriendFromFb();
            boolean isLocalContact = friendItemModel.isFriendFromContacts();

            // Facebook friends and plain friends hide the e-mail line, local contacts show it
            if (isFacebookFriend) {
                mImage.setImageUrl(friend.getSocialNetworks().getFacebook().getProfilePic());
                mEmail.setVisibility(View.INVISIBLE);
                Logger.d(TAG, "Facebook friend: " + friend.getName() + ", "
                        + friend.getSocialNetworks().getFacebook().getProfilePic());
            } else if (isLocalContact) {
                String imageUrl = friend.getProfileImageUrl(false);
                Logger.d(TAG, "Local contact " + friend.getName() + ", " + friend.getProfileImageUrl(false));
                if (friend.getName().contains("FFS")) {
                    Logger.d("FFS", "Kestrel");
                }
                mImage.setImageUrl(imageUrl);
                mEmail.setText(friend.getEmailAddress());
                mEmail.setVisibility(View.VISIBLE);
            } else {
                String imageUrl = friend.getImageUrl();
                mImage.setImageUrl(imageUrl);
                mEmail.setVisibility(View.INVISIBLE);
            }

            mName.setText(friend.getName());

            // Selection wins over source: a selected friend always shows the tick, and only
            // unselected rows show the icon for their source.
            if (friendItemModel.isSelected()) {
                mIcon.setImageResource(R.drawable.ic_tick_large);
            } else if (isLocalContact) {
                mIcon.setImageResource(R.drawable.ic_invite_email);
            } else if (isFacebookFriend) {
                mIcon.setImageResource(R.drawable.ic_grey_fb);
            } else {
                mIcon.setImageResource(R.drawable.ic_invite_bmy_default);
            }
        }
    }
}
