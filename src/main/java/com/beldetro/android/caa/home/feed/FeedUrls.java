/*
 * Builds request URLs for feed, suggestion, content, sentiment and sharing endpoints from the
 * injected ServiceUrls bases. Authenticated methods read the access token from
 * AuthenticationFacade on every call, so URLs follow the current login, while public ones leave it
 * out. Connector bases default to version 2 through the private helpers, and several URLs add the
 * injected tvc value as a query parameter. Paging methods take an optional marker that is appended
 * only when it is non-empty.
 */
package com.beldetro.android.caa.home.feed;

import android.text.TextUtils;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.share.model.ShareBearType;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import misc.Utils;

import tracking.swrve.SwrveManager;

public class FeedUrls {

    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    private final SwrveManager mSwrveManager;
    private final String mTvc;

    @Inject
    public FeedUrls(AppPreferences appPreferences, ServiceUrls serviceUrls,
            SwrveManager swrveManager,
            @AppModule.Build_TVC String tvc) {
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
        mSwrveManager = swrveManager;
        mTvc = tvc;
    }

    public String getNewsUrl() {
        String accessToken = AuthenticationFacade.getAccessToken();
        // When no token is available, %s formats the null as the literal text null; only
        // getIndividualContentUrl branches on a missing token.
        return String.format(getConnectorBaseUrl() + "/me/feed/news/content?access_token=%s", accessToken);
    }

    public String getBestOfBeamlyUrl() {
        String accessToken = AuthenticationFacade.getAccessToken();
        Map<String, Object> abTests = mSwrveManager.getFeedTests();

        String url = String.format(mServiceUrls.getBestOfBeamlyBaseUrl() + "?access_token=%s", accessToken);

        // Each entry of the getFeedTests map is appended as a query parameter after the access
        // token.
        return Utils.appendUrlParams(url, abTests);
    }

    public String getSuggestedShowsUrl(String marker) {
        String accessToken = AuthenticationFacade.getAccessToken();
        String url = String.format(getConnectorBaseUrl() + "/me/feeds/suggested/news?access_token=%s", accessToken);
        // An empty or null marker yields the bare URL; otherwise, for example, marker abc adds
        // marker=abc. The other suggested and hot lists below follow the same rule.
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

        return url;
    }

    public String getSuggestedGenresUrl(String marker) {
        String accessToken = AuthenticationFacade.getAccessToken();
        String url = String.format(getConnectorBaseUrl() + "/me/feeds/suggested/genres?access_token=%s", accessToken);
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

        return url;
    }

    public String getSuggestedUsersUrl(String marker) {
        String accessToken = AuthenticationFacade.getAccessToken();
        // Unlike the other suggestion URLs, this one uses connector version 1.
        String url = String.format(getConnectorBaseUrl(1) + "/me/follows/suggested?access_token=%s", accessToken);
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

        return url;
    }

    public String getSuggestedUsersForFeedUrl(String feedId, String marker) {
        String accessToken = AuthenticationFacade.getAccessToken();
        String url = String.format(getConnectorBaseUrl() + "/me/feed/%s/suggested/users?access_token=%s", feedId, accessToken);
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

        return url;
    }

    public String getReplyUrl(String feedContentId) {
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(getConnectorBaseUrl() + "/me/feed/news/content/%s?access_token=%s", feedContentId, accessToken);
    }

    public String getFeedDetailsUrl(String networkId) {
        // Public connector endpoints are built without an access token.
        return String.format(getConnectorPublicBaseUrl() + "/feeds/%s", networkId);
    }

    public String getPublicContentUrl(String feedId) {
        return String.format(getConnectorPublicBaseUrl() + "/feeds/%s/content?include-mentions=true", feedId);
    }

    public String getEntityFeedUrl(String entityId) {
        String accessToken = AuthenticationFacade.getAccessToken();
        return String.format("%s/entity/%s/content?access_token=%s&tvc=%s", mServiceUrls.getConnectorUrl(2), entityId, accessToken, mTvc);
    }

    public String getPublicHotShowsUrl(String marker) {
        String url = String.format(getConnectorPublicBaseUrl() + "/feeds/hot/news");
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

       return url;
    }

    public String getPublicHotCelebritiesUrl(String marker) {
        String url = String.format(getConnectorPublicBaseUrl() + "/feeds/hot/celebs");
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

       return url;
    }

    public String getPublicHotRoomsUrl(String marker) {
        // The whole base comes from ServiceUrls, with no path added before the optional marker.
        String url = mServiceUrls.getTvRHotRoomsGetUrlPublic();
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

       return url;
    }

    public String getSuggestedCelebritiesUrl(String marker) {
        String accessToken = AuthenticationFacade.getAccessToken();
        String url = String.format(getConnectorBaseUrl() + "/me/feeds/suggested/celebs?access_token=%s", accessToken);
        if (!TextUtils.isEmpty(marker)) {
            url = Utils.appendUrlParams(url, "marker=" + marker);
        }

        return url;
    }

