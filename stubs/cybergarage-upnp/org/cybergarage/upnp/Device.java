// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app and the rest
// of this stand-in use. A root device read from its description document.
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Device {

    private final Node rootNode;
    private final Node deviceNode;
    private final List<Service> services = new ArrayList<Service>();
    private String location = "";

    public Device(Node rootNode, Node deviceNode) {
        this.rootNode = rootNode;
        this.deviceNode = deviceNode;
        Node serviceList = deviceNode.getNode("serviceList");
        if (serviceList != null) {
            for (int i = 0; i < serviceList.getNNodes(); i++) {
                Node serviceNode = serviceList.getNode(i);
                Service service = new Service();
                service.setServiceType(serviceNode.getNodeValue("serviceType"));
                service.setServiceID(serviceNode.getNodeValue("serviceId"));
                service.setSCPDURL(serviceNode.getNodeValue("SCPDURL"));
                service.setControlURL(serviceNode.getNodeValue("controlURL"));
                service.setEventSubURL(serviceNode.getNodeValue("eventSubURL"));
                addService(service);
            }
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceType() {
        return deviceNode.getNodeValue("deviceType");
    }

    public String getFriendlyName() {
        return deviceNode.getNodeValue("friendlyName");
    }

    public String getUDN() {
        return deviceNode.getNodeValue("UDN");
    }

    public List<Service> getServiceList() {
        return services;
    }

    public void addService(Service service) {
        service.setDevice(this);
        services.add(service);
    }

    /** The service of this type, or null. */
    public Service getService(String serviceType) {
        for (Service service : services) {
            if (serviceType.equals(service.getServiceType())) {
                return service;
            }
        }
        return null;
    }

    /** The path of the description document within its location. */
    public String getDescriptionFilePath() {
        try {
            return new URL(location).getFile();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * A URL of the description made absolute against its URLBase, or else its location. An
     * absolute URL is returned as it is.
     */
    public String getAbsoluteURL(String url) {
        if (url == null) {
            url = "";
        }
        if (url.contains("://")) {
            return url;
        }
        String base = rootNode != null ? rootNode.getNodeValue("URLBase") : "";
        if (base.length() == 0) {
            base = location;
        }
        try {
            return new URL(new URL(base), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
