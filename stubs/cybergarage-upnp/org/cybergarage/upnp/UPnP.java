// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses.
package org.cybergarage.upnp;

import org.cybergarage.xml.Parser;

public final class UPnP {

    private UPnP() {
    }

    public static Parser getXMLParser() {
        return new Parser();
    }
}
