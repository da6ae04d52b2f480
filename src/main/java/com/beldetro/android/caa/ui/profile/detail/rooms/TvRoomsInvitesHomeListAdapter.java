/*
 * Adapter for the current user's TV room invites. It makes one request for the latest invites at
 * the fixed INVITES_ROOMS_GET endpoint, and each response replaces the whole list, so there is no
 * historic paging. Rows use view holders that get the request queue and bus. A join reported by a
 * holder is tracked as a social-accept event, and tapping a row opens the room with the ME ref.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.HomeListInfiniteAdapter;
import com.beldetro.android.caa.tvrooms.controllers.OnRoomJoinedListener;
import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.tvrooms.models.data.InvitedTvRoom;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomInvitesListResponse;
import com.beldetro.android.caa.ui.tvrooms.TvRInviteListItemViewHolder;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import tracking.easytracker.beldetro.EasyTracker;

public class TvRoomsInvitesHomeListAdapter extends HomeListInfiniteAdapter<InvitedTvRoom, TvRoomInvitesListResponse> implements Response.Listener<TvRoomInvitesListResponse> {
    private static final String TAG = TvRoomsInvitesHomeListAdapter.class.getSimpleName();

    private final FragmentActivity mActivity;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Bus mBus;

    public TvRoomsInvitesHomeListAdapter(final FragmentActivity activity, final VolleyRequestQueue volleyRequestQueue, final Bus bus) {
        super(activity);
        mActivity = activity;
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
    }

    @Override
    protected GsonZeeRequest<TvRoomInvitesListResponse> getGsonZeeRequest(final boolean historic) {
        GsonZeeRequest<TvRoomInvitesListResponse> gsonZeeRequest = null;

        // Only latest (not historic) data
        if (!historic) {
            String url = null;
            final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.INVITES_ROOMS_GET);
            // As in the rooms adapter, an IllegalAccessError leaves url null and no request is
            // made.
            try {
                url = endpoint.getUrl();
            } catch (final IllegalAccessError iae) {
                //nop
            }

            if (url != null) {
                // Set loading
                if (this.getCount() == 0 && mListView != null) {
                    // The overlay is only shown while nothing is listed yet.
                    mListView.setLoadingOverlay();
                }

                // HIGH priority, while the rooms adapter uses IMMEDIATE.
                gsonZeeRequest = new GsonZeeRequest<>(TAG, Request.Priority.HIGH, Request.Method.GET, url, TvRoomInvitesListResponse.class, this, this);
            }
        }

        return gsonZeeRequest;
    }

    @Override
    public void onResponse(final TvRoomInvitesListResponse response) {
        // remove progress indicator
        super.onRequestFinished();

        // Bail if this is not a valid response
        if (response == null) {
            notifyDataSetChanged();
        } else {
            // The list is cleared and refilled rather than merged, so invites that are no longer
            // returned drop out.
            mItems.clear();
            mItems.addAll(response.getInvites());

            // Set from hasMore, even though historic pages are never requested.
            mIsBottomOfListReached = !response.hasMore();

            // Trigger data set changed operation
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View mPlaceholderView;

        // If this is to be the placeholder view...
        if (position >= mItems.size()) {
            // A non-empty list with a placeholder row starts no fetch, since there is no next page
            // to load.
            if (mItems.size() == 0) {
                fetchLatestItems();
            }

            mPlaceholderView = this.mPlaceholderView;
        } else {

            // If the passed view is invalid, create a new one
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }

            final InvitedTvRoom room = mItems.get(position);
            final TvRInviteListItemViewHolder roomViewHolder = (TvRInviteListItemViewHolder) convertView.getTag();


            // The listener is replaced on each bind. The holder supplies the room id and inviter
            // id, so nothing from this row is captured here.
            roomViewHolder.setOnRoomJoinedListener(new OnRoomJoinedListener() {
                @Override
                public void onRoomJoined(final String roomId, final String userIdInviter) {
                    trackSocialAccept(roomId, userIdInviter);
                }
            });
            roomViewHolder.setRoom(room);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Always ME, because these invites belong to the current user.
                    final Intent intent = new TvRoomsRoomActivity.IntentBuilder(mActivity, room, TvRoomsRoomActivity.Ref.ME)
                            .setRoomTitle(room.getName())
                            .getIntent();
                    TvRoomsRoomActivity.conditionallyLaunchRoom(mActivity, room, intent);
                }
            });
            mPlaceholderView = convertView;
        }

        return mPlaceholderView;
    }

    private View createView() {
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.tvrooms_invites_list_item, null);

        // Set something in the item's tag so that it can be returned as a valid cached view when scrolling a list view
        final TvRInviteListItemViewHolder roomViewHolder = new TvRInviteListItemViewHolder(view, mVolleyRequestQueue, mBus);
        view.setTag(roomViewHolder);

        return view;
    }


    /**
     * Sends a SOCIAL_ACCEPT event through the application's EasyTracker. The params carry the typ
     * "tvroom", the room id, the inviter as uid, and a sid of "-1".
     */
    private void trackSocialAccept(final String roomId, final String userIdInviter) {
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("typ", "tvroom");
        gaParams.put("TVRoomId", roomId);
        gaParams.put("uid", userIdInviter);
        gaParams.put("sid", "-1");

        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.SOCIAL_ACCEPT, gaParams);
    }

}
