/*
 * Read-only holder of a social network name and a friend's user name, picture URL and network id.
 * Its fields match EventInfoSocialNetworkFriendImported one for one, and because nothing here
 * assigns them, any getter returns null for a value that was never filled.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoSocialNetworkFriendRemoved {

    private String socialnetwork;
    private String friend_user_name;
    private String friend_profile_picture_url;
    private String friend_socialnetworkid;

    public String getSocialnetwork() {
        return socialnetwork;
    }

    public String getFriendUserName() {
        return friend_user_name;
    }

    public String getFriendProfilePictureUrl() {
        return friend_profile_picture_url;
    }

    public String getFriendSocialNetworkId() {
        return friend_socialnetworkid;
    }

}
