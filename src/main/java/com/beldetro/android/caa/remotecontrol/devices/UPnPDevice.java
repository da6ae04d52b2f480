/*
 * Holds the addresses a SOAP client needs for one UPnP service on one device. The constructor that
 * takes cybergarage objects resolves the service's control, event-subscription and SCPD paths
 * against the device into absolute strings. It then delegates to the string constructor, which
 * parses each one into a URL. SonyDevice reads the control URL from it to know where to post
 * commands. As a remote it does nothing: it is not discoverable or controllable, and
 * changeChannelToLCN reports success without sending anything.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;

import java.net.MalformedURLException;
import java.net.URL;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class UPnPDevice extends SOAPDevice
{
    /**
     * Set only by the constructor that takes cybergarage objects; null when the object is built
     * from strings.
     */
    private Device device;
    private Service service;

    private URL deviceDescriptorURL;
    private String serviceType;
    private String serviceId;
    private URL controlURL;
    private URL eventSubURL;
    private URL SCPDURL;

    public UPnPDevice(DiscoveryService discoverer, Device device, Service service) throws MalformedURLException
    {
        // The description path and the three service paths are made absolute through the device,
        // so relative paths in the description still yield valid URLs below.
        this(discoverer, device.getUDN(), device.getFriendlyName(),
             device.getAbsoluteURL(device.getDescriptionFilePath()),
             service.getServiceType(),
             service.getServiceID(),
             device.getAbsoluteURL(service.getControlURL()),
             device.getAbsoluteURL(service.getEventSubURL()),
             device.getAbsoluteURL(service.getSCPDURL()));

        this.device = device;
        this.service = service;
    }

    public UPnPDevice(DiscoveryService discoverer, String uniqueIdentifier, String friendlyName,
                      String deviceDescriptorURL, String serviceType, String serviceId,
                      String controlURL, String eventSubURL, String SCPDURL) throws MalformedURLException
    {
        super(discoverer, uniqueIdentifier, friendlyName);

        // Every string must be an absolute, well-formed URL; any bad one aborts construction with
        // MalformedURLException.
        this.deviceDescriptorURL = new URL(deviceDescriptorURL);
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = new URL(controlURL);
        this.eventSubURL = new URL(eventSubURL);
        this.SCPDURL = new URL(SCPDURL);
    }

    public URL getDeviceDescriptorURL() { return deviceDescriptorURL; }
    public String getServiceType() { return serviceType; }
    public String getServiceId() { return serviceId; }
    public URL getControlURL() { return controlURL; }
    public URL getEventSubURL() { return eventSubURL; }
    public URL getSCPDURL() { return SCPDURL; }

    public Device getDevice() { return device; }
    public Service getService() { return service; }

    public String getType() { return "upnp"; }

    @Override
    public boolean changeChannelToLCN(String lcn) {
        return true;
    }

    public static boolean isDiscoverable()
    {
        // Never offered by discovery; instances come only from device classes such as SonyDevice
        // that wrap them.
        return false;
    }

    @Override
    public boolean isControllable() {
        return false;
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

}
