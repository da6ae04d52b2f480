/*
 * Loads and caches a TV room's member lists by category, and sends block and unblock calls, all as
 * Volley requests on the queue passed to the constructor. Each MembersType selects a different GET
 * endpoint. A successful load replaces that type's cached list before the caller's listener runs.
 * The cache is an EnumMap keyed by type, and setModel and clear also change it. Every request
 * carries the tag the caller passes in, so cancelling is left to the caller.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsUsersResponse;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

public class TvRoomsMembersManager {

    /**
     * Declaration order fixes the order of getAllLabels, so index i of that array matches
     * values()[i].
     */
    public enum MembersType {
        ALL_MEMBERS(R.string.followers_all), ADMINS(R.string.followers_admins), BLOCKED(R.string.followers_blocked);

        private int mMembersTypeResId;

        private MembersType(int membersTypeResId) {
            mMembersTypeResId = membersTypeResId;
        }

        public String getLabel(final Context context) {
            return context.getString(mMembersTypeResId);
        }

        /**
         * Builds the labels in declaration order: index 0 is the all-followers string, 1 the
         * admins string and 2 the blocked string.
         */
        public static String[] getAllLabels(final Context context) {
            MembersType[] values = MembersType.values();
            String[] stringValues = new String[values.length];
            for (int i = 0; i < values.length; ++i) {
                stringValues[i] = values[i].getLabel(context);
            }
            return stringValues;
        }
    }

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Map<MembersType, List<TvRoomUser>> mModels;

    public TvRoomsMembersManager(final VolleyRequestQueue volleyRequestQueue) {
        // The map holds at most one list per MembersType and stays empty until a load or setModel
        // fills it.
        mModels = new EnumMap<MembersType, List<TvRoomUser>>(MembersType.class);
        mVolleyRequestQueue = volleyRequestQueue;
    }

    public void clear() {
        mModels.clear();
    }

    public List<TvRoomUser> getModel(final MembersType membersType) {
        List<TvRoomUser> model = mModels.get(membersType);
        if (model == null) {
            // With nothing cached, this falls back to the user list of a newly built
            // TvRoomsUsersResponse. That list is not stored, so each such call builds a new one.
            model = new TvRoomsUsersResponse().getTvRoomUsers();
        }
        return model;
    }

    public void setModel(final MembersType membersType, final List<TvRoomUser> values) {
        // A null list is stored as given, and getModel then treats it the same as a missing entry.
        mModels.put(membersType, values);
    }

    public void loadRoomMembersAsync(final String requestTag, final MembersType membersType, final String roomId, final String inviteId,
                                     final Response.Listener<TvRoomsUsersResponse> listener, final Response.ErrorListener errorListener) {
        // If roomId is null or empty, nothing is sent and neither listener is called.
        if (!TextUtils.isEmpty(roomId)) {
            TvREndpoint.TvREndpointType enpointType;

            // Any type other than BLOCKED or ADMINS uses the general ROOM_MEMBERS_GET endpoint.
            if (membersType == MembersType.BLOCKED) {
                enpointType = TvREndpoint.TvREndpointType.ROOM_BLOCKED_MEMBERS_GET;
            } else if (membersType == MembersType.ADMINS) {
                enpointType = TvREndpoint.TvREndpointType.ROOM_ADMINS_GET;
            } else {
                enpointType = TvREndpoint.TvREndpointType.ROOM_MEMBERS_GET;
            }

            final TvREndpoint endpoint = new TvREndpoint(enpointType);
            endpoint.setRoomId(roomId);
            endpoint.setInviteId(inviteId);

            mVolleyRequestQueue.add(new GsonZeeRequest<TvRoomsUsersResponse>(requestTag, Request.Priority.HIGH,
                    Request.Method.GET, endpoint.getUrl(), TvRoomsUsersResponse.class, new Response.Listener<TvRoomsUsersResponse>() {

                @Override
                public void onResponse(final TvRoomsUsersResponse response) {
                    // The captured membersType keeps each response under the type that was
                    // requested. Because the cache is updated before the listener runs, a getModel
                    // call made inside the listener already returns the new list.
                    mModels.put(membersType, response.getTvRoomUsers());
                    listener.onResponse(response);
                }
            }, errorListener));
        }
    }

    public void blockMemberAsync(final String requestTag, final String userId, final String roomId, final RhetoricalZeeRequest.RhetoricalListener listener,
                                 final Response.ErrorListener errorListener) {
        // If either id is empty, the PUT is skipped and no callback runs.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roomId)) {
            TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.BLOCK_MEMBER_PUT);
            endpoint.setRoomId(roomId);
            endpoint.setUserId(userId);

            // The call changes no cached list; only a later loadRoomMembersAsync refreshes the
            // BLOCKED entry.
            mVolleyRequestQueue.add(new RhetoricalZeeRequest(requestTag, Request.Priority.HIGH, Request.Method.PUT, endpoint.getUrl(), listener, errorListener));
        }
    }

    public void unblockMemberAsync(final String requestTag, final String userId, final String roomId, final RhetoricalZeeRequest.RhetoricalListener listener,
                                   final Response.ErrorListener errorListener) {
        // This uses the same guard as blocking, with the ids checked in the opposite order, and it
        // also leaves the cache unchanged.
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(userId)) {
            TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.UNBLOCK_MEMBER_DELETE);
            endpoint.setRoomId(roomId);
            endpoint.setUserId(userId);

            mVolleyRequestQueue.add(new RhetoricalZeeRequest(requestTag, Request.Priority.HIGH, Request.Method.DELETE, endpoint.getUrl(), listener, errorListener));
        }
    }
}
