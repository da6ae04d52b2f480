/*
 * Builds the request URLs for the follow features. Each static method reads a connector base URL
 * from the application's ServiceUrls, reads the current access token from AuthenticationFacade,
 * and puts the token in the query string. The token is fetched on every call, so each URL carries
 * whatever token is current when it is built. Most feed-related paths use getConnectorUrl(2),
 * while the user summary, followers, following and user follow paths use getConnectorUrl() with no
 * argument. The paged list methods add a marker parameter only when a cursor is given.
 */
package com.beldetro.android.caa.follow;

import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;

import misc.Utils;

public class FollowUrls {

    /**
     * The URL has no user id because it asks about the signed-in account through the /me path.
     */
    static String getUserFollowSummaryUrl() {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl();
        String token = AuthenticationFacade.getAccessToken();
        return String.format("%s/me/following/summary?access_token=%s", url, token);
    }

    static String getUserFollowersUrl(String userId) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl();
        String token = AuthenticationFacade.getAccessToken();
        return String.format("%s/user/%s/followers?access_token=%s", url, userId, token);
    }

    static String getUserFollowingUrl(String userId) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl();
        String token = AuthenticationFacade.getAccessToken();
        return String.format("%s/user/%s/following?access_token=%s", url, userId, token);
    }

    static String getFollowUnfollowUrl(Followable followable) {
        ServiceUrls serviceUrls = BeldetroApplication.get(ServiceUrls.class);
        String token = AuthenticationFacade.getAccessToken();
        String entityId = followable.getId();
        String url;
        // Only USER goes to /me/follows on the no-argument connector URL. Every other type,
        // including NOT_FOLLOWABLE, falls through to the /me/feed path on getConnectorUrl(2).
        switch (followable.getFollowableType()) {
            case USER:
                url = String.format("%s/me/follows/%s?access_token=%s", serviceUrls.getConnectorUrl(),
                        entityId, token);
                break;
            default:
                // The base URL is concatenated into the format string, so only entityId and the
                // token fill the two %s slots.
                url = String.format(serviceUrls.getConnectorUrl(2) + "/me/feed/%s?access_token=%s",
                        entityId, token);
                break;
        }
        return url;
    }

    static String getDismissSuggestionUrl(Followable followable) {
        ServiceUrls serviceUrls = BeldetroApplication.get(ServiceUrls.class);
        String token = AuthenticationFacade.getAccessToken();
        String entityId = followable.getId();
        String url;
        // The same split as getFollowUnfollowUrl applies, except that users use getConnectorUrl(1)
        // with a /dismissed suffix and every other type uses /dismiss.
        switch (followable.getFollowableType()) {
            case USER:
                url = String.format(serviceUrls.getConnectorUrl(1) +
                                "/me/follows/%s/dismissed?access_token=%s", entityId, token);
                break;
            default:
                url = String.format(serviceUrls.getConnectorUrl(2) +
                                "/me/feed/%s/dismiss?access_token=%s", entityId, token);
                break;
        }
        return url;
    }

    static String getFollowStatusUrl(String feedId) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        return String.format(url +"/me/feed/%s/status?access_token=%s", feedId, token);
    }

    static String getFollowedShowsUrl(String cursor) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        url = String.format(url + "/me/feeds/news?access_token=%s", token);
        // TextUtils.isEmpty is true for both null and "", so the first page is requested without a
        // marker. A cursor "abc" passes "marker=abc" to Utils.appendUrlParams.
        if (!TextUtils.isEmpty(cursor)) {
            url = Utils.appendUrlParams(url, "marker=" + cursor);
        }
        return url;
    }

    static String getFollowedGenresUrl(String cursor) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        url = String.format(url + "/me/feeds/genres?access_token=%s", token);
        if (!TextUtils.isEmpty(cursor)) {
            url = Utils.appendUrlParams(url, "marker=" + cursor);
        }
        return url;
    }

    static String getFollowedGamesUrl(String cursor) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        url = String.format(url + "/me/feeds/games?access_token=%s", token);
        if (!TextUtils.isEmpty(cursor)) {
            url = Utils.appendUrlParams(url, "marker=" + cursor);
        }
        return url;
    }

    static String getFollowedShowsSummaryUrl() {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        return String.format(url + "/me/feeds/news/summary?access_token=%s", token);
    }

    /**
     * Unlike getFollowUnfollowUrl, no entity id goes into the path, so the ids to follow must
     * travel some other way than this URL.
     */
    static String getBatchFollowUrl() {
        ServiceUrls serviceUrls = BeldetroApplication.get(ServiceUrls.class);
        String token = AuthenticationFacade.getAccessToken();
        return String.format(serviceUrls.getConnectorUrl(2)
                + "/me/feeds?access_token=%s", token);
    }

    static String getUserFollowingPeopleUrl(String userId, String cursor) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        // userId is inserted as given, with no encoding, between /user/ and /following/people.
        url = String.format("%s/user/%s/following/people?access_token=%s", url, userId, token);
        if (!TextUtils.isEmpty(cursor)) {
            url = Utils.appendUrlParams(url, "marker=" + cursor);
        }

        return url;
    }

    static String getMeFollowingPeopleUrl(String cursor) {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        url = String.format("%s/me/following/people?access_token=%s", url, token);
        if (!TextUtils.isEmpty(cursor)) {
            url = Utils.appendUrlParams(url, "marker=" + cursor);
        }

        return url;
    }

    /**
     * No ids are placed in the URL; the token is the only query parameter.
     */
    static String getFollowStatusesByIds() {
        String url = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
        String token = AuthenticationFacade.getAccessToken();
        return String.format("%s/me/feeds/status?access_token=%s", url, token);
    }
}
