// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {

    void deviceAdded(Device device);

    void deviceRemoved(Device device);
}
