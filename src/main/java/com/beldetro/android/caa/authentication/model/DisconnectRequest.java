package com.beldetro.android.caa.authentication.model;

/**
 * Using for creating a request to disconnect to social network using post request.
 */
public class DisconnectRequest {

    /**
     * String use for disconnecting.
     */
    private String disconnect;

    /**
     * Creates DisconnectRequest object to disconnect from "twitter".
     * @return A new post request with the "twitter" key
     */
    public static DisconnectRequest createDisconnectFromTwitter() {
        // The three factories differ only in this lower-case network name, which is the request's
        // only field.
        DisconnectRequest request = new DisconnectRequest();
        request.setDisconnect("twitter");
        return request;
    }

    /**
     * Creates DisconnectRequest object to disconnect from facebook.
     * @return A new post request with the "facebook" key
     */
    public static DisconnectRequest createDisconnectFromFacebook() {
        DisconnectRequest request = new DisconnectRequest();
        request.setDisconnect("facebook");
        return request;
    }

    /**
     * Creates DisconnectRequest object to disconnect from google.
     * @return A new post request with the "google" key
     */
    public static DisconnectRequest createDisconnectFromGoogle() {
        DisconnectRequest request = new DisconnectRequest();
        request.setDisconnect("google");
        return request;
    }

    /**
     * Get value of "disconnect".
     * @return value of "disconnect"
     */
    public String getDisconnect() {
        return disconnect;
    }

    /**
     * Set value for "disconnect".
     * @param disconnect value to set
     */
    public void setDisconnect(String disconnect) {
        // Accepts any string, but the factories only ever produce "twitter", "facebook" or
        // "google".
        this.disconnect = disconnect;
    }
}
