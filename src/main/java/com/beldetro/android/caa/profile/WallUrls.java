/*
 * Builds the connector service URLs for wall posts, replies, sharing, deletion and abuse reports.
 * Every method reads the base URL from ServiceUrls and the access token from AuthenticationFacade
 * at call time, so a token obtained or cleared after injection shows up in the next URL built. The
 * two user-wall read methods switch to the public connector base and leave out the token when none
 * is available. The /me methods and the remaining user methods always append the token.
 */
package com.beldetro.android.caa.profile;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WallUrls {
    private final ServiceUrls mServiceUrls;
    private final String TVC;

    @Inject
    public WallUrls(final ServiceUrls serviceUrls, @AppModule.Build_TVC String tvc) {
        mServiceUrls = serviceUrls;
        TVC = tvc.toLowerCase(Locale.ENGLISH);
    }

    public String getMyWallUrl(){
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(connectorUrl + "/me/wall/posts?access_token=%s", accessToken);
    }

    /**
     * With a token, userId "42" yields the authenticated base plus
     * "/user/42/wall/posts?access_token=...". With a null token it yields the public base plus
     * "/user/42/wall/posts", so a URL is still produced when no token is available.
     */
    public String getUserWallUrl(String userId){
        String wallUrl;
        String accessToken = AuthenticationFacade.getAccessToken();
        if(accessToken != null){
            String connectorUrl = mServiceUrls.getConnectorUrl(2);
            wallUrl = String.format(connectorUrl + "/user/%s/wall/posts?access_token=%s", userId, accessToken);
        }else{
            String connectorPublicUrl = mServiceUrls.getConnectorPublicUrl(2);
            wallUrl = String.format(connectorPublicUrl + "/user/%s/wall/posts", userId);
        }
        return wallUrl;
    }

    public String getShareUrl() {
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        // Only the share URL carries the lower-cased TVC value, as a second query parameter.
        return String.format(connectorUrl + "/me/share?access_token=%s&tvc=%s", accessToken, TVC);
    }

    public String getReplyUrlForMe(String contentId) {
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(connectorUrl + "/me/wall/post/%s/replies?access_token=%s", contentId, accessToken);
    }

    /**
     * Uses the same token or public split as getUserWallUrl, with the content id inserted as a
     * further path segment after "post".
     */
    public String getReplyUrlForUser(String userId, String contentId) {
        String wallUrl;
        String accessToken = AuthenticationFacade.getAccessToken();
        if(accessToken != null){
            String connectorUrl = mServiceUrls.getConnectorUrl(2);
            wallUrl = String.format(connectorUrl + "/user/%s/wall/post/%s/replies?access_token=%s", userId, contentId, accessToken);
        }else{
            String connectorPublicUrl = mServiceUrls.getConnectorPublicUrl(2);
            wallUrl = String.format(connectorPublicUrl + "/user/%s/wall/post/%s/replies", userId, contentId);
        }
        return wallUrl;
    }

    public String getDeleteContentUrlForMyWall(String contentId) {
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(connectorUrl + "/me/wall/post/%s/remove?access_token=%s", contentId, accessToken);
    }

    public String getDeleteContentUrlForUsersWall(String userId, String contentId) {
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(connectorUrl + "/user/%s/wall/post/%s/remove?access_token=%s", userId, contentId, accessToken);
    }

    public String getReportContentUrl(String contentId){
        String connectorUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(connectorUrl + "/feeds/content/%s/abuse?access_token=%s", contentId, accessToken);
    }
}
