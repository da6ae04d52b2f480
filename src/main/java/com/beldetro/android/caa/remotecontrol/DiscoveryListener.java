package com.beldetro.android.caa.remotecontrol;

import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;

/**
 * This interface define the two discovery listener methods for the activity to implement the action with Remote Controlable devices
 * (such as connecting etc)
 */
public interface DiscoveryListener {

    /**
     * Implementations are told when each device appears and when it goes away.
     */
    public void didDiscoverDevice(RemoteControllableDevice device);

    public void didLoseDevice(RemoteControllableDevice device);
}
