/*
 * Lists a TV room's members by category, chosen in a spinner, and lets a user with the right
 * permission block or unblock members from a slide-out row action. The activity registers with
 * TvRCurrentRoomManager in onResume. onRoomChanged then passes admin ids and permissions to the
 * adapter and rebuilds the spinner, and onMembersChanged pushes member lists into it. Choosing a
 * spinner page only asks the manager to refresh that list and reload the room, and the results
 * come back through those same observer callbacks. mCurrentSelectedMembersType is shared by all of
 * these steps: it decides which list is shown, which page the spinner marks and whether the row
 * action blocks or unblocks.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.invite.InviteFriendsActivity;
import com.beldetro.android.caa.ui.shared.PageIndicator;
import com.beldetro.android.caa.ui.shared.SpinnerPageIndicator;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.expandablelistview.ActionSlideExpandableListView;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.android.volley.VolleyError;

/**
 * An activity that displays a list of TvRooms users, and allows to block and unblock them
 */
public class MembersActivity extends ZeeActivityBase implements TvRCurrentRoomManager.TvRCurrentRoomObserver {

    private SpinnerPageIndicator mSpinnerPageIndicator;

    private ActionSlideExpandableListView mListView;
    private MembersAdapter mAdapter;
    /**
     * Reset on every onResume so that the first non-initializing user status after each resume
     * triggers one members refresh.
     */
    private boolean mIsUserStatusInitialized;

