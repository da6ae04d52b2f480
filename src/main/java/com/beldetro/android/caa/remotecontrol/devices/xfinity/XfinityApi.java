/*
 * Supplies scribe's OAuth 2.0 flow with Xfinity's endpoints and hands the built config to
 * XfinityOAuth20ServieImpl. The endpoints are read from AppGlobals on each call rather than kept
 * in fields.
 */
package com.beldetro.android.caa.remotecontrol.devices.xfinity;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

/**
 * The Xfinity OAuth 2.0 endpoints, taken from AppGlobals' Xfinity configuration. The token
 * endpoint is posted to and answers JSON; the service built is an XfinityOAuth20ServieImpl.
 */
public class XfinityApi extends DefaultApi20 {

    @Override
    public String getAccessTokenEndpoint() {
        return BeldetroApplication.get(AppGlobals.class).getXfinityAccessTokenUrl();
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        // The callback is percent-encoded before AppGlobals builds the authorization URL around
        // it, so the callback's own slashes and query characters stay inside one value.
        return BeldetroApplication.get(AppGlobals.class).getXfinityAuthorizationUrl(OAuthEncoder.encode(config.getCallback()));
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        // The token endpoint's reply is parsed as JSON for its access_token.
        return new JsonTokenExtractor();
    }

    @Override
    public OAuthService createService(OAuthConfig config) {
        return new XfinityOAuth20ServieImpl(this, config);
    }
}
