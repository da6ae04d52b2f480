/*
 * Builds the URL that removes one piece of content from a TV room. The URL combines the connector
 * base URL, both ids, the current access token and the injected tvc value, and the class is a DI
 * singleton.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TvRoomsUrls {

    private final ServiceUrls mServiceUrls;
    private final String mTvc;

    @Inject
    public TvRoomsUrls(ServiceUrls serviceUrls, @AppModule.Build_TVC String tvc) {
        mServiceUrls = serviceUrls;
        mTvc = tvc;
    }

    public String getDeleteContentUrl(String roomId, String contentId) {
        String baseUrl = mServiceUrls.getConnectorUrl(1);
        // The token is read on every call, not stored, so each URL carries whatever token is
        // current at that moment.
        final String accessToken = AuthenticationFacade.getAccessToken();
        return String.format("%s/feeds/tv_room/%s/content/%s/remove?access_token=%s&tvc=%s", baseUrl, roomId, contentId, accessToken, mTvc);
    }
}
