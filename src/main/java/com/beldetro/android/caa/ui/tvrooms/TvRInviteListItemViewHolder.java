/*
 * Binds an invited room to a list row that shows an invite message, the inviter's picture, and
 * join and ignore buttons, and sends join or ignore requests through its own TvRoomsRoomManager.
 * setRoom stores the room and sets button text and enabled state from the room's joined and
 * ignored flags. onClick disables the buttons and starts the async request; on success it marks
 * the room object and, for joins, tells an optional OnRoomJoinedListener. A holder can be rebound
 * to another room before a response arrives, so callbacks change the buttons only while mRoom is
 * still the clicked room.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.tvrooms.controllers.OnRoomJoinedListener;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomManager;
import com.beldetro.android.caa.tvrooms.models.data.InvitedTvRoom;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import images.ZeeNetworkImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TvRInviteListItemViewHolder extends TvRoomsRoomsListItemViewHolder<InvitedTvRoom> implements View.OnClickListener {

    /**
     * Passed as the request tag for every join and ignore call this holder makes.
     */
    private static final String TAG = TvRInviteListItemViewHolder.class.getSimpleName();

    private final Button mIgnoreBtn;

    private final Button mJoinBtn;
    private final TextView mInviteText;
    private ZeeNetworkImageView mInviterImageView;
    private final TvRoomsRoomManager mRoomManager;

    /**
     * Room currently bound; stays null until the first setRoom, and onClick does nothing until
     * then.
     */
    private InvitedTvRoom mRoom;

    private OnRoomJoinedListener mOnRoomJoinedListener;


    /**
     * The join button is used without a null check, so the layout must contain it; the ignore
     * button, invite text and picture are treated as optional.
     */
    public TvRInviteListItemViewHolder(View view, VolleyRequestQueue volleyRequestQueue, Bus bus){
        super(view);

        mRoomManager = new TvRoomsRoomManager(volleyRequestQueue, bus);

        mInviteText = (TextView)view.findViewById(R.id.tvrooms_invite_message);
        mInviterImageView = (ZeeNetworkImageView)view.findViewById(R.id.tvrooms_invite_userpic);
        mJoinBtn = (Button)view.findViewById(R.id.tvrooms_invite_accept);
        mIgnoreBtn = (Button)view.findViewById(R.id.tvrooms_invite_ignore);

        mJoinBtn.setOnClickListener(this);
        if(mIgnoreBtn != null){
            mIgnoreBtn.setOnClickListener(this);
        }

    }

    public void setOnRoomJoinedListener(OnRoomJoinedListener onRoomJoinedListener) {
        mOnRoomJoinedListener = onRoomJoinedListener;
    }

    /**
     * Enables or disables both buttons together, skipping the ignore button when the layout lacks
     * it.
     */
    private void setButtonsEnabled(boolean enabled){

        mJoinBtn.setEnabled(enabled);
        if(mIgnoreBtn != null){
            mIgnoreBtn.setEnabled(enabled);
        }

    }

    @Override
    public void setRoom(InvitedTvRoom room) {
        super.setRoom(room);

        // Kept so onClick knows which room to act on and callbacks can check whether the holder
        // was rebound.
        mRoom = room;

        //Inviter name display
        if(mInviteText != null) {
            final TvRoomUser inviter = room.getInviter();
            if(inviter != null){
                // With an inviter, the message is formatted with the inviter's name and the room
                // name; otherwise only the room name is used.
                mInviteText.setText(mInviteText.getContext().getResources().getString(R.string.tvrooms_invite_message, inviter.getName(), room.getName()));
            } else {
                mInviteText.setText(mInviteText.getContext().getResources().getString(R.string.tvrooms_invite_message_without_inviter, room.getName()));
            }
        }

        if(mInviterImageView != null){
            final TvRoomUser inviter = room.getInviter();
            if(inviter != null) {
                mInviterImageView.setImageUrl(inviter.getLowResProfilePic());
            }
        }

        //Default button texts
        mJoinBtn.setText(R.string.follow);
        if(mIgnoreBtn != null){
            mIgnoreBtn.setText(R.string.tvrooms_invite_ignore);
        }

        //Check joined status
        if(room.isJoined()){
            setButtonsEnabled(false);
            mJoinBtn.setText(R.string.tvrooms_room_joined);
        } else if(room.isInviteIgnored() && mIgnoreBtn != null){
            setButtonsEnabled(false);
            mIgnoreBtn.setText(R.string.tvrooms_invite_ignored);
        } else {
            setButtonsEnabled(true);
        }
    }

    @Override
    public void onClick(final View v) {
        if(mRoom != null){

            // Captured so callbacks update the room that was clicked, even if the holder has since
            // been bound to another room.
            final InvitedTvRoom room = mRoom;

            if(v == mJoinBtn){

                // Disabled before the request so repeat taps cannot send a second join while one
                // is pending.
                setButtonsEnabled(false);
                mRoomManager.joinRoomAsync(TAG, room.getRoomId(), room.getInviteId(), new Response.Listener<RoomUserStatus>() {
                    @Override
                    public void onResponse(RoomUserStatus response) {
                        // Setting the flag on the model lets a later setRoom on this room show it
                        // as joined. On success the buttons stay disabled.
                        room.setJoined(true);
                        if(mOnRoomJoinedListener != null){
                            final TvRoomUser inviter = room.getInviter();
                            mOnRoomJoinedListener.onRoomJoined(room.getRoomId(), inviter != null ? inviter.getUserId() : null);
                        }
                        if(mRoom == room){
                            mJoinBtn.setText(R.string.tvrooms_room_joined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Buttons are re-enabled only if this holder still shows the same room. A
                        // NoConnectionError shows the app-wide no-connection message; any other
                        // error shows a short failure toast.
                        if(mRoom == room){
                            setButtonsEnabled(true);
                        }
                        if (error instanceof NoConnectionError){
                            BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
                        }else{
                            Toast.makeText(v.getContext(), R.string.tvrooms_invite_join_failed, Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                });
            } else if(v == mIgnoreBtn){
                setButtonsEnabled(false);
                mRoomManager.ignoreRoomInviteAsync(TAG, room.getRoomId(), room.getInviteId(), new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        // Marks the model so a later rebind shows it as ignored; the buttons stay
                        // disabled after success.
                        room.setInviteIgnored(true);
                        if(mRoom == room){
                            mIgnoreBtn.setText(R.string.tvrooms_invite_ignored);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(mRoom == room){
                            setButtonsEnabled(true);
                        }
                        if (error instanceof NoConnectionError){
                            BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
                        }else{
                            Toast.makeText(v.getContext(), R.string.tvrooms_invite_ignore_failed, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
    }
}
