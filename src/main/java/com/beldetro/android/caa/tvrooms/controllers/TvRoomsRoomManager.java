/*
 * Sends every TV room call to the service by building a TvREndpoint of the right type, giving it
 * the room or invite ids, turning it into a URL and queueing one Volley request at IMMEDIATE
 * priority. Calls that return a room or user status use GsonZeeRequest, which parses the reply
 * into the given class; calls with no reply body use RhetoricalZeeRequest, whose listener takes no
 * arguments. Create and edit check their arguments first and send the room details as a request
 * body. Leave and join wrap the caller's listener so that a TvRoomsChangedEvent goes out on the
 * bus after it runs.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.events.tvrooms.TvRoomsChangedEvent;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsCreateRequestPostData;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * This class manages the communication with the service layer to load data from the TVRoom API
 * 
 */
public class TvRoomsRoomManager {

    /**
     * Queue that receives every request these methods build; nothing is sent until a request is
     * added here.
     */
    private final VolleyRequestQueue mVolleyRequestQueue;

    /**
     * Used only by the leave and join success wrappers, to tell subscribers that the set of rooms
     * has changed.
     */
    private final Bus mBus;

    /**
     * Both collaborators are stored as given; each method uses the queue, so it must not be null.
     */
    public TvRoomsRoomManager(VolleyRequestQueue volleyRequestQueue, Bus bus) {
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
    }

    /**
     * Asynchronous method to create a TVRoom
     * 
     * @param tagRequest
     * @param roomName
     * @param roomDescription
     * @param nodes
     * @param tvRoomPrivacyType
     * @param imageTemplate
     * @param roomState
     * @param listener
     * @param errorListener
     * @throws IllegalArgumentException
     */
    public void createRoomAsync(String tagRequest, String roomName, String roomDescription,
            List<Nodes.NodeToCreate> nodes, TvRoomsRoom.TvRoomPrivacyType tvRoomPrivacyType,
            String imageTemplate, TvRoomsRoom.TvRoomState roomState, Response.Listener<TvRoomsRoom> listener,
            Response.ErrorListener errorListener) throws IllegalArgumentException {

        // Nodes, name and privacy are checked before any endpoint or request exists, so bad input
        // throws IllegalArgumentException and nothing is queued. Description, image template and
        // room state are not checked and go into the body as passed.
        if ((nodes == null) || nodes.isEmpty()) {
            throw new IllegalArgumentException("The nodes to create a TvRoom is null or empty");
        }

        if (TextUtils.isEmpty(roomName)) {
            throw new IllegalArgumentException("The roomName value is empty in createRoomAsync()");
        }

        if (tvRoomPrivacyType == null) {
            throw new IllegalArgumentException("Room privacy is empty null createRoomAsync()");
        }

        // Creation has no room id yet, so only the endpoint type is set before getUrl() is called.
        final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.CREATE_ROOM_POST);
        final TvRoomsCreateRequestPostData postData = new TvRoomsCreateRequestPostData(roomName,
                roomDescription, tvRoomPrivacyType, imageTemplate, nodes, roomState);

        // The listener is passed straight through and gets the created room parsed into a
        // TvRoomsRoom; no bus event is posted for creation.
        final GsonZeeRequest<TvRoomsRoom> request = new GsonZeeRequest<TvRoomsRoom>(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.POST, endpoint.getUrl(),
                TvRoomsRoom.class, listener, errorListener);
        // The body must be set before the request is added, because the queue may start sending it
        // at once.
        request.setBody(postData);

