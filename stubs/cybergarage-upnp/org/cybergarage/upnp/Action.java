// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses. A
// SOAP control action of a service, posted to the service's control URL.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Action {

    private final Service service;
    private final String name;
    private final Map<String, String> arguments = new LinkedHashMap<String, String>();
    private int statusCode;

    Action(Service service, String name, List<String> inArguments) {
        this.service = service;
        this.name = name;
        for (String argument : inArguments) {
            arguments.put(argument, "");
        }
    }

    public String getName() {
        return name;
    }

    /** Sets an input argument the action declares; other names are ignored. */
    public void setArgumentValue(String argument, String value) {
        if (arguments.containsKey(argument)) {
            arguments.put(argument, value);
        }
    }

    public void setArgumentValue(String argument, int value) {
        setArgumentValue(argument, String.valueOf(value));
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Posts the action with its arguments; true when the device answers 200. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            body.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(service.absolute(service.getControlURL())).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            statusCode = connection.getResponseCode();
            // The answer's body is read and thrown away, so no output argument values are taken
            // from the response. CyberLink's postControlAction, by contrast, sets the action's
            // output arguments from a successful answer.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                while (in.read() != -1) {
                }
                in.close();
            }
            return statusCode == 200;
        } catch (Exception e) {
            statusCode = 0;
            return false;
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
