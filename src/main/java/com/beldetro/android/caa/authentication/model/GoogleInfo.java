package com.beldetro.android.caa.authentication.model;

/**
 * A Google one-time server auth code sent to the gateway (login, signup, connect); the gateway
 * exchanges it for its own tokens.
 */
public class GoogleInfo {
    private String code;

    public GoogleInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