        mVolleyRequestQueue.add(request);
    }

    /**
     * Asynchronous method to edit a TVRoom
     * 
     * @param tagRequest
     * @param roomId
     * @param roomName
     * @param roomDescription
     * @param nodes
     * @param tvRoomPrivacyType
     * @param imageTemplate
     * @param roomState
     * @param listener
     * @param errorListener
     * @throws IllegalArgumentException
     */
    public void editRoomAsync(String tagRequest, String roomId, String roomName,
            String roomDescription, List<Nodes.NodeToCreate> nodes,
            TvRoomsRoom.TvRoomPrivacyType tvRoomPrivacyType, String imageTemplate,
            TvRoomsRoom.TvRoomState roomState, Response.Listener<TvRoomsRoom> listener,
            Response.ErrorListener errorListener) throws IllegalArgumentException {

        // Same checks as creation; roomId itself is not checked here.
        if ((nodes == null) || nodes.isEmpty()) {
            throw new IllegalArgumentException("The nodes to create a TvRoom is null or empty");
        }

        if (TextUtils.isEmpty(roomName)) {
            throw new IllegalArgumentException("The roomName value is empty in createRoomAsync()");
        }

        if (tvRoomPrivacyType == null) {
            throw new IllegalArgumentException("Room privacy is empty null createRoomAsync()");
        }

        // Edit sends the same body type as creation, but as a PATCH to the room's own endpoint.
        final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.EDIT_ROOM_PATCH);
        // The room id is set before getUrl() is called, so any value the URL uses is already in
        // place.
        endpoint.setRoomId(roomId);
        final TvRoomsCreateRequestPostData postData = new TvRoomsCreateRequestPostData(roomName,
                roomDescription, tvRoomPrivacyType, imageTemplate, nodes, roomState);

        final GsonZeeRequest<TvRoomsRoom> request = new GsonZeeRequest<TvRoomsRoom>(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.PATCH, endpoint.getUrl(),
                TvRoomsRoom.class, listener, errorListener);
        request.setBody(postData);

        mVolleyRequestQueue.add(request);
    }

    /**
     * Asynchronous method to remove a tv rooms room
     * 
     * @param tagRequest
     * @param roomId
     * @param listener
     * @param errorListener
     */
    public void leaveRoomAsync(String tagRequest, String roomId,
            final RhetoricalZeeRequest.RhetoricalListener listener, Response.ErrorListener errorListener) {
        // Leaving sends a DELETE with no body, addressed by room id alone.
        final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.LEAVE_ROOM_DELETE);
        endpoint.setRoomId(roomId);

        // The caller's listener is wrapped instead of passed through, so it must not be null; the
        // wrapper calls it directly.
        final RhetoricalZeeRequest deleteRequest = new RhetoricalZeeRequest(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.DELETE, endpoint.getUrl(),
                new RhetoricalZeeRequest.RhetoricalListener() {

                    @Override
                    public void onResponse() {
                        // The caller is told first, then the change event is posted, so bus
                        // subscribers run after the caller's own handling.
                        listener.onResponse();
                        mBus.post(new TvRoomsChangedEvent());
                    }
                }, errorListener);

        mVolleyRequestQueue.add(deleteRequest);
    }

    /**
     * Asynchronous method to join a tv rooms room
     * 
     * @param tagRequest
     * @param roomId
     * @param inviteId
     * @param listener
     * @param errorListener
     */
    public void joinRoomAsync(String tagRequest, String roomId, String inviteId,
            final Response.Listener<RoomUserStatus> listener, Response.ErrorListener errorListener) {
        // Joining needs both the room id and the invite id on the endpoint before the URL is
        // built.
        final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.JOIN_ROOM_PUT);
        endpoint.setRoomId(roomId);
        endpoint.setInviteId(inviteId);

        // The reply is parsed into a RoomUserStatus and handed on by the wrapper; the listener
        // must not be null.
        final GsonZeeRequest<RoomUserStatus> putRequest = new GsonZeeRequest<RoomUserStatus>(
                tagRequest, Request.Priority.IMMEDIATE, Request.Method.PUT, endpoint.getUrl(),
                RoomUserStatus.class, new Response.Listener<RoomUserStatus>() {
                    @Override
                    public void onResponse(RoomUserStatus response) {
                        // As with leaving, the caller's listener runs before the
                        // TvRoomsChangedEvent is posted.
                        listener.onResponse(response);
                        mBus.post(new TvRoomsChangedEvent());
                    }
                }, errorListener);

        mVolleyRequestQueue.add(putRequest);
    }

    /**
     * Asynchronous method to decline to join a tv rooms room
     * 
     * @param tagRequest
     * @param roomId
     * @param inviteId
     * @param listener
     * @param errorListener
     */
    public void ignoreRoomInviteAsync(String tagRequest, String roomId, String inviteId,
            RhetoricalZeeRequest.RhetoricalListener listener, Response.ErrorListener errorListener) {
        // Declining an invite uses the caller's listener as is, so unlike leave and join it posts
        // no change event.
        final TvREndpoint endpoint = new TvREndpoint(
                TvREndpoint.TvREndpointType.IGNORE_INVITE_DELETE);
        endpoint.setRoomId(roomId);
        endpoint.setInviteId(inviteId);

        final RhetoricalZeeRequest deleteRequest = new RhetoricalZeeRequest(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.DELETE, endpoint.getUrl(), listener,
                errorListener);

        mVolleyRequestQueue.add(deleteRequest);
    }

    public void loadRoomAsync(String tagRequest, String roomId,
            Response.Listener<TvRoomsRoom> listener, Response.ErrorListener errorListener) {
        // Plain loads go through the full overload with isRequestFromPush set to false.
        loadRoomAsync(tagRequest, roomId, false, listener, errorListener);
    }

    public void loadRoomAsync(String tagRequest, String roomId,
            boolean isRequestFromPush, Response.Listener<TvRoomsRoom> listener,
            Response.ErrorListener errorListener) {
        final TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.ROOM_INFO_GET);
        endpoint.setRoomId(roomId);

        // The push flag only chooses which getUrl variant builds the address; the request itself
        // is the same GET either way.
        final GsonZeeRequest<TvRoomsRoom> getRequest = new GsonZeeRequest<TvRoomsRoom>(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.GET, endpoint.getUrl(isRequestFromPush),
                TvRoomsRoom.class,
                listener, errorListener);

        mVolleyRequestQueue.add(getRequest);
    }

    /** load the user status info for the given TV room */
    public void loadRoomUserStatusAsync(String tagRequest, String roomId,
            Response.Listener<RoomUserStatus> listener, Response.ErrorListener errorListener) {
        TvREndpoint endpoint = new TvREndpoint(
                TvREndpoint.TvREndpointType.ROOM_USER_STATUS_GET);
        endpoint.setRoomId(roomId);
        
        // Fetches the current user's status in the room; the reply is parsed into a RoomUserStatus
        // for the listener.
        final GsonZeeRequest<RoomUserStatus> getRequest = new GsonZeeRequest<RoomUserStatus>(
                tagRequest, Request.Priority.IMMEDIATE, Request.Method.GET, endpoint.getUrl(),
                RoomUserStatus.class, listener, errorListener);

        mVolleyRequestQueue.add(getRequest);
    }

    public void reportAbusiveRoomAsync(String tagRequest, String roomId,
            RhetoricalZeeRequest.RhetoricalListener listener, Response.ErrorListener errorListener) {
        final TvREndpoint endpoint = new TvREndpoint(
                TvREndpoint.TvREndpointType.MARK_ROOM_ABUSIVE_POST);
        endpoint.setRoomId(roomId);

        // The report is a POST with no body set and posts no bus event; the listener gets no
        // payload.
        final RhetoricalZeeRequest postAbusiveRequest = new RhetoricalZeeRequest(tagRequest,
                Request.Priority.IMMEDIATE, Request.Method.POST, endpoint.getUrl(),
                listener, errorListener);

        mVolleyRequestQueue.add(postAbusiveRequest);
    }
}
