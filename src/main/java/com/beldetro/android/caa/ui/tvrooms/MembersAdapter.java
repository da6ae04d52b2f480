/*
 * Backs the TV room member list, keeping its own copies of the users, the admin user ids and the
 * viewer's room permissions. setData and setAdminsIdAndPermissions each replace their part and
 * then call the overridden notifyDataSetChanged, which moves admins to the top before the list
 * redraws, so the two setters may arrive in either order. getView reuses rows through a holder
 * stored in the view tag, and the holder binds the photo, name, follow button, admin badge and
 * member settings toggle from the adapter's current state.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.collections.Lists;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class MembersAdapter extends BaseAdapter {

    private final List<TvRoomUser> mUsers;
    /**
     * User ids compared against TvRoomUser.getUserId for sorting and for the admin badge.
     */
    private final List<String> mAdminsId;
    /**
     * Starts empty, so member settings stay hidden until setAdminsIdAndPermissions supplies
     * BLOCK_USER or ASSIGN_ROLE.
     */
    private final Set<RoomUserStatus.TvRoomUserPermissions> mPermissions;
    private final Context mContext;
    private final CurrentUserManager mCurrentUserManager;
    /**
     * Null until setData runs; getView then treats the rows as not blocked.
     */
    private TvRoomsMembersManager.MembersType mMembersType;

    public MembersAdapter(Context context, CurrentUserManager currentUserManager) {
        mContext = context;
        mCurrentUserManager = currentUserManager;
        mUsers = Lists.newArrayList();
        mAdminsId = Lists.newArrayList();
        mPermissions = EnumSet.noneOf(RoomUserStatus.TvRoomUserPermissions.class);
    }

    public void setData(TvRoomsMembersManager.MembersType membersType, List<TvRoomUser> users) {
        mMembersType = membersType;
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    public void setAdminsIdAndPermissions(List<String> usersWithAdmin, Set<RoomUserStatus.TvRoomUserPermissions> permissions) {
        mAdminsId.clear();
        mAdminsId.addAll(usersWithAdmin);
        mPermissions.clear();
        // A null set leaves permissions empty, which hides the settings toggle on every row.
        if (permissions != null)
            mPermissions.addAll(permissions);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting only happens when both lists have entries, so admins are reordered whenever
        // users or admins change.
        if (!mUsers.isEmpty() && !mAdminsId.isEmpty())
            sortAdminFirst();
        super.notifyDataSetChanged();
    }

    /**
     * Stable split into admins and non-admins: users [A, B, C] with admin ids [C] become [C, A,
     * B], keeping the relative order inside each group, so repeated calls do not shuffle rows.
     */
    private void sortAdminFirst() {
        List<TvRoomUser> adminUsers = new ArrayList<TvRoomUser>(mAdminsId.size());
        List<TvRoomUser> normalUsers = new ArrayList<TvRoomUser>(mUsers.size());

        // List.contains is a linear scan, so this costs users times admins comparisons; duplicate
        // admin ids do not change the result.
        for (TvRoomUser user : mUsers)
            if (mAdminsId.contains(user.getUserId()))
                adminUsers.add(user);
            else normalUsers.add(user);

        mUsers.clear();
        mUsers.addAll(adminUsers);
        mUsers.addAll(normalUsers);
    }

    /**
     * Leaves permissions and members type as they were; only users and admins are emptied.
     */
    public void clear() {
        mUsers.clear();
        mAdminsId.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public TvRoomUser getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change when the sort moves a user.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TvRoomUser user = mUsers.get(position);
        UserViewHolder userViewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching lets the row's layout params come
            // from the list.
            view = inflater.inflate(R.layout.tvrooms_members_list_item, parent, false);
            userViewHolder = new UserViewHolder(view, mCurrentUserManager);
            view.setTag(userViewHolder);
        } else {
            userViewHolder = (UserViewHolder) view.getTag();
        }

        // BLOCKED lists show an unblock label on the settings button instead of block.
        boolean areBlockedUsers = (mMembersType == TvRoomsMembersManager.MembersType.BLOCKED);
        userViewHolder.setUser(user, mAdminsId, mPermissions, areBlockedUsers);

        return view;
    }

    private static class UserViewHolder {
        private ZeeNetworkImageView mImage;
        private TextViewMultilineEllipse mName;
        private View mAdminFlag;
        private View mMemberSettingsButton;
        private ZFollowButton mFollowButton;
        private TextView mBlockUserButton;
        private FollowManager mFollowManager;
        private CurrentUserManager mCurrentUserManager;


        public UserViewHolder(View view, CurrentUserManager currentUserManager) {
            mCurrentUserManager = currentUserManager;
            mImage = (ZeeNetworkImageView) view.findViewById(R.id.tvrooms_members_listitem_image);
            mName = (TextViewMultilineEllipse) view.findViewById(R.id.tvrooms_members_listitem_name);
            mAdminFlag = view.findViewById(R.id.tvrooms_members_listitem_admin);
            mMemberSettingsButton = view.findViewById(R.id.expandable_toggle_button);
            mFollowButton = (ZFollowButton) view.findViewById(R.id.tvrooms_members_listitem_follow);
            mBlockUserButton = (TextView) view.findViewById(R.id.tvrooms_members_button_toggleblock);
            mFollowManager = BeldetroApplication.get(FollowManager.class);
        }

        public void setUser(TvRoomUser user, List<String> adminsId, Set<RoomUserStatus.TvRoomUserPermissions> permissions, boolean areBlockedUsers) {
            mImage.setImageUrl(user.getProfilePicSmall());
            // Border resource 0 means no border; only the signed-in user's own row gets the coral
            // one.
            mImage.setBorder(mCurrentUserManager.isMe(user.getUserId()) ? R.drawable.imageborder_coral : 0);
            mName.setText(user.getName());
            final GaFollowEvent gaData = FollowTracker.createFollowTemplate(GaLocation.TVROOM_LIST);

            mFollowManager.setupFollowButton(mFollowButton, user, true, gaData);

            if (adminsId.contains(user.getUserId()))
                mAdminFlag.setVisibility(View.VISIBLE);
            else mAdminFlag.setVisibility(View.GONE);

            boolean showMembersSettings = true;
            // Settings are offered when the viewer holds either permission, and hidden only when
            // both are missing.
            if (!permissions.contains(RoomUserStatus.TvRoomUserPermissions.BLOCK_USER)
                    && !permissions.contains(RoomUserStatus.TvRoomUserPermissions.ASSIGN_ROLE))
                showMembersSettings = false;

            if (showMembersSettings) {
                mMemberSettingsButton.setVisibility(View.VISIBLE);
                // The block label is only updated while the toggle is visible; a hidden row keeps
                // its previous text.
                if (areBlockedUsers) mBlockUserButton.setText(R.string.tvrooms_unblock_this_user);
                else mBlockUserButton.setText(R.string.tvrooms_block_this_user);
            } else
                mMemberSettingsButton.setVisibility(View.GONE);

            // Runs after the permission check so it always wins: the viewer's own row never shows
            // member settings.
            if (mCurrentUserManager.isMe(user.getId()))
                mMemberSettingsButton.setVisibility(View.GONE);
        }
    }
}
