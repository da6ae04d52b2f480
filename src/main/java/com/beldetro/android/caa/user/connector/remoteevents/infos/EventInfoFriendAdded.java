/*
 * Read-only holder of a friend's id, name, picture URL, social-network id, presence and
 * broadcast-event id, plus a network name, all as strings. The getters drop the friend_ prefix, so
 * getUserId returns the friend's id, not the current user's. Nothing here assigns the fields, so
 * each may be null.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoFriendAdded {

    private String friend_user_id;
    private String friend_user_name;
    private String friend_profile_picture_url;
    private String friend_socialnetworkid;
    private String friend_presence;
    private String friend_broadcastevent_id;
    private String socialnetwork;

    public String getSocialnetwork() {
        return socialnetwork;
    }

    public String getUserId() {
        return friend_user_id;
    }

    public String getUserName() {
        return friend_user_name;
    }

    public String getProfilePic() {
        return friend_profile_picture_url;
    }

    public String getSocialNetworkId() {
        return friend_socialnetworkid;
    }

    public String getPresence() {
        return friend_presence;
    }

    public String getBroadcastEventId() {
        return friend_broadcastevent_id;
    }

}
