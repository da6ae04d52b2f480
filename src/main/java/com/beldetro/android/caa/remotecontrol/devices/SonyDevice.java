/*
 * Drives a networked TV by posting IRCC key codes to a UPnP SOAP control service. The constructor
 * that takes a discovered UPnP device wraps the device's IRCC service in a UPnPDevice, and sendKey
 * posts every key to that service's control URL. changeChannelToLCN turns each digit of the
 * channel number into one key, ends with a confirm key, and pauses after every press.
 * isDiscoverable and isControllable decide availability from the stored TV country code and the
 * current EPG provider id. createManualDevice fetches a device description over HTTP in the
 * background and reports the outcome through its callback.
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

public class SonyDevice extends SOAPDevice
{
    private static final String TAG = SonyDevice.class.getSimpleName();

    /**
     * Set once in the constructor and used by every key press, which is posted to its control URL.
     */
    private UPnPDevice upnpDevice;

    public SonyDevice(DiscoveryService discoverer, org.cybergarage.upnp.Device device) throws MalformedURLException
    {
        // Picks the IRCC service from the device description, so the control URL used by sendKey
        // belongs to that service. A malformed service URL surfaces here as MalformedURLException.
        this(discoverer, new UPnPDevice(discoverer, device, device.getService("urn:schemas-sony-com:service:IRCC:1")));
    }

    public SonyDevice(DiscoveryService discoverer, UPnPDevice upnpDevice)
    {
        // The identifier and display name are taken from the UPnP wrapper, so both objects report
        // the same unique identifier.
        super(discoverer, upnpDevice.getUniqueIdentifier(), upnpDevice.getFriendlyName());

        this.upnpDevice = upnpDevice;
    }

    void sendKey(String irccCode) throws IOException
    {
        // Each call is one X_SendIRCC action with a single IRCCCode argument. An IOException
        // propagates, and in changeChannelToLCN it stops the rest of the sequence.
        callSOAPEndpoint(upnpDevice.getControlURL(), "urn:schemas-sony-com:service:IRCC:1", "X_SendIRCC", "IRCCCode", irccCode);
        // Every key is followed by a fixed 700 ms pause, so a three-digit number takes at least
        // 2.1 s before the confirm key. An interrupt is swallowed and only cuts the pause short.
        try { Thread.sleep(700); } catch (InterruptedException err) { }
    }

    public boolean changeChannelToLCN(String lcn)
    {
        boolean success = true;

        // The table is indexed by digit value: entry d is sent for the character 'd', so the order
        // must stay 0 to 9.
        final String[] numericCodes = new String[] {
            "AAAAAQAAAAEAAAAJAw==",
            "AAAAAQAAAAEAAAAAAw==",
            "AAAAAQAAAAEAAAABAw==",
            "AAAAAQAAAAEAAAACAw==",
            "AAAAAQAAAAEAAAADAw==",
            "AAAAAQAAAAEAAAAEAw==",
            "AAAAAQAAAAEAAAAFAw==",
            "AAAAAQAAAAEAAAAGAw==",
            "AAAAAQAAAAEAAAAHAw==",
            "AAAAAQAAAAEAAAAIAw==",
        };
        final String ok_key = "AAAAAQAAAAEAAABlAw==";

        try
        {
            for (int i = 0; i < lcn.length(); ++i)
            {
                // For lcn "101" this sends entries 1, 0, 1. A non-digit character gives an index
                // outside 0 to 9, which throws and makes the method return false. An empty string
                // sends only the confirm key.
                String key = numericCodes[lcn.charAt(i) - '0'];
                sendKey(key);
            }
            // Adds 300 ms to the last digit's 700 ms before the confirm key.
            try { Thread.sleep(300); } catch (InterruptedException err) { }
            sendKey(ok_key);
        }
        catch (Exception ex)
        {
            // Digits sent before the failure have already reached the TV; only the return value
            // reports the error.
            Logger.e(TAG, ex.toString());
            success = false;
        }

        return success;
    }

    @Override
    public String getType() { return "sony"; }

    public static boolean isDiscoverable()
    {
        // The country check below runs only when the remote-control preference is on.
        boolean rc = SonyDevice.isSupported() && BeldetroApplication.get(AppPreferences.class).isRemoteControlSupported();

        // discoverable in UK and AU
        if (rc)
        {
            String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();

            if (tvc.equalsIgnoreCase("uk"))
            {
                rc = true;
            }
            else if (tvc.equalsIgnoreCase("au"))
            {
                // In "au" discovery also needs provider id 2; any other country code disables it.
                rc = (BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId() == 2L);
            }
            else
            {
                rc = false;
            }
        }

        return rc;
    }

    public static boolean isDiscoverableForProvider(EpgProvider provider)
    {
        // The provider argument is ignored, so the result is the same as isDiscoverable.
        return isDiscoverable();
    }

    @Override
    public boolean isControllable()
    {
        boolean controllable = false;

        // The remote-control preference is not consulted here: "uk" accepts provider ids 1 or 2,
        // "au" accepts only 2, and anything else gives false.
        long currentProviderId = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId();
        String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();
        if (tvc.equalsIgnoreCase("uk"))
        {
            controllable = (currentProviderId == 2L) || (currentProviderId == 1L);
        }
        else if (tvc.equalsIgnoreCase("au"))
        {
            controllable = (currentProviderId == 2L);
        }
        else
        {
            controllable = false;
        }

        return controllable;
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void createManualDevice(final DiscoveryService discoverer, String id, final String ip, final RemoteControlManager.CreateManualDeviceCallback callback)
    {
        // The HTTP fetch runs in doInBackground on AsyncTask.NETWORK_EXECUTOR_LO, so the callback
        // is invoked from that task and not from the caller.
        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_LO)
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // The description is always fetched from port 55000 at a fixed path on the
                    // given host.
                    URL location = new URL("http", ip, 55000, "/dmr/xyz.xml");
                    org.cybergarage.xml.Parser parser = org.cybergarage.upnp.UPnP.getXMLParser();
                    // Both limits are 5 s, so an unresponsive host fails within about 5 s to
                    // connect plus 5 s to read.
                    parser.setConnectTimeout(5000);
                    parser.setReadTimeout(5000);
                    org.cybergarage.xml.Node rootNode = parser.parse(location);
                    org.cybergarage.xml.Node devNode = rootNode.getNode("device");
                    org.cybergarage.upnp.Device device =  new org.cybergarage.upnp.Device(rootNode, devNode);
                    // Records where the description was fetched on the device built from the root
                    // node and its "device" child.
                    device.setLocation(location.toString());

                    if (device != null)
                    {
                        // Building the SonyDevice can throw MalformedURLException, which lands in
                        // the catch below and ends in onError.
                        callback.onSuccess(new SonyDevice(discoverer, device));
                        return null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // if it reaches here, error has occurred
                callback.onError();
                return null;
            }
        }.execute();
    }
}
