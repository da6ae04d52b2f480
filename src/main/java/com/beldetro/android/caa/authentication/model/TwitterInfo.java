package com.beldetro.android.caa.authentication.model;

/**
 * A Twitter token and secret sent to the gateway (login, signup, connect).
 */
public class TwitterInfo {
    private String token;
    private String secret;
    private Boolean web_flow;

    public TwitterInfo(String token, String secret) {
        this.token = token;
        this.secret = secret;
        this.web_flow = false;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
