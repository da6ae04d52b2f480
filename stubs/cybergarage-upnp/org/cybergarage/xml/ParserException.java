// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses.
package org.cybergarage.xml;

public class ParserException extends Exception {

    public ParserException(Throwable cause) {
        super(cause);
    }
}
