/*
 * Contract for devices that need pairing: a caller can start pairing, show the instructions and
 * the fields from getPairingFields, gather a value for each field into a map and pass it to pair,
 * which reports the outcome through PairingCallback.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import java.util.Map;

public interface PairableDevice {

    interface PairingCallback {
        void onPaired();

        void onPairingFailed();
    }

    interface PairingField {
        boolean isVisible();

        String getTitle();

        String getId();
    }

    public void initiatePairing();

    public PairingField[] getPairingFields();

    public String getPrePairingInstructions();

    public String getPairingInstructions();

    public String getPairingValue(PairingField field);

    public void pair(Map<PairingField, String> data, PairingCallback callback);

    public boolean isPaired();
}
