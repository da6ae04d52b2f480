package com.beldetro.android.caa.authentication.model;

/**
 * A Facebook access token sent to the gateway (login, signup, connect).
 */
public class FacebookInfo {
    private String token;
    private Boolean web_flow;

    public FacebookInfo(String token) {
        this.token = token;
        this.web_flow = false;
    }

    public String getToken() {
        return token;
    }
}
