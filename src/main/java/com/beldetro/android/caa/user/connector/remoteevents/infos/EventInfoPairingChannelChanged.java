/*
 * Read-only holder of six string ids for a pairing channel change: pairing, channel, user, device,
 * broadcast and broadcast event. No field is assigned or parsed here, so each getter returns the
 * raw string, or null when the value was never filled.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoPairingChannelChanged {

    private String pairing_id;
    private String channel_id;
    private String user_id;
    private String device_id;
    private String broadcast_id;
    private String broadcastevent_id;

    public String getPairingId() {
        return pairing_id;
    }

    public String getChannelId() {
        return channel_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getBroadcastId() {
        return broadcast_id;
    }

    public String getBroadcastEventId() {
        return broadcastevent_id;
    }
}
