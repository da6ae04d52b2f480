/*
 * Read-only holder of pairing, user and device ids plus the pairing name; its fields and getters
 * mirror EventInfoPairingUpdated exactly, and nothing here assigns them.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoPairingDeleted {

    private String pairing_id;
    private String user_id;
    private String device_id;
    private String pairing_name;

    public String getPairingId() {
        return pairing_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getPairingName() {
        return pairing_name;
    }

}
