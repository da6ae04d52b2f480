/*
 * Controls a Panasonic TV through its UPnP network-control SOAP service: each key press is one
 * X_SendKey call to the control URL of the wrapped UPnPDevice, followed by a 200 ms pause. A
 * channel change is spelled out as digit keys, padded to at least three. Static checks decide from
 * preferences and the current EPG provider whether the device is offered and controllable, and
 * createManualDevice builds a device from a description fetched from a typed-in IP address on a
 * background task.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import misc.AsyncTask;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;

public class PanasonicDevice extends SOAPDevice {

    private static final String TAG = PanasonicDevice.class.getSimpleName();

    private UPnPDevice upnpDevice;

    /**
     * Wraps the discovered device together with its network-control service, whose control URL
     * sendKey posts to.
     */
    public PanasonicDevice(DiscoveryService discoverer, Device device) throws MalformedURLException {
        this(discoverer,
                new UPnPDevice(discoverer, device, device.getService("urn:panasonic-com:service:p00NetworkControl:1")));
    }

    public PanasonicDevice(DiscoveryService discoverer, UPnPDevice upnpDevice) {
        super(discoverer, upnpDevice.getUniqueIdentifier(), upnpDevice.getFriendlyName());
        this.upnpDevice = upnpDevice;
    }

    /**
     * Sends one key code as the X_KeyEvent argument; the sleep spaces consecutive presses, and an
     * interrupt only ends the pause early.
     */
    void sendKey(String irccCode) throws IOException {
        this.callSOAPEndpoint(this.upnpDevice.getControlURL(), "urn:panasonic-com:service:p00NetworkControl:1",
                "X_SendKey", "X_KeyEvent", irccCode);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    @Override
    public boolean changeChannelToLCN(final String lcn) {
        boolean success = true;
        try {
            // Leading zero keys pad short numbers to three digits, e.g. "7" sends D0, D0, D7,
            // while "101" or "1234" send only their own digits.
            if (lcn.length() < 3) {
                for (int i = 0; i < 3 - lcn.length(); i++) {
                    sendKey("NRC_D0-ONOFF");
                }
            }

            for (int i = 0; i < lcn.length(); i++) {
                // Each character becomes its own key name, e.g. '5' gives NRC_D5-ONOFF.
                final String key = String.format("NRC_D%c-ONOFF", lcn.charAt(i));
                sendKey(key);
            }

        } catch (Exception ex) {
            Logger.e(TAG, ex.toString());
            success = false;
        }
        return success;
    }

    /**
     * True only when remote control is enabled in preferences and the country code is "uk" in any
     * case, or "au" with current provider id 2.
     */
    public static boolean isDiscoverable() {
        boolean discoverable = false;
        boolean rcSupported = isSupported()
                && BeldetroApplication.get(AppPreferences.class).isRemoteControlSupported();

        if (rcSupported) {
            final String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();

            if (tvc.equalsIgnoreCase("uk")) {
                discoverable = true;
            } else if (tvc.equalsIgnoreCase("au")) {
                final long providerId = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId();
                discoverable = providerId == 2;
            }
        }
        return discoverable;
    }

    /**
     * The provider argument is not used; the answer depends on the current provider only.
     */
    public static boolean isDiscoverableForProvider(EpgProvider provider) {
        return isDiscoverable();
    }

    @Override
    public boolean isControllable() {
        // Unlike isDiscoverable this does not consult the remote-control preference: "uk" allows
        // providers 1 and 2, "au" only 2, any other code nothing.
        final long providerId = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId();
        final String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();

        if (tvc.equalsIgnoreCase("uk")) {
            return providerId == 2 || providerId == 1;
        } else if (tvc.equalsIgnoreCase("au")) {
            return providerId == 2;
        }

        return false;
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void createManualDevice(final DiscoveryService discoverer, final String id, final String ip,
                                          final RemoteControlManager.CreateManualDeviceCallback callback) {
        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_LO) {

            @Override
            protected Void doInBackground(Void... aVoid) {
                try {
                    // The description is read from port 55000 with five-second connect and read
                    // timeouts, so an unreachable address fails within that time.
                    URL location = new URL("http", ip, 55000, "/nrc/ddd.xml");
                    Parser parser = UPnP.getXMLParser();
                    parser.setConnectTimeout(5000);
                    parser.setReadTimeout(5000);
                    Node rootNode = parser.parse(location);
                    Node devNode = rootNode.getNode("device");
                    Device device = new Device(rootNode, devNode);
                    device.setLocation(location.toString());
                    if (device != null) {
                        callback.onSuccess(new PanasonicDevice(discoverer, device));
                        return null;
                    }
                } catch (Exception ex) {
                }
                callback.onError();
                return null;
            }
        }.execute();
    }

    @Override
    public String getType() {
        return "panasonic";
    }
}