    private TvRCurrentRoomManager mCurrentRoomManager;
    /**
     * Its ordinal doubles as the spinner page index, and spinner positions map back through
     * MembersType.values(), so the page order must follow the enum's declaration order.
     */
    private TvRoomsMembersManager.MembersType mCurrentSelectedMembersType;
    private String mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvrooms_members);

        // Get TvRoom Id
        Intent intent = getIntent();
        if (intent != null) {
            // mRoomId stays null if the activity was launched without an intent or without the
            // "room_id" extra; it is passed to the room manager and to the invite screen.
            mRoomId = intent.getStringExtra("room_id");
        }

        mCurrentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
        mCurrentSelectedMembersType = TvRoomsMembersManager.MembersType.ALL_MEMBERS;

        setActionBar();
        setListView();
        mSpinnerPageIndicator = (SpinnerPageIndicator) findViewById(R.id.tvrooms_members_pageindicator);
        // The spinner starts with only the all-members and admins pages, and onRoomChanged
        // rebuilds it once permissions are known.
        setMembersTypeSpinner(false);
    }

    @Override
    public void onResume() {
        // The flag is cleared before registering on the bus so the next qualifying status event is
        // handled as the first one.
        mIsUserStatusInitialized = false;
        super.onResume();
        mBus.register(this);
        // Callbacks for this room arrive through onRoomChanged, onMembersChanged,
        // onCurrentRoomDataInvalidated and onError until onPause unregisters the observer.
        mCurrentRoomManager.registerObserverOf(mRoomId, this, getSupportFragmentManager());
        // Invite visibility is re-checked on each resume because the user's joined status may have
        // changed while the activity was away.
        setInviteButton();
    }

    @Override
    public void onPause() {
        // onUserStatusChangedEvent may already have unregistered this object, and Otto throws when
        // an object that is not registered is unregistered, so the exception is swallowed here.
        try {
            mBus.unregister(this);
        } catch (Exception e) {
            // Ignore failures to unregister
        }
        mCurrentRoomManager.unregisterObserver(this);
        super.onPause();
    }

    public static void startActivity(Context context, String roomId, String roomTitle) {
        Intent intent = new Intent(context, MembersActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_title", roomTitle);
        // SINGLE_TOP reuses an instance that is already at the top of the stack instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void setActionBar() {
        Intent intent = getIntent();
        String title = null;
        if (intent != null) {
            title =  intent.getStringExtra("room_title");
        }
        // Without a room title the header is just "followers"; with one, the room title becomes
        // the main header and "followers" the subtitle.
        if (title == null) {
            setTitle(R.string.followers);
        }
        else {
            setTextHeaderWithSubTitle(title, getResources().getString(R.string.followers));
        }
    }

    private void setListView() {

        mListView = (ActionSlideExpandableListView) findViewById(R.id.tvrooms_room_members_listview);

        mAdapter = new MembersAdapter(this, currentUserManager);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any open action row is collapsed before leaving for the profile screen.
                mListView.collapse(false);
                TvRoomUser roomUser = mAdapter.getItem(position);
                roomUser.launchProfile(MembersActivity.this);
            }
        });

        mListView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View itemView, View clickedView, int position) {
                TvRoomUser userClickedOn = mAdapter.getItem(position);
                // The toggle button blocks on the ALL_MEMBERS page and unblocks on any other page,
                // where listed users are expected to be already blocked.
                if (clickedView.getId() == R.id.tvrooms_members_button_toggleblock) {
                    if (mCurrentSelectedMembersType == TvRoomsMembersManager.MembersType.ALL_MEMBERS) {
                        onBlockUserClicked(userClickedOn);
                    }
                    else {
                        onUnBlockUserClicked(userClickedOn);
                    }
                }
            }
        }, R.id.tvrooms_members_button_toggleblock);

    }

    private void onBlockUserClicked(TvRoomUser userClickedOn) {

        // The permission comes from the room manager's current user status; without it only a
        // toast is shown and no request is sent.
        if (mCurrentRoomManager.hasPermission(RoomUserStatus.TvRoomUserPermissions.BLOCK_USER)) {
            // The page is captured at click time so the reply only refreshes the adapter if the
            // user is still on that page; for example, blocking from ALL_MEMBERS and then
            // switching to ADMINS before the reply leaves the admins list untouched.
            final TvRoomsMembersManager.MembersType selectedMembersTypeAtClickTime = mCurrentSelectedMembersType;
            mCurrentRoomManager.blockMemberAsync(userClickedOn, new RhetoricalZeeRequest.RhetoricalListener() {
                @Override
                public void onResponse() {
                    if (mCurrentSelectedMembersType == selectedMembersTypeAtClickTime) {
                        // The list is re-read from the manager's cached model for the current type
                        // rather than taken from the response.
                        mAdapter.setData(mCurrentSelectedMembersType, mCurrentRoomManager.getMembersModel(mCurrentSelectedMembersType));
                        mAdapter.notifyDataSetChanged();
                    }
                }}, null);
        }
        else {
            Toast.makeText(BeldetroApplication.getInstance().getApplicationContext(),
                    R.string.tvrooms_members_member_block_no_permission,
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void onUnBlockUserClicked(TvRoomUser user) {

        if (mCurrentRoomManager.hasPermission(RoomUserStatus.TvRoomUserPermissions.UNBLOCK_USER)) {
            // The snapshot works as in onBlockUserClicked: a reply arriving after a page switch
            // does not overwrite the newly selected list.
            final TvRoomsMembersManager.MembersType selectedMembersTypeAtClickTime = mCurrentSelectedMembersType;
            mCurrentRoomManager.unblockMemberAsync(user, new RhetoricalZeeRequest.RhetoricalListener() {
                @Override
                public void onResponse() {
                    if (mCurrentSelectedMembersType == selectedMembersTypeAtClickTime) {
                        mAdapter.setData(mCurrentSelectedMembersType, mCurrentRoomManager.getMembersModel(mCurrentSelectedMembersType));
                        mAdapter.notifyDataSetChanged();
                    }
                }}, null);
        }
        else {
            Toast.makeText(BeldetroApplication.getInstance().getApplicationContext(),
                    R.string.tvrooms_members_member_unblock_no_permission,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With LIST_BLOCKED_USERS permission every member-type label is offered; otherwise only the
     * all-members and admins pages are offered.
     */
    private void setMembersTypeSpinner(boolean showBlockedUsers) {
        // This runs again on every onRoomChanged, so the old pages are cleared before the spinner
        // is re-initialized.
        mSpinnerPageIndicator.clear();

        ArrayList<String> roomPages;
        if (showBlockedUsers) {
            roomPages = new ArrayList<String>(Arrays.asList(TvRoomsMembersManager.MembersType.getAllLabels(this)));
        } else {
            roomPages = new ArrayList<String>();
            roomPages.add(TvRoomsMembersManager.MembersType.ALL_MEMBERS.getLabel(MembersActivity.this));
            roomPages.add(TvRoomsMembersManager.MembersType.ADMINS.getLabel(MembersActivity.this));
        }

        if (roomPages.size() > 0) {
            mSpinnerPageIndicator.initialize(roomPages, new PageIndicator.OptionSelectedListener() {
                @Override
                public void onOptionSelected(int position) {
                    setMembersList(TvRoomsMembersManager.MembersType.values()[position]);
                    // The page is set back to the selected type because setMembersList ignores a
                    // reselection of the current type.
                    mSpinnerPageIndicator.setCurrentPage(mCurrentSelectedMembersType.ordinal());
                }
            });
            mSpinnerPageIndicator.setCurrentPage(mCurrentSelectedMembersType.ordinal());
        }
    }

    /**
     * Switching pages does nothing when the type is unchanged. Otherwise the open row of the old
     * list is collapsed, and the new list and room data arrive asynchronously through
     * onMembersChanged and onRoomChanged.
     */
    private void setMembersList(TvRoomsMembersManager.MembersType newMemberType) {
        if (newMemberType != mCurrentSelectedMembersType) {
            mListView.collapse(false);
            mCurrentSelectedMembersType = newMemberType;
            mCurrentRoomManager.refreshMembersAsync(newMemberType);
            mCurrentRoomManager.loadRoom(); // to refresh the blocked users option (enable/disable)
        }
    }



    private void setInviteButton() {
        View inviteView = findViewById(R.id.tvrooms_members_invite_view);
        RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
        // The invite section appears only for users whose room status reports them as joined.
        if (userStatus != null && userStatus.isJoined()) {
            inviteView.setVisibility(View.VISIBLE);
            Button inviteButton = (Button) findViewById(R.id.tvrooms_members_button_invite);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInviteButtonClicked();
                }
            });
        }
        else {
            inviteView.setVisibility(View.GONE);
        }
    }

    private void onInviteButtonClicked() {
        Intent inviteFriendsIntent = new Intent(this, InviteFriendsActivity.class);
        inviteFriendsIntent.putExtra("room_id", mRoomId);
        inviteFriendsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(inviteFriendsIntent);
    }

    // ------------------------------------------------------------------
    // Reacting to room manager
    // ------------------------------------------------------------------

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        // Events with INITIALIZING status are ignored; the first other status after a resume
        // refreshes the current list once.
        CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();

        // If the User status changes to something that we need to refresh the members (ALLMEMBERS + ADMINS)
        if (newStatus != CurrentUserManager.UserStatus.INITIALIZING
                && !mIsUserStatusInitialized) {

            // Avoid set all the members of the room once again in case of further events
            mIsUserStatusInitialized = true;

            // The members available to an user could change depending on its status
            // E.g: if the users logs-in, then he can see the blocked users
            mCurrentRoomManager.refreshMembersAsync(mCurrentSelectedMembersType);
            // Unregistering here means later status changes are ignored until the next onResume
            // registers the activity again.
            mBus.unregister(this);
        }
    }

    @Override
    public void onRoomChanged(TvRoomsRoom room, RoomUserStatus userStatus) {
        // With no user status, the adapter receives null permissions and the spinner falls back to
        // the two basic pages.
        Set<RoomUserStatus.TvRoomUserPermissions> permissions = null;
        boolean hasPermissions = false;
        if (userStatus != null) {
            permissions = userStatus.getPermissions();
            hasPermissions = permissions.contains(RoomUserStatus.TvRoomUserPermissions.LIST_BLOCKED_USERS);
        }
        mAdapter.setAdminsIdAndPermissions(room.getAdmins(), permissions);
        setMembersTypeSpinner(hasPermissions);
    }

    @Override
    public void onMembersChanged(TvRoomsMembersManager.MembersType membersType, List<TvRoomUser> membersInfo) {
        // The adapter stores whichever list the manager delivers under the given member type.
        mAdapter.setData(membersType, membersInfo);
    }

    @Override
    public void onCurrentRoomDataInvalidated() {

    }

    @Override
    public void onError(VolleyError volleyError) {

    }
}
