package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Stand-in for the Facebook SDK (not served): reading Graph API answers, and the HTTP helpers the
 * stand-in's Facebook class uses.
 */
public final class Util {

    private Util() {
    }

    /**
     * Parses a Graph API answer. An error body ({"error": {...}}, or "false") throws FacebookError
     * with Facebook's message, type and code; "true" reads as {"value": true}.
     */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if (response.equals("false")) {
            throw new FacebookError("request failed");
        }
        if (response.equals("true")) {
            response = "{value : true}";
        }
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            if (error == null) {
                throw new FacebookError(json.getString("error"));
            }
            throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
        }
        return json;
    }

    /** "a=1&b=2" from the bundle's string values, URL-encoded. */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode((String) value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The fields of "a=1&b=2" as a bundle. */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            try {
                for (String pair : s.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    /**
     * The top-level values of a JSON answer as a bundle of strings, the way a dialog's redirect URL
     * carries them: an array's items as key[0], key[1]...
     */
    static Bundle toBundle(JSONObject json) {
        Bundle values = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            org.json.JSONArray array = json.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    values.putString(key + "[" + i + "]", array.optString(i));
                }
            } else {
                values.putString(key, json.optString(key));
            }
        }
        return values;
    }

    /**
     * Sends a request and returns the body, also for an error status (Graph errors come as JSON
     * bodies that parseJson turns into FacebookError).
     */
    public static String openUrl(String url, String method, Bundle params) throws IOException {
        String query = encodeUrl(params);
        if ("GET".equals(method) && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (!"GET".equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(query.getBytes("UTF-8"));
            }
        }
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
