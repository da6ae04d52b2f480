/*
 * Read-only holder of a room id, room name and user id as raw strings; nothing here assigns them,
 * so each may be null.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoTvRoomsRoomUpdated {

    private String room_id;
    private String room_name;
    private String user_id;

    public String getRoomId() {
        return room_id;
    }

    public String getRoomName() {
        return room_name;
    }

    public String getUserId() {
        return user_id;
    }

}
