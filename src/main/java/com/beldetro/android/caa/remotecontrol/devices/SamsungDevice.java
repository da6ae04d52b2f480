/*
 * Controls a Samsung TV through its remote-control receiver over a raw socket on port 55000 of the
 * host in the UPnP description URL. Each key press opens a connection, sends an authentication
 * packet carrying this device's IP and MAC address and an app name, then a key packet, closes the
 * connection and pauses 200 ms. A channel change first sends KEY_TV, then zero-padded digits. The
 * discovery, control and manual-creation rules match the Panasonic device, with a different
 * description URL and port.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import misc.AsyncTask;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;

public class SamsungDevice extends SocketDevice {

    private static final String TAG = SamsungDevice.class.getSimpleName();

    private UPnPDevice upnpDevice;

    public SamsungDevice(DiscoveryService discoverer, Device device) throws MalformedURLException {
        this(discoverer,
                new UPnPDevice(discoverer, device, device.getService("urn:samsung.com:service:TestRCRService:1")));
    }

    public SamsungDevice(DiscoveryService discoverer, UPnPDevice upnpDevice) {
        super(discoverer, upnpDevice.getUniqueIdentifier(), upnpDevice.getFriendlyName());
        this.upnpDevice = upnpDevice;
    }

    /**
     * Returns null when either address is unknown, which makes sendKey give up before connecting.
     */
    private byte[] getPairingPacket() throws IOException {
        String ip = getIPAddress();
        String mac = getMACAddress();

        if (ip == null || mac == null) {
            return null;
        }

        // The payload is a 100 code followed by base64-encoded IP, MAC and name fields.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        appendShortToData(data, (short) 100);
        appendBase64StringToData(data, ip);
        appendBase64StringToData(data, mac);
        appendBase64StringToData(data, "Beamly Remote");

        byte[] dataBytes = data.toByteArray();

        ByteArrayOutputStream dataWithHeader = new ByteArrayOutputStream();
        appendByteToData(dataWithHeader, (byte) 0);
        appendStringToData(dataWithHeader, "iphone..iapp.samsung");
        // The length prefix counts only the payload bytes, so the payload must be complete before
        // the header is written.
        appendShortToData(dataWithHeader, (short) dataBytes.length);
        dataWithHeader.write(dataBytes);

        return dataWithHeader.toByteArray();
    }

    /**
     * Key packet: a zero byte, an app string containing the friendly name, the byte 13, two zero
     * shorts and the base64-encoded key name.
     */
    byte[] getPacketForKey(String key) throws IOException {
        ByteArrayOutputStream dataWithHeader = new ByteArrayOutputStream();
        appendByteToData(dataWithHeader, (byte) 0);
        appendStringToData(dataWithHeader, String.format("iphone.%s.iapp.samsung", this.getFriendlyName()));
        appendByteToData(dataWithHeader, (byte) 13);
        appendShortToData(dataWithHeader, (short) 0);
        appendShortToData(dataWithHeader, (short) 0);
        appendBase64StringToData(dataWithHeader, key);
        return dataWithHeader.toByteArray();
    }

    /**
     * Returns false only when no pairing packet can be built; connection or write errors are
     * thrown as IOException instead.
     */
    public boolean sendKey(String key) throws IOException {
        byte[] pairingData = getPairingPacket();

        if (pairingData == null) {
            return false;
        }

        this.connectToHost(this.upnpDevice.getDeviceDescriptorURL().getHost(), 55000);

        try {
            this.sendData(pairingData);
            this.sendData(getPacketForKey(key));
        } finally {
            // Closing in finally releases the socket even when a write fails; the pause below then
            // is skipped because the exception propagates.
            disconnect();
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Do nothing
        }

        return true;
    }

    @Override
    public boolean changeChannelToLCN(final String lcn) {
        boolean success = false;
        try {
            // If KEY_TV cannot be sent no digits follow and the result is false.
            if (sendKey("KEY_TV")) {
                if (lcn.length() < 3) {
                    // Pads short numbers to three digits, e.g. "7" sends KEY_TV, KEY_0, KEY_0,
                    // KEY_7.
                    for (int i = 0; i < 3 - lcn.length(); i++) {
                        if (!sendKey("KEY_0")) {
                            return success;
                        }
                    }
                }

                for (int i = 0; i < lcn.length(); i++) {
                    final String key = String.format("KEY_%c", lcn.charAt(i));
                    // The first failed key ends the sequence with false; keys already sent stay
                    // sent.
                    if (!sendKey(key)) {
                        return success;
                    }
                }
                success = true;
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.toString());
        }
        return success;
    }

    /**
     * True only when remote control is enabled and the country code is "uk" in any case, or "au"
     * with current provider id 2.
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
     * The provider argument is not used.
     */
    public static boolean isDiscoverableForProvider(EpgProvider provider) {
        return isDiscoverable();
    }

    @Override
    public boolean isControllable() {
        // Does not check the remote-control preference: "uk" allows providers 1 and 2, "au" only
        // 2, any other code nothing.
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
                    // The description is read from port 52235 with five-second timeouts; the
                    // socket used for keys is port 55000.
                    URL location = new URL("http", ip, 52235, "/rcr/RemoteControlReceiver.xml");
                    Parser parser = UPnP.getXMLParser();
                    parser.setConnectTimeout(5000);
                    parser.setReadTimeout(5000);
                    Node rootNode = parser.parse(location);
                    Node devNode = rootNode.getNode("device");
                    Device device = new Device(rootNode, devNode);
                    device.setLocation(location.toString());
                    if (device != null) {
                        callback.onSuccess(new SamsungDevice(discoverer, device));
                        return null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.onError();
                return null;
            }
        }.execute();
    }

    @Override
    public String getType() {
        return "samsung";
    }
}