    public String getPublicHotShowsForGenresUrl(Collection<String> genreIds) {
        // The path is joined straight onto getMspBase with no separator inserted.
        String url = String.format(mServiceUrls.getMspBase() + "hot/shows");
        // Adds one genre parameter per id, in iteration order: ids g1 and g2 give genre=g1 and
        // genre=g2, an empty collection gives the bare hot/shows URL, and a null collection throws
        // NullPointerException.
        for (String genreId : genreIds) {
            url = Utils.appendUrlParams(url, "genre=" + genreId);
        }
        return url;
    }

    public String getPublicNewsByBrandUrl(String brandId){
        return String.format(getConnectorPublicBaseUrl() + "/feeds/news?brand_id=%s",brandId);
    }

    public String getGenresUrl() {
        return String.format(getConnectorPublicBaseUrl() + "/feeds/hot/genres?tvc=%s", mTvc);
    }

    public String getIndividualContentUrl(String contentId) {
        // Non-push default of the overload below.
        return getIndividualContentUrl(contentId, false);
    }

    public String getIndividualContentUrl(String contentId, boolean isRequestFromPush) {
        String accessToken = AuthenticationFacade.getAccessToken();
        String url;
        // With a token, the version 2 connector is used with token and tvc; without a token, the
        // version 1 public connector is used with tvc only.
        if (accessToken != null) {
            url = String.format("%s/feeds/content/%s?access_token=%s&tvc=%s", mServiceUrls.getConnectorUrl(2), contentId, accessToken, mTvc);
        } else {
            url = String.format("%s/feeds/content/%s?tvc=%s", mServiceUrls.getConnectorPublicUrl(1), contentId, mTvc);
        }
        if (isRequestFromPush) {
            // Push-opened requests add present=false, because %s renders the boolean as false; for
            // example ...?tvc=X becomes ...?tvc=X&present=false.
            url = String.format("%s&present=%s", url, false);
        }
        return url;
    }

    public String getSentimentForContent(String contentId, String sentimentType) {
        // sentimentType is placed in the path after sentiments/1/, and the token and tvc are query
        // parameters.
        String mspBase = mServiceUrls.getMspGlobalBase();

        return String.format(mspBase + "sentiments/1/content/%s/sentiment/%s?access_token=%s&tvc=%s",
                contentId, sentimentType, AuthenticationFacade.getAccessToken(), mTvc);
    }

    /**
     * Targets content under an entity, whereas the one-argument overload targets the user's own
     * post under /me/feed/post.
     */
    public String getDeleteContentUrl(String entityId, String contentId) {
        return String.format(
                "%s/entity/%s/content/%s/remove?access_token=%s&tvc=%s",
                mServiceUrls.getConnectorUrl(2),
                entityId,
                contentId,
                AuthenticationFacade.getAccessToken(),
                mTvc);
    }

    public String getDeleteContentUrl(String contentId) {
        return String.format(
                "%s/me/feed/post/%s/remove?access_token=%s&tvc=%s",
                mServiceUrls.getConnectorUrl(2),
                contentId,
                AuthenticationFacade.getAccessToken(),
                mTvc);
    }

    public String getReportContentUrl(String contentId) {
        String connectorBaseUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();

        return String.format(connectorBaseUrl + "/feeds/content/%s/abuse?access_token=%s", contentId, accessToken);
    }

    public String getHideContentUrl(String contentId) {
        String accessToken = AuthenticationFacade.getAccessToken();
        // Hiding uses the MSP base rather than the connector, with the path joined on and no slash
        // added.
        return String.format(mServiceUrls.getMspBase() + "me/feed/content/%s/hide?access_token=%s", contentId, accessToken);
    }

    public String getFeatureContentUrl(FeedContentType entityType, String entityId) {
        String connectorBaseUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();

        // The entity type enters the path through its getLabel value, ahead of the entity id.
        return String.format(connectorBaseUrl + "/entity/%s/%s/featured?access_token=%s",
                entityType.getLabel(),
                entityId,
                accessToken);
    }

    public String getShareBearRequestUrl(ShareBearType type, String id, String extraParams) {
        String mspBase = mServiceUrls.getMspGlobalBase();
        String url = String.format(mspBase + "external_share/%s/%s/user?tvc=%s&access_token=%s", type.getLabel(), id, mTvc, AuthenticationFacade.getAccessToken());

        // extraParams is appended only when it is non-null; an empty string is still passed to
        // Utils.appendUrlParams.
        if (extraParams != null) {
            url = Utils.appendUrlParams(url, extraParams);
        }

        return url;
    }

    /**
     * Version 2 is the default connector version for authenticated feed URLs.
     */
    private String getConnectorBaseUrl() {
        return mServiceUrls.getConnectorUrl(2);
    }

    private String getConnectorBaseUrl(int version) {
        return mServiceUrls.getConnectorUrl(version);
    }

    /**
     * The public connector defaults to version 2, while the logged-out branch of
     * getIndividualContentUrl uses version 1.
     */
    private String getConnectorPublicBaseUrl() {
        return mServiceUrls.getConnectorPublicUrl(2);
    }
}
