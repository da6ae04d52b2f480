/*
 * Implements the scribe OAuthService for an OAuth 2.0 authorisation-code flow. The authorisation
 * URL comes from the API, getAccessToken exchanges the returned code for tokens, and refreshToken
 * trades the stored refresh token for new ones. Both exchanges send form parameters with HTTP
 * Basic client credentials. They return a RefreshableToken whose access part is parsed by the
 * API's extractor and whose refresh part is pulled from the JSON body by a regex. signRequest then
 * attaches the access token to each API call as a query parameter.
 */
package com.beldetro.android.caa.remotecontrol.devices.xfinity;

import android.util.Base64;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class XfinityOAuth20ServieImpl implements OAuthService {

    private static final String VERSION = "2.0";

    private final DefaultApi20 api;
    private final OAuthConfig config;

    /**
     * Default constructor
     * 
     * @param api
     *            OAuth2.0 api information
     * @param config
     *            OAuth 2.0 configuration param object
     */
    public XfinityOAuth20ServieImpl(DefaultApi20 api, OAuthConfig config) {
        this.api = api;
        this.config = config;
    }

    public RefreshableToken getAccessToken(Token requestToken, Verifier verifier) {
        OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getAccessTokenEndpoint());

        request.addBodyParameter("grant_type", "authorization_code");
        request.addBodyParameter("code", verifier.getValue());
        request.addBodyParameter("redirect_uri", config.getCallback());
        String apiData = config.getApiKey() + ":" + config.getApiSecret();
        byte[] data = apiData.getBytes();
        // NO_WRAP keeps the base64 of apiKey:apiSecret on one line, since a header value cannot
        // contain line breaks.
        String authHeaderBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        request.addHeader("Authorization", "Basic " + authHeaderBase64);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        Response response = request.send();
        String refreshToken = null;
        String res = response.getBody();
        Logger.d("XfinityOAuth20ServiceImpl", "Token response code: " + response.getCode());
        // Matches non-space characters lazily up to the next quote, e.g. "refresh_token": "abc"
        // yields abc; if there is no match, the refresh token stays null.
        Pattern p = Pattern.compile("\"refresh_token\":\\s*\"(\\S*?)\"");
        Matcher matches = p.matcher(res);
        if (matches.find()) {
            refreshToken = matches.group(1);
        }
        return new RefreshableToken(api.getAccessTokenExtractor().extract(res), refreshToken);
    }
    
    public RefreshableToken refreshToken(RefreshableToken oldRefreshableToken) {
        // Posts to the URL from AppGlobals rather than the API's access-token endpoint, using the
        // same verb.
        OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), BeldetroApplication.get(AppGlobals.class).getXfinityAccessTokenUrl());

        request.addBodyParameter("grant_type", "refresh_token");
        request.addBodyParameter("refresh_token", oldRefreshableToken.getRefreshToken());
        request.addBodyParameter("redirect_uri", config.getCallback());
        String apiData = config.getApiKey() + ":" + config.getApiSecret();
        byte[] data = apiData.getBytes();
        String authHeaderBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        request.addHeader("Authorization", "Basic " + authHeaderBase64);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        Response response = request.send();
        String refreshToken = null;
        String res = response.getBody();
        Logger.d("XfinityOAuth20ServiceImpl", "Token response code: " + response.getCode());
        Pattern p = Pattern.compile("\"refresh_token\":\\s*\"(\\S*?)\"");
        Matcher matches = p.matcher(res);
        if (matches.find()) {
            refreshToken = matches.group(1);
        }
        // The new refresh token comes from this response; if the server omits one, the returned
        // token has a null refresh token.
        return new RefreshableToken(api.getAccessTokenExtractor().extract(res), refreshToken);
    }
    
    @Override
    public Token getRequestToken() {
        // OAuth 2.0 has no request-token step, so this always throws.
        throw new UnsupportedOperationException("Unsupported operation, please use 'getAuthorizationUrl' and redirect your users there");
    }

    /**
     * {@inheritDoc}
     */
    public String getVersion() {
        return VERSION;
    }

    /**
     * {@inheritDoc}
     */
    public void signRequest(Token accessToken, OAuthRequest request) {
        // Adds the token as an access_token query parameter rather than a header or signature.
        request.addQuerystringParameter("access_token", accessToken.getToken());
    }

    /**
     * {@inheritDoc}
     */
    public String getAuthorizationUrl(Token requestToken) {
        // The request token is ignored; the URL depends only on the config.
        return api.getAuthorizationUrl(config);
    }

}
