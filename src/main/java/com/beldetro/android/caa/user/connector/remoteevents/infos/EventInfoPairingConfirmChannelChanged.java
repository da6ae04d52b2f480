/*
 * Read-only holder of pairing, channel, user and device ids, the same first four as
 * EventInfoPairingChannelChanged but without the broadcast fields; nothing here assigns them.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoPairingConfirmChannelChanged {

    private String pairing_id;
    private String channel_id;
    private String user_id;
    private String device_id;

    public String getPairingId() {
        return pairing_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getChannelId() {
        return channel_id;
    }

    public String getUserId() {
        return user_id;
    }

}
