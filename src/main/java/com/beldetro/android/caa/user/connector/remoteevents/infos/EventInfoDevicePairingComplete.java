/*
 * Read-only holder of three string ids (pairing, user and device) that no code here assigns, so
 * each stays null unless filled from outside.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoDevicePairingComplete {

    private String pairing_id;
    private String user_id;
    private String device_id;

    public String getPairingId() {
        return pairing_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getDeviceId() {
        return device_id;
    }

}
