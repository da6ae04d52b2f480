/*
 * Base for devices controlled over HTTP. Subclasses open and configure an HttpURLConnection and
 * pass it to sendRequest, which writes an optional UTF-8 body and reads the reply back as a UTF-8
 * string, unzipping gzip-encoded replies on the way.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * A device driven by HTTP requests.
 */
public abstract class HTTPDevice extends RemoteControllableDevice {

    public HTTPDevice(DiscoveryService discoverer, String uniqueIdentifier, String friendlyName) {
        super(discoverer, uniqueIdentifier, friendlyName);
    }

    /**
     * Writes the body (if any) on the prepared connection and returns the response body, the error
     * body for an error status, or "" when there is none.
     */
    protected String sendRequest(HttpURLConnection connection, String body) throws IOException {
        if (body != null) {
            byte[] bytes = body.getBytes("UTF-8");
            connection.setDoOutput(true);
            // Content-Length is the byte count, not the character count: "é" is one char but two
            // UTF-8 bytes, so using body.length() would cut the body short.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        // For a status of 400 or more, getInputStream throws, so the error stream is read instead;
        // it is null when the server sent no error body.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        // The stream is only unzipped when the server declared gzip; a null content encoding makes
        // equalsIgnoreCase return false.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return response.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
