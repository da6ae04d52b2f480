/*
 * Builds and configures one shared Apache HTTP client and prepares requests and responses for it.
 * getHttpClient creates an AndroidHttpClient from the stored user agent on the first call and
 * returns the same client afterwards. Callers can then override timeouts per request with
 * setRequestCustomTimeouts and attach the JSON, gzip, session and identity headers through either
 * addHeaders overload. On the way back, getContentStreamReader unwraps gzip bodies as UTF-8,
 * readStream collects the body into a String, and readHeaders flattens headers into one line.
 */
package com.beldetro.android.caa.utils.comms;

import android.net.http.AndroidHttpClient;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestUtils {

    /**
     * Set on the first getHttpClient call and returned unchanged by every later call.
     */
    private static HttpClient httpClient;

    public static HttpClient getHttpClient() {

        if (httpClient == null) {

            final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

            final AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(appPreferences.getUserAgent());
            final HttpParams params = androidHttpClient.getParams();

            // Both limits are 60 seconds, given in milliseconds; a single request can override
            // them with setRequestCustomTimeouts.
            HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
            HttpConnectionParams.setSoTimeout(params, 60 * 1000);
            // Low-memory devices get an 8 KB socket buffer and others 16 KB. The pool below is
            // capped the same way, at 10 or 16 connections in total.
            HttpConnectionParams.setSocketBufferSize(params, (BeldetroApplication.isLowMemPhone ? 8 : 16) * 1024);

            ConnManagerParams.setMaxTotalConnections(params, BeldetroApplication.isLowMemPhone ? 10 : 16);
            // The per-route limit of 100 is above either total cap, so the total cap is what
            // bounds connections to one host.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute httpRoute) {
                    return 100;
                }
            });

            HttpClientParams.setRedirecting(params, true);

            httpClient = androidHttpClient;
        }

        return httpClient;
    }

    /**
     * A zero for either timeout keeps whatever value the request already has. For example, (5000,
     * 0) sets a 5-second connect timeout and leaves the socket timeout alone.
     */
    public static void setRequestCustomTimeouts(HttpRequest request, int connectionTimeout, int socketTimeout) {

        HttpParams params = request.getParams();

        // When the request already has params they are changed in place. Only a request without
        // params gets a fresh set, which setParams below attaches.
        if (params == null) {
            params = new BasicHttpParams();
        }

        if (connectionTimeout != 0) {
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        }

        if (socketTimeout != 0) {
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
        }

        request.setParams(params);
    }


    /**
     * addHeader appends rather than replaces, so calling this twice on one request sends each
     * header twice.
     */
    public static void addHeaders(HttpRequest request, String contentType) {
        final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

        request.addHeader("Accept",             "application/json");
        request.addHeader("Accept-Encoding",    "gzip");

        if (contentType != null) {
            request.addHeader("Content-Type",   contentType);
        }

        request.addHeader("X-Powered-By",     appPreferences.getHeaderPoweredBy());
        request.addHeader("X-Connected-By",   appPreferences.getHeaderConnectedBy());
        request.addHeader("Z-Session",        appPreferences.getSessionId());
        request.addHeader("Z-Identity",       appPreferences.getHeaderIdentity());

        addUserAgentHeader(request);
    }

    /**
     * Writes the same headers as the HttpRequest overload, but into a map. put replaces any
     * earlier value under the same key, and User-Agent is written directly instead of through
     * addUserAgentHeader.
     */
    public static void addHeaders(Map<String, String> headers, String contentType) {
        final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

        headers.put("Accept",             "application/json");
        headers.put("Accept-Encoding",    "gzip");

        if (contentType != null) {
            headers.put("Content-Type",   contentType);
        }

        headers.put("X-Powered-By",     appPreferences.getHeaderPoweredBy());
        headers.put("X-Connected-By",   appPreferences.getHeaderConnectedBy());
        headers.put("Z-Session",        appPreferences.getSessionId());
        headers.put("Z-Identity",       appPreferences.getHeaderIdentity());

        headers.put("User-Agent",       appPreferences.getUserAgent());
    }

    public static void addUserAgentHeader(HttpRequest request) {
        request.addHeader("User-Agent",       BeldetroApplication.get(AppPreferences.class).getUserAgent());
    }

    /**
     * Decompression happens only when the last Content-Encoding header is exactly "gzip", matched
     * case-sensitively; any other value, or no header, reads the body as it is. The text is always
     * decoded as UTF-8, whatever charset the response declares, and the body is read through a 32
     * KB buffer.
     */
    public static InputStreamReader getContentStreamReader(HttpResponse response) throws IllegalStateException, IOException {

        InputStreamReader ret;

        final Header contentEncoding = response.getLastHeader("Content-Encoding");

        final BufferedInputStream rawStream = new BufferedInputStream(response.getEntity().getContent(), 32768);

        if (contentEncoding != null && contentEncoding.getValue() != null && contentEncoding.getValue().equals("gzip")) {
            ret = new InputStreamReader(new GZIPInputStream(rawStream), "UTF-8");
        } else {
            ret = new InputStreamReader(rawStream, "UTF-8");
        }

        return ret;
    }

    /**
     * Joins the body's lines with no separator, so a body of "a\nb" comes back as "ab". Any
     * exception, including a bad gzip stream, gives null instead of a partial string.
     */
    public static String readStream(HttpResponse response) {

        String ret = null;

        try {
            final BufferedReader br = new BufferedReader(getContentStreamReader(response));
            final StringBuilder sb = new StringBuilder();

            while (true) {
                final String line = br.readLine();

                if (line == null) {
                    break;
                }

                sb.append(line);
            }

            ret = sb.toString();
        } catch (Exception e) {}

        return ret;
    }

    /**
     * Formats headers as Name:Value pairs separated by ", ", for example "Accept:application/json,
     * Age:0". A null array gives an empty string, and an exception partway through returns the
     * pairs appended so far.
     */
    public static String readHeaders(Header[] headers) {

        final StringBuilder sb = new StringBuilder();

        if (headers != null) {

            boolean first = true;

            try {
                for (Header header : headers) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }

                    sb.append(header.getName());
                    sb.append(":");
                    sb.append(header.getValue());
                }
            } catch (Exception e) {}
        }

        return sb.toString();
    }
}
