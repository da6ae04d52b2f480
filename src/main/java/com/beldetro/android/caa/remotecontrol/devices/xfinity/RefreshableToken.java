/*
 * Extends the scribe Token with an OAuth 2.0 refresh token, copying the token, secret and raw
 * response from an existing token.
 */
package com.beldetro.android.caa.remotecontrol.devices.xfinity;

import org.scribe.model.Token;

public class RefreshableToken extends Token {

    private static final long serialVersionUID = -6427454591387040435L;

    private String refreshToken;

    public RefreshableToken(Token token, String token_refresh) {
        super(token.getToken(), token.getSecret(), getRawResponseSafe(token));
        this.refreshToken = token_refresh;
    }

    /**
     * Returns null instead of propagating anything thrown by getRawResponse, so construction does
     * not fail when no raw response is available.
     */
    private static String getRawResponseSafe(Token token) {
        String token_raw = null;
        try {
            token_raw = token.getRawResponse();
        } catch (Throwable e) {

        }
        return token_raw;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
