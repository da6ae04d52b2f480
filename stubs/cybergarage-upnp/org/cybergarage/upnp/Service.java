// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app and the rest
// of this stand-in use. A service of a device; its actions come from its SCPD document, read on
// first use.
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Service {

    private Device device;
    private String serviceType = "";
    private String serviceID = "";
    private String SCPDURL = "";
    private String controlURL = "";
    private String eventSubURL = "";
    private String sid = "";
    private Node scpd;

    public Service() {
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getSCPDURL() {
        return SCPDURL;
    }

    public void setSCPDURL(String url) {
        SCPDURL = url;
    }

    public String getControlURL() {
        return controlURL;
    }

    public void setControlURL(String url) {
        controlURL = url;
    }

    public String getEventSubURL() {
        return eventSubURL;
    }

    public void setEventSubURL(String url) {
        eventSubURL = url;
    }

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    String absolute(String url) {
        return device != null ? device.getAbsoluteURL(url) : url;
    }

    /** The named action of the service's SCPD, or null when it has none or the SCPD can't be read. */
    public Action getAction(String name) {
        if (scpd == null) {
            try {
                scpd = UPnP.getXMLParser().parse(new URL(absolute(SCPDURL)));
            } catch (Exception e) {
                return null;
            }
        }
        Node actionList = scpd.getNode("actionList");
        for (int i = 0; actionList != null && i < actionList.getNNodes(); i++) {
            Node action = actionList.getNode(i);
            if (name.equals(action.getNodeValue("name"))) {
                List<String> inArguments = new ArrayList<String>();
                Node argumentList = action.getNode("argumentList");
                for (int j = 0; argumentList != null && j < argumentList.getNNodes(); j++) {
                    Node argument = argumentList.getNode(j);
                    if ("in".equals(argument.getNodeValue("direction"))) {
                        inArguments.add(argument.getNodeValue("name"));
                    }
                }
                return new Action(this, name, inArguments);
            }
        }
        return null;
    }
}
