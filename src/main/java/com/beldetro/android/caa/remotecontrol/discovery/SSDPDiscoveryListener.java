/*
 * Finds remote-controllable devices on the local network through UPnP SSDP. start builds one
 * ControlPoint bound to the chosen address, registers this object as its device listener and sends
 * a root-device search, and refresh repeats that search. The library then reports arrivals and
 * departures through deviceAdded and deviceRemoved. Each arriving device is checked service by
 * service, wrapped in whichever device class claims that service type, and added to the base
 * class's discovered list.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.PanasonicDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.SamsungDevice;
import com.beldetro.android.caa.remotecontrol.devices.SkyPlusHDDevice;
import com.beldetro.android.caa.remotecontrol.devices.SonyDevice;
import com.beldetro.android.caa.remotecontrol.devices.UPnPDevice;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.net.InetAddress;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Discovery service that uses SSDP to find devices on the network
 */
public class SSDPDiscoveryListener extends DiscoveryService implements DeviceChangeListener {

    private static final String TAG = SSDPDiscoveryListener.class.getSimpleName();

    private static SSDPDiscoveryListener sharedInstance;

    /**
     * Created on the first start and kept across stop/start cycles, so this listener is registered
     * with it only once. refresh and stop use it, so both need start to have run first.
     */
    private ControlPoint controlPoint;
    private boolean keepAlive = false;

    public SSDPDiscoveryListener(CurrentProviderManager currentProviderManager) {
        super(currentProviderManager);
    }

    /**
     * Returns the one shared listener, creating it on the first call; the argument is used only
     * then, so later calls get the listener tied to the first manager.
     */
    static public SSDPDiscoveryListener getInstance(CurrentProviderManager currentProviderManager) {
        if(sharedInstance == null) {
            sharedInstance = new SSDPDiscoveryListener(currentProviderManager);
        }

        return sharedInstance;
    }

    @Override
    public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
        super.start(manager, bind);

        // Sets the process-wide http.agent property, which the platform's URL connections send as
        // the User-Agent when a request sets none, so the library's HTTP fetches carry the app's
        // agent string.
        System.setProperty("http.agent", BeldetroApplication.get(AppPreferences.class).getUserAgent() + " : SKY_skyplus");

        if(controlPoint == null) {
            controlPoint = new ControlPoint(0, 51001, new InetAddress[]{getBind()});
            controlPoint.addDeviceChangeListener(this);
        }

        // MX is the SSDP search delay in seconds: devices spread their replies over up to this
        // many seconds.
        int mx = 5;
        boolean res = controlPoint.start("upnp:rootdevice", mx);
        if(!res) {
            Log.e(TAG, "failed to start");
            // Throwing here skips setStarted, so a failed start leaves the service not marked
            // started.
            throw new Exception("Unable to start SSDP listener");
        }

        Log.d(TAG, "started");
        super.setStarted();
    }

    @Override
    public void stop(boolean force) throws Exception {
        // An unforced stop with keep-alive on does nothing, and the base service stays started. If
        // the control point fails to stop, the exception is thrown before the base stop runs.
        if(force || !keepAlive) {
            boolean res = controlPoint.stop();
            if(!res) {
                Log.e(TAG, "failed to stop");
                throw new Exception("Unable to stop SSDP listener");
            }

            Log.d(TAG, "stopped");

            super.stop(force);
        }
    }

    @Override
    public void deviceAdded(Device device) {
        try {
            Logger.d(TAG, String.format("Device added: %s", device.getDeviceType()));

            // insert a dummy "test RCR" service for Samsung remote control receivers that lack one
            if(device.getDeviceType().equals("urn:samsung.com:device:RemoteControlReceiver:1") && device.getService("urn:samsung.com:service:TestRCRService:1") == null) {
                Service s = new Service();
                s.setServiceType("urn:samsung.com:service:TestRCRService:1");
                s.setControlURL(device.getAbsoluteURL("/"));
                device.addService(s);
            }

            // The if/else chain lets each service yield at most one device. A UPnP device with
            // several matching services yields one wrapped device per service, and duplicates by
            // unique identifier are dropped below.
            for(Service s: (Iterable<Service>) device.getServiceList()) {
                RemoteControllableDevice dev = null;

                Log.d(TAG, String.format("... has service: %s", s.getServiceType()));

                if(SamsungDevice.isDiscoverable() && s.getServiceType().equals("urn:samsung.com:service:TestRCRService:1")) {
                    dev = new SamsungDevice(this, new UPnPDevice(this, device, s));
                } else if(PanasonicDevice.isDiscoverable() && s.getServiceType().equals("urn:panasonic-com:service:p00NetworkControl:1")) {
                    dev = new PanasonicDevice(this, new UPnPDevice(this, device, s));
                } else if(SonyDevice.isDiscoverable() && s.getServiceType().equals("urn:schemas-sony-com:service:IRCC:1")) {
                    dev = new SonyDevice(this, new UPnPDevice(this, device, s));
                } else if(SkyPlusHDDevice.isDiscoverable() && s.getServiceType().equals("urn:schemas-nds-com:service:SkyPlay:2")) {
                    dev = new SkyPlusHDDevice(this, new UPnPDevice(this, device, s));
                }

                if(dev != null && !hasDiscoveredDeviceWithId(dev.getUniqueIdentifier())) {
                    addDevice(dev);
                }
            }
        } catch(Exception ex) {
            // Failures are printed and swallowed, so devices added before the error stay added and
            // the library callback returns normally.
            ex.printStackTrace();
        }
    }

    @Override
    public void deviceRemoved(Device device) {
        // Looks the device up by its UDN; if nothing is registered under that id, the removal is
        // ignored.
        RemoteControllableDevice dev = getDevice(device.getUDN());
        if(dev != null) {
            removeDevice(dev);
        }
    }

    @Override
    public void refresh() throws Exception {
        int mx = 5;
        // Sends another root-device search; replies arrive later through deviceAdded, so this
        // returns before anything is found.
        controlPoint.search("upnp:rootdevice", mx);
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    /**
     * When set, the listener is only stopped if the stop is forced
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public boolean isEnabledForProvider(EpgProvider provider) {
        // Enabled when any of the four device classes is discoverable for the given provider.
        return SonyDevice.isDiscoverableForProvider(provider) || PanasonicDevice.isDiscoverableForProvider(provider) || SamsungDevice.isDiscoverableForProvider(provider) || SkyPlusHDDevice.isDiscoverableForProvider(provider);
    }

    @Override
    public String getName() {
        return "SSDP";
    }

    @Override
    public String getType() {
        return "ssdp";
    }

}
