/*
 * Adds to HTTPDevice a helper that posts a SOAP action with one argument: it sets the request
 * headers, wraps the argument in a SOAP envelope, sends it through the inherited sendRequest and
 * logs the resulting status code.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class SOAPDevice extends HTTPDevice {

    public SOAPDevice(DiscoveryService discoverer, String uniqueIdentifier, String friendlyName) {
        super(discoverer, uniqueIdentifier, friendlyName);
    }

    public String callSOAPEndpoint(URL url, String namespace, String action, String parameter, String value) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.addRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.addRequestProperty("Connection", "keep-alive");
        connection.addRequestProperty("Accept", "*/*");
        // The action header is the namespace and action joined by '#' and quoted, e.g.
        // "urn:panasonic-com:service:p00NetworkControl:1#X_SendKey".
        connection.addRequestProperty("Soapaction", String.format("\"%s#%s\"", namespace, action));
        connection.setRequestProperty("Accept-Language", "en-us");
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        for (Map.Entry<String, List<String>> item : connection.getRequestProperties().entrySet()) {
            Logger.d("SOAP Device", String.format("Header %s", item.getKey()));
        }

        // The action element carries the namespace, and parameter and value are inserted as given,
        // e.g. <X_KeyEvent>NRC_D5-ONOFF</X_KeyEvent> inside <u:X_SendKey>.
        String body = String.format("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:%s xmlns:u=\"%s\"><%s>%s</%s></u:%s></s:Body></s:Envelope>", action,
                namespace, parameter, value, parameter, action);
        Logger.d("SOAP Device", String.format("Sending to %s: %s", url, body));
        Logger.d("SOAP Device", String.format("Soapaction: %s", String.format("%s#%s", namespace, action)));
        String response = super.sendRequest(connection, body);
        // The status is read after sendRequest and only logged; the response body is returned
        // whatever the code.
        int statusCode = connection.getResponseCode();
        Logger.d("SOAP Device", String.format("HTTP Status Code: %d", statusCode));

        return response;
    }

}
