// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses.
package org.cybergarage.upnp.event;

public interface EventListener {

    /** One evented state variable of a subscribed service: subscription id, sequence, name and value. */
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
