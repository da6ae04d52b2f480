/*
 * Read-only holder of a social network name and that network's user id; nothing here assigns
 * either, so both may be null.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoSocialNetworkTokenExpired {

    private String socialnetwork;
    private String social_network_user_id;
    
    public String getSocialNetwork() {
        return socialnetwork;
    }

    public String getSocialNetworkUserId() {
        return social_network_user_id;
    }

}
