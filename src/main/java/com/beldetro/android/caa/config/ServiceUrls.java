/*
 * Builds the endpoint URLs the app calls, from per-zone, per-environment properties files that
 * hold base addresses. The constructor loads the file chosen by the zone and the stored
 * environment tier, and stores each base with every "{tvc}" replaced by the build's tvc value.
 * After start() registers the object on the event bus, each EnvironmentChangeEvent reloads all
 * bases, until stop() unregisters it. The getters join a base with a fixed path and query, usually
 * adding the tvc and, for signed-in calls, the access token read at the moment of the call.
 * Arguments are inserted as given, except where URLEncoder is applied.
 */
package com.beldetro.android.caa.config;

import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.events.config.EnvironmentChangeEvent;

import epg.EpgChannel;
import epg.EpgProgramme;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServiceUrls {
    /**
     * Base addresses filled by buildUrls and replaced on every reload. Getters concatenate them
     * with paths and add no separator of their own, so each property value decides the slash
     * layout of the joined URL.
     */
    private String mBlabberBase;
    private String mBrandBase;
    private String mBuzzBase;
    private String mConfigBase;
    private String mConnectorBase;
    private String mConnectorPublicBase;
    private String mCorporateBase;
    private String mCwaBase;
    private String mCwadBase;
    private String mDcsBase;
    private String mEpgCdnBase;
    private String mEpgDynBase;
    private String mEpgImagesBase;
    private String mFtsBase;
    private String mHtsBase;
    private String mLocationBase;
    private String mMspBase;
    private String mMspGlobalBase;
    private String mOpenboxBase;
    private String mRecommendationsBase;
    private String mStarwatchBase;
    private String mTeeBase;
    private String mTmsBase;
    private String mUploadBase;
    private String mZGatewayBase;
    private String mZStatsBase;
    private String mZUriBase;
    private String mZtaBase;
    private String mDiscoverFeaturedBase;
    private String mAboutBase;

    /**
     * Fixed at construction. mTvc is substituted into the bases and sent as the tvc query
     * parameter, and mZone picks the properties folder, so neither changes on an environment
     * switch.
     */
    private final String mTvc;
    private final String mZone;
    private final AppPreferences mAppPreferences;
    private final AssetManager mAssetManager;
    private final Bus mBus;

    /**
     * Builds all bases immediately, so getters return complete URLs even before start() is called;
     * a file or key problem therefore surfaces during injection.
     */
    @Inject
    public ServiceUrls(@AppModule.Build_TVC String tvc, @AppModule.Build_ZONE String zone, AppPreferences appPreferences,
            AssetManager assetManager, Bus bus) {
        mTvc = tvc;
        mZone = zone;
        mAppPreferences = appPreferences;
        mAssetManager = assetManager;
        mBus = bus;

        buildUrls();
    }

    /**
     * The bus delivers EnvironmentChangeEvent to onEvent only between start() and stop(); outside
     * that window the bases stay at whatever tier was last loaded.
     */
    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
    }

    /**
     * The event's contents are ignored: buildUrls reads the tier from AppPreferences, so the
     * preference must already hold the new tier when the event is posted, or the same file is
     * simply reloaded.
     */
    @Subscribe
    public void onEvent(EnvironmentChangeEvent e) {
        buildUrls();
    }

    /**
     * Steps run in order: tier, then file path, then properties. All thirty keys come from that
     * one file, so a tier switch replaces every base together. Several keys differ from the field
     * names, e.g. "openboxUrl" feeds mOpenboxBase and "epgBaseCDN" feeds mEpgCdnBase.
     */
    private void buildUrls() {
        Environment.Tier env = mAppPreferences.getEnvironment();

        String path = buildPropertiesUrl(env);
        Properties properties = mAssetManager.loadProperties(path);

        mBlabberBase          = getUrl(properties, "blabberBase");
        mBrandBase            = getUrl(properties, "brandBase");
        mBuzzBase             = getUrl(properties, "buzzBase");
        mConfigBase           = getUrl(properties, "configBase");
        mConnectorBase        = getUrl(properties, "connectorBase");
        mConnectorPublicBase  = getUrl(properties, "connectorPublicBase");
        mCorporateBase        = getUrl(properties, "corporateBase");
        mCwaBase              = getUrl(properties, "cwaBase");
        mCwadBase             = getUrl(properties, "cwadBase");
        mDcsBase              = getUrl(properties, "dcsBase");
        mEpgCdnBase           = getUrl(properties, "epgBaseCDN");
        mEpgDynBase           = getUrl(properties, "epgBaseDYN");
        mEpgImagesBase        = getUrl(properties, "epgImagesBase");
        mFtsBase              = getUrl(properties, "ftsBase");
        mHtsBase              = getUrl(properties, "htsBase");
        mLocationBase         = getUrl(properties, "locationBase");
        mOpenboxBase          = getUrl(properties, "openboxUrl");
        mRecommendationsBase  = getUrl(properties, "recommendationsBase");
        mMspBase              = getUrl(properties, "mspBase");
        mMspGlobalBase        = getUrl(properties, "mspGlobalBase");
        mStarwatchBase        = getUrl(properties, "starwatchBase");
        mTeeBase              = getUrl(properties, "teeBase");
        mTmsBase              = getUrl(properties, "tmsBase");
        mUploadBase           = getUrl(properties, "uploadBase");
        mZGatewayBase         = getUrl(properties, "zgatewayBase");
        mZStatsBase           = getUrl(properties, "zstatsBase");
        mZtaBase              = getUrl(properties, "ztaBase");
        mZUriBase             = getUrl(properties, "zuriBase");
        mAboutBase            = getUrl(properties, "aboutBase");
        mDiscoverFeaturedBase = getUrl(properties, "discoverFeaturedBase");
    }

    /**
     * For example, zone "uk" with a tier named STAGING gives
     * "services/uk/serviceurls_staging.properties". Lowercasing uses the root locale, so the file
     * name does not depend on the device locale.
     */
    private String buildPropertiesUrl(Environment.Tier env) {
        return "services/" + mZone + "/" + String.format("serviceurls_%s.properties", env.name().toLowerCase(Locale
                .ROOT));
    }

    /**
     * String.replace swaps every occurrence, e.g. "x/{tvc}/y" with tvc "uk" gives "x/uk/y". A key
     * absent from the file makes getProperty return null, and the replace call then throws
     * NullPointerException, which aborts the whole reload.
     */
    private String getUrl(Properties properties, String name) {
        return properties.getProperty(name).replace("{tvc}", mTvc);
    }

    public String getConfigServiceBaseUrl() {
        return mConfigBase;
    }

    /**
     * No separator is added, so the configBase value decides whether a slash sits before
     * "config.json"; getFamilyModeUrl joins the same way.
     */
    public String getConfigServiceUrl() {
        return mConfigBase + "config.json";
    }

    public String getFamilyModeUrl() {
        return mConfigBase + "familymode.json?list=short";
    }

    public String getEpgBaseUrlCDN() {
        return mEpgCdnBase;
    }

    public String getEpgBaseUrlDYN() {
        return mEpgDynBase;
    }

    public String getEpgImageBaseUrl() {
        return mEpgImagesBase;
    }

    public String getEpgMasterProvidersUrlForZipcode(String zipcode) {
        // With tvc "uk" and zipcode "10001" this gives the CDN base +
        // "1/uk/10001/masterproviders"; the zipcode is not encoded.
        return String.format(mEpgCdnBase + "1/%s/%s/masterproviders", mTvc, zipcode);
    }

    public String getEpgProvidersForMasterProvider(String zipcode, long masterProviderId) {
        // The country is fixed to "us" and tvc is not sent. Locale.US keeps %d in ASCII digits,
        // e.g. postcode "10001" and id 42 give the DYN base +
        // "1/which-catalogue?country=us&postcode=10001&masterprovider=42".
        return String.format(Locale.US, mEpgDynBase + "1/which-catalogue?country=us&postcode=%s&masterprovider=%d", zipcode,
                masterProviderId);
    }

    public String getEpgProvidersUrl() {
        return String.format(mEpgCdnBase + "1/%s/providers", mTvc);
    }

    public String getEpgRegionsUrl() {
        return String.format(mEpgCdnBase + "1/%s/regions", mTvc);
    }

    public String getEPGSourceIdForBroadcast(String sourceIdType, String serviceId, String broadcastEventId) {
        // Source type "x", service "s1" and event "e2" give the DYN base + "1/mapping/x/s1_e2";
        // the service and event ids are joined by an underscore in one path segment.
        return String.format(mEpgDynBase + "1/mapping/%s/%s_%s", sourceIdType, serviceId, broadcastEventId);
    }

    public String getTMSChannelBroadcastFromBrandIdUrl(String brandId, long providerId, long regionId, boolean isUseHD) {
        // Passes a null masterbrand, so brand lookups never carry the masterbrand parameter, while
        // the episode and broadcast-event variants pass theirs through.
        return getTMSChannelBroadcastFromResourceUrl("brand", brandId, null, providerId, regionId, isUseHD);
    }

    public String getTMSChannelBroadcastFromBroadcastEventIdUrl(String broadcastEventId, String masterbrandId,
            long providerId, long regionId, boolean isUseHD) {
        return getTMSChannelBroadcastFromResourceUrl("broadcastevent", broadcastEventId, masterbrandId,
                providerId, regionId, isUseHD);
    }

    public String getTMSChannelBroadcastFromEpisodeIdUrl(String episodeId, String masterbrandId, long providerId,
            long regionId, boolean isUseHD) {
        return getTMSChannelBroadcastFromResourceUrl("episode", episodeId, masterbrandId, providerId, regionId,
                isUseHD);
    }

    /**
     * Shared by the three public TMS builders, which differ only in the resource type. For brand
     * "b1", provider 7, region -1, HD off and tvc "uk": base +
     * "channelbroadcasts.json?brand=b1&provider=7&hd=false&when=best-match&view=compact&tvc=uk".
     */
    private String getTMSChannelBroadcastFromResourceUrl(String resourceType, String resourceId, String masterbrandId,
            long providerId, long regionId, boolean isUseHD) {
        StringBuilder sb = new StringBuilder();
        sb.append(mTmsBase);
        sb.append("channelbroadcasts.json?");
        sb.append(resourceType);
        sb.append("=");
        sb.append(resourceId);
        sb.append("&provider=");
        sb.append(providerId);
        sb.append("&hd=");
        sb.append((isUseHD ? "true" : "false"));
        // Only null skips masterbrand; an empty string still adds "&masterbrand=" with no value.
        if (masterbrandId != null) {
            sb.append("&masterbrand=");
            sb.append(masterbrandId);
        }
        // Any negative regionId, such as -1, omits the region; 0 and above are sent.
        if (regionId > -1) {
            sb.append("&region=");
            sb.append(regionId);
        }
        sb.append("&when=best-match");
        sb.append("&view=compact");
        sb.append("&tvc=");
        sb.append(mTvc);
        return sb.toString();
    }

    public String getTMSBroadcastEventsForEpisodeId(String episodeId) {
        // The requested fields are fixed to start and end time, and episodeId is inserted as
        // given.
        return mTmsBase + "broadcastevents.json?episode=" + episodeId + "&include=start-time,end-time";
    }

    public String getTEEEpisodeDownloadsUrl(String episodeId) {
        // The view value comes from the build's PARTNER constant, so it is the same for every call
        // within one build.
        return String.format(mTeeBase + "topics/downloads?episode=%s&view=%s&tvc=%s", episodeId,
                BuildConfig.PARTNER.downloadsView, mTvc);
    }

    public String getTEETopicDownloadsUrl(String topicId) {
        return String
                .format(mTeeBase + "topics/%s/downloads?view=%s&tvc=%s", topicId, BuildConfig.PARTNER.downloadsView, mTvc);
    }

    /**
     * Only a null previewCode selects the shorter form. An empty string still adds "preview-code="
     * with nothing after it, whereas getOpenboxConfigUrl skips empty codes. The domain and
     * platform values are constants in both branches.
     */
    public String getZeetagsUrl(String broadcastEventId, String serviceId, String adRegion, String previewCode) {
        String url;
        if (previewCode != null) {
            url = String.format(
                    mZtaBase
                            + "zeetags?broadcastevent=%s&service=%s&ad-region=%s&tvc=%s&preview-code=%s&domain=%s&" +
                            "platform=%s",
                    broadcastEventId, serviceId, adRegion, mTvc, previewCode, "tvapp.example", "caa");
        } else {
            url = String.format(mZtaBase + "zeetags?broadcastevent=%s&service=%s&ad-region=%s&tvc=%s&domain=%s&platform=%s",
                    broadcastEventId, serviceId, adRegion, mTvc, "tvapp.example", "caa");
        }
        return url;
    }

    public String getLocationServiceUrlForTVC() {
        // Returns the base unchanged; the two methods below add exactly one query parameter to it.
        return mLocationBase;
    }

    public String getLocationServiceUrlForZipcode(String zipcode) {
        return String.format(mLocationBase + "?postcode=%s", zipcode);
    }

    public String getLocationServiceUrlForRegion(long region) {
        // Locale.US keeps the region number in ASCII digits, e.g. 5 gives base + "?region=5".
        return String.format(Locale.US, mLocationBase + "?region=%d", region);
    }

    public String getStarwatchNowViewingUrl() {
        // The now-viewing path carries its own "2/" segment, while the tweets path below has none.
        return String.format(mStarwatchBase + "2/nowviewing?tvc=%s", mTvc);
    }

    public String getStarwatchTweetsForBroadcastEventUrl(String broadcastEventId) {
        return String.format(mStarwatchBase + "tweetsforbroadcastevent/%s?tvc=%s", broadcastEventId, mTvc);
    }

    public String getZgatewayBaseUrl() {
        return mZGatewayBase;
    }

    public String getZGatewayEntryUrl() {
        // Gateway paths begin with "/", so a base B gives "B/entry". String.format here has no
        // arguments and only returns the joined string.
        return String.format(mZGatewayBase + "/entry");
    }

    public String getZGatewayAvailableUrl() {
        return String.format(mZGatewayBase + "/available");
    }

    public String getZGatewaySignupUrl() {
        return String.format(mZGatewayBase + "/signup");
    }

    public String getZGatewayUpdateUrl() {
        // The token is read when this runs, so a URL kept from an earlier call still carries the
        // token it was built with; refresh, connect and disconnect below behave the same way.
        return String.format(mZGatewayBase + "/update?access_token=%s", AuthenticationFacade.getAccessToken());
    }

    public String getZGatewayLoginUrl() {
        return String.format(mZGatewayBase + "/login");
    }

    public String getZGatewayRefreshUrl() {
        return String.format(mZGatewayBase + "/refresh?access_token=%s", AuthenticationFacade.getAccessToken());
    }

    public String getZGatewayConnectUrl() {
        return String.format(mZGatewayBase + "/connect?access_token=%s", AuthenticationFacade.getAccessToken());
    }

    public String getZGatewayDisconnectUrl() {
        return String.format(mZGatewayBase + "/disconnect?access_token=%s", AuthenticationFacade.getAccessToken());
    }

    /**
     * Unlike the other gateway calls, the token comes from the caller rather than
     * AuthenticationFacade. notification_token is appended only when it is neither null nor empty.
     */
    public String getZGatewayLogoutUrl(String accessToken, String notificationToken) {
        String url = String.format(mZGatewayBase + "/logout?access_token=%s", accessToken);
        if (!TextUtils.isEmpty(notificationToken)) {
            url += "&notification_token=" + notificationToken;
        }
        return url;
    }

    public String getZGatewayDeleteUrl(String accessToken) {
        // Also takes the token from the caller, which lets the account tied to that specific token
        // be named.
        return String.format(mZGatewayBase + "/delete?access_token=%s", accessToken);
    }

    public String getZGatewayResetRequestUrl() {
        // The reset request sends tvc instead of any token.
        return String.format(mZGatewayBase + "/reset/request?tvc=%s", mTvc);
    }

    public String getZStatsTrendingUrl(String macroRegion) {
        // The macro-region is inserted as given; null would appear as the text "null".
        return String.format(mZStatsBase + "2/trending?macro-region=%s&tvc=%s", macroRegion, mTvc);
    }

    /**
     * Trace with macro-region "north", region 5, provider 3 and tvc "uk": base +
     * "buzz/1/prevnownext/?macro-region=north&region=5&provider=3&tvc=uk&filtered=1".
     */
    public String getBuzzUrl(String macroRegion, long providerId, long regionId) {
        StringBuilder sb = new StringBuilder();
        sb.append(mBuzzBase);
        sb.append("buzz/1/prevnownext/?");
        sb.append(getRegionUrlParams(macroRegion, regionId));
        // The provider is sent only when tvc equals "uk" in any letter case; for other tvc values
        // providerId is ignored.
        if ("uk".equalsIgnoreCase(mTvc)) {
            sb.append("&");
            sb.append("provider=");
            sb.append(providerId);
        }
        sb.append("&tvc=");
        sb.append(mTvc);
        sb.append("&filtered=1");
        return sb.toString();
    }

    /**
     * Each part is optional. With no macro-region, the result starts with "&", so getBuzzUrl
     * yields "prevnownext/?&region=5…". With neither part, it yields "?&tvc=…".
     */
    private String getRegionUrlParams(String macroRegion, long regionId) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(macroRegion)) {
            result.append("macro-region=");
            result.append(macroRegion);
        }
        if (regionId > -1) {
            result.append("&region=");
            result.append(regionId);
        }
        return result.toString();
    }

    /**
     * The episode and broadcast-event ids go into path and query. The masterbrand "mb" parameter
     * is added only when the programme has a channel, which also avoids calling getMasterbrandId
     * on null.
     */
    public String getCWAEpisodeUrl(EpgProgramme programme) {
        EpgChannel epgChannel = programme.getChannel();
        if (epgChannel == null) {
            return String.format(mCwaBase + "episode/%s?be=%s", programme.getEpisodeId(),
                    programme.getBroadcastEventId());
        } else {
            return String.format(mCwaBase + "episode/%s?be=%s&mb=%s", programme.getEpisodeId(),
                    programme.getBroadcastEventId(), epgChannel.getMasterbrandId());
        }
    }

    public String getCWATopicUrl(String topicId) {
        // Topic, room and feed pages differ only by their path prefix; note "topic" is singular
        // while "rooms" and "feeds" are plural.
        return String.format(mCwaBase + "topic/%s", topicId);
    }

    public String getCWARoomUrl(String roomId) {
        return String.format(mCwaBase + "rooms/%s", roomId);
    }

    public String getCWAFeedUrl(String feedId) {
        return String.format(mCwaBase + "feeds/%s", feedId);
    }

    public String getNewsByEpisodeIdUrl(int episodeId) {
        // Locale.US keeps the numeric episode id in ASCII digits.
        return String.format(Locale.US, mCwadBase + "news?episode=%d", episodeId);
    }

    public String getNewsByQueryUrl(String query) {
        // The query is inserted without encoding, unlike getOldSearchUrl, which passes its term
        // through URLEncoder.
        return String.format(mCwadBase + "news?query=%s", query);
    }

    public String getCorporateStarwatchFAQUrl() {
        // Each corporate page carries the "webview" query flag. Any "#" fragment follows the
        // query, so the fragment stays client-side and is not sent to the server.
        return mCorporateBase + "help/help-faq?webview#starwatch";
    }

    public String getCorporateRemoteControlSupportedDevicesUrl() {
        return mCorporateBase + "help/remote-control-supported-devices?webview";
    }

    public String getCorporateUnlinkAccountUrl() {
        return mCorporateBase + "help/help-faq?webview#disconnect";
    }

    public String getCorporateHelpUrl() {
        return mCorporateBase + "help/help-faq?webview";
    }

    public String getCorporateTermsOfUseUrl() {
        return mCorporateBase + "help/terms-of-use?webview";
    }

    public String getCorporatePrivacyAndCookiesUrl() {
        return mCorporateBase + "help/privacy-and-cookies?webview";
    }

    public String getCorporateWhatsNewUrl() {
        return mCorporateBase + "whats-new?webview";
    }

    public String getAboutCommunityGuidelinesUrl() {
        // Built like the corporate pages but on the about base.
        return mAboutBase + "community-guidelines?webview";
    }

    /**
     * The version number is appended with no separator, so base B and version 2 give "B2"; the
     * base value decides the slash before it.
     */
    public String getConnectorUrl(int version) {
        return mConnectorBase + version;
    }

    /**
     * Version 1 is the default. The builders below pick 1 or 2 per endpoint by calling
     * getConnectorUrl() or getConnectorUrl(2).
     */
    public String getConnectorUrl() {
        return getConnectorUrl(1);
    }

    public String getConnectorPublicUrl(int version) {
        return mConnectorPublicBase + version;
    }

    public String getConnectorPublicUrl() {
        return getConnectorPublicUrl(1);
    }

    public String getConnectorMeUrl() {
        // Each connector builder adds a "/" after the versioned base, e.g. version 1 gives
        // "B1/me?settings=1&access_token=T&tvc=uk".
        return String.format("%s/me?settings=1&access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorMeSettingsUrl() {
        return String.format("%s/me/settings?access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorAlertAndNotificationSettingsUrl() {
        // Built on the public connector base with tvc only and no token, so it does not depend on
        // sign-in state.
        return String.format("%s/settings/notifications?tvc=%s", getConnectorPublicUrl(), mTvc);
    }

    public String getConnectorWatchingUrl() {
        return String.format("%s/me/watching?access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorShareWatchingUrl() {
        return String.format("%s/me/watching/share?access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorCompareWatchingUrl(String broadcastEventId, String masterBrandId) {
        // Here tvc comes before access_token; query order varies across these builders, and both
        // ids are inserted as path segments.
        return String.format("%s/me/watching/%s/%s?tvc=%s&access_token=%s", getConnectorUrl(), broadcastEventId, masterBrandId, mTvc, AuthenticationFacade.getAccessToken());
    }

    public String getConnectorShareBookingUrl() {
        return String.format("%s/me/booking/share?access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorCreateNotificationResourceUrl() {
        return String.format("%s/stream/create/event/longpoll?access_token=%s&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorBeldetroFriendsUrl(String marker) {
        // Uses version 2, and adds marker only when it is non-empty, e.g. marker "m5" appends
        // "&marker=m5".
        String url = String.format("%s/me/following?access_token=%s&tvc=%s", getConnectorUrl(2),
                AuthenticationFacade.getAccessToken(), mTvc);
        if(!TextUtils.isEmpty(marker)) {
            url += String.format("&marker=%s", marker);
        }
        return url;
    }

    public String getConnectorAllFriendsUrl() {
        // Same following path on version 1, with inclusive=1 added and no marker.
        return String.format("%s/me/following?access_token=%s&inclusive=1&tvc=%s", getConnectorUrl(),
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getConnectorUserUrl(String userId) {
        return getConnectorUserUrl(userId,false);
    }

    /**
     * %s formats the boolean false as "false", so push requests add "&present=false"; the
     * one-argument overload always takes the non-push branch.
     */
    public String getConnectorUserUrl(String userId, boolean isRequestFromPush) {
        if(isRequestFromPush) {
            return String.format("%s/user/%s?access_token=%s&tvc=%s&present=%s", getConnectorUrl(), userId, AuthenticationFacade.getAccessToken(), mTvc, false);
        } else {
            return String.format("%s/user/%s?access_token=%s&tvc=%s", getConnectorUrl(), userId, AuthenticationFacade.getAccessToken(), mTvc);
        }
    }

    public String getTvRCreatePostUrl() {
        return String.format("%s/feeds/tv_rooms?access_token=%s", getConnectorUrl(), AuthenticationFacade.getAccessToken());
    }

    public String getTvREditPatchUrl(String roomId) {
        // Builds the same string as getTvRLeaveRoomDeleteUrl for the same roomId.
        return String.format("%s/feeds/tv_room/%s?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRInviteFriendsPostUrl() {
        return String.format("%s/me/invite/tv_room?access_token=%s", getConnectorUrl(), AuthenticationFacade.getAccessToken());
    }

    public String getTvRLeaveRoomDeleteUrl(String roomId) {
        return String.format("%s/feeds/tv_room/%s?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    /**
     * The invite becomes a path segment, e.g. room "r1" and invite "i9" give
     * "B1/feeds/tv_room/r1/invite/i9?access_token=T". With a null or empty invite, the path ends
     * at the room id.
     */
    public String getTvRJoinRoomPutUrl(String roomId, String inviteId) {
        String inviteUrl = "";
        if(!TextUtils.isEmpty(inviteId)){
            inviteUrl = "/invite/" + inviteId;
        }
        return String.format("%s/feeds/tv_room/%s%s?access_token=%s", getConnectorUrl(), roomId, inviteUrl, AuthenticationFacade.getAccessToken());
    }

    /**
     * Here the invite becomes a query parameter after the token, e.g.
     * "…/users/joined?access_token=T&invite_id=i9".
     */
    public String getTvRMembersInRoomGetUrl(String roomId, String inviteId) {
        String inviteUrl = "";
        if(!TextUtils.isEmpty(inviteId)){
            inviteUrl = "&invite_id=" + inviteId;
        }
        return String.format("%s/feeds/tv_room/%s/users/joined?access_token=%s%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken(), inviteUrl);
    }

    /**
     * Same lookup as above, but on the public base with tvc in place of the token.
     */
    public String getTvRMembersInRoomGetUrlPublic(String roomId, String inviteId) {
        String inviteUrl = "";
        if(!TextUtils.isEmpty(inviteId)){
            inviteUrl = "&invite_id=" + inviteId;
        }
        return String.format("%s/feeds/tv_room/%s/users/joined?tvc=%s%s", getConnectorPublicUrl(), roomId, mTvc, inviteUrl);
    }

    public String getTvRBlockedMembersInRoomGetUrl(String roomId) {
        return String.format("%s/feeds/tv_room/%s/users/blocked?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRAdminsInRoomGetUrlPublic(String roomId) {
        return String.format("%s/feeds/tv_room/%s/users/admins?tvc=%s", getConnectorPublicUrl(), roomId, mTvc);
    }

    public String getTvRAdminsInRoomGetUrl(String roomId) {
        return String.format("%s/feeds/tv_room/%s/users/admins?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRUserRoomsGetUrl(String userId) {
        // Version 2 on the public base; userId is a path segment.
        return String.format("%s/user/%s/feeds/tv_rooms?tvc=%s", getConnectorPublicUrl(2), userId, mTvc);
    }

    public String getTvRRoomInfoGetUrlPublic(String roomId) {
        return getTvRRoomInfoGetUrlPublic(roomId,false);
    }

    /**
     * Both branches use version 2 on the public base. A push request adds "&present=false", and
     * the one-argument overload never does.
     */
    public String getTvRRoomInfoGetUrlPublic(String roomId, boolean isRequestFromPush) {
        if(isRequestFromPush) {
            return String.format("%s/feeds/tv_room/%s?tvc=%s&present=%s", getConnectorPublicUrl(2), roomId, mTvc, false);
        } else {
            return String.format("%s/feeds/tv_room/%s?tvc=%s", getConnectorPublicUrl(2), roomId, mTvc);
        }
    }

    public String getRoomUserStatusGetUrl(String roomId) {
        // Version 2 with token and tvc; roomId is a path segment.
        return String.format("%s/me/feeds/tv_room/%s/status?access_token=%s&tvc=%s", getConnectorUrl(2), roomId, AuthenticationFacade.getAccessToken(), mTvc);
    }

    /**
     * The optional brand filter sits between the token and tvc, e.g. brand "b1" gives
     * "…access_token=T&brand_id=b1&tvc=uk".
     */
    public String getTvRMyRoomsGetUrl(String brandId) {
        String brandUrl = "";
        if(!TextUtils.isEmpty(brandId)) {
            brandUrl = String.format("&brand_id=%s", brandId);
        }

        return String.format("%s/me/feeds/tv_rooms?access_token=%s%s&tvc=%s", getConnectorUrl(2), AuthenticationFacade.getAccessToken(), brandUrl, mTvc);
    }

    public String getTvRInvitesRoomsGetUrl() {
        return String.format("%s/me/feeds/tv_rooms/invites?access_token=%s&tvc=%s", getConnectorUrl(), AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getTvRIgnoreInviteDeleteUrl(String roomId, String inviteId) {
        // The invite id is a path segment after "invite", matching the join URL's form but sending
        // tvc as well.
        return String.format("%s/feeds/tv_room/%s/invite/%s?access_token=%s&tvc=%s", getConnectorUrl(), roomId, inviteId, AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getTvRHotRoomsGetUrlPublic() {
        // Version 2 public base; no identifiers are needed.
        return String.format("%s/feeds/hot/tv_rooms?tvc=%s", getConnectorPublicUrl(2), mTvc);
    }

    public String getTvRCuratedRoomsGetUrlPublic(String brandId, String masterBrandId) {
        // Both ids are required by the format; null arguments appear as the text "null".
        return String.format("%s/feeds/curated/tv_rooms?brand_id=%s&masterbrand_id=%s&tvc=%s", getConnectorPublicUrl(2), brandId, masterBrandId, mTvc);
    }

    public String getTvRAllRoomsForBrandGetUrl(String brandId) {
        // The signed-in variant uses version 1 with the token; the public one below drops the
        // token.
        return String.format("%s/feeds/tv_rooms?access_token=%s&brand_id=%s&tvc=%s", getConnectorUrl(), AuthenticationFacade.getAccessToken(), brandId, mTvc);
    }

    public String getTvRAllRoomsForBrandGetUrlPublic(String brandId) {
        return String.format("%s/feeds/tv_rooms?brand_id=%s&tvc=%s", getConnectorPublicUrl(), brandId, mTvc);
    }

    public String getTvRPostCommentInRoomPostUrl(String roomId) {
        // Posting uses version 1 with the token only, while reading comments below uses version 2
        // and also sends tvc.
        return String.format("%s/feeds/tv_room/%s/content?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRGetCommentsInRoomGetUrl(String roomId) {
        return String.format("%s/feeds/tv_room/%s/content?tvc=%s&access_token=%s", getConnectorUrl(2), roomId, mTvc, AuthenticationFacade.getAccessToken());
    }

    public String getTvRGetCommentsInRoomGetUrlPublic(String roomId) {
        return String.format("%s/feeds/tv_room/%s/content?tvc=%s", getConnectorPublicUrl(2), roomId, mTvc);
    }

    public String getTvRGetRepliesInCommentGetUrl(String commentId, String roomId) {
        // The parameter order is (commentId, roomId), but the room id comes first in the path.
        return String.format("%s/feeds/tv_room/%s/content/%s?access_token=%s", getConnectorUrl(), roomId, commentId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRGetRepliesInCommentGetUrlPublic(String commentId, String roomId) {
        return String.format("%s/feeds/tv_room/%s/content/%s?tvc=%s", getConnectorPublicUrl(), roomId, commentId, mTvc);
    }

    public String getTvRMarkRoomAbusivePostUrl(String roomId) {
        // Report and block endpoints take the token only, with no tvc.
        return String.format("%s/feeds/tv_room/%s/abuse?access_token=%s", getConnectorUrl(), roomId, AuthenticationFacade.getAccessToken());
    }

    public String getTvRBlockUnblockMemberUrl(String userId, String roomId) {
        // The parameter order is (userId, roomId), but the room id comes first in the path.
        return String.format("%s/feeds/tv_room/%s/user/%s/block?access_token=%s", getConnectorUrl(), roomId, userId, AuthenticationFacade.getAccessToken());
    }

    public String getNotificationsInboxUrl() {
        // Inbox URLs send the token only; a single notification adds its id as the last path
        // segment.
        return String.format("%s/me/notifications/inbox?access_token=%s", getConnectorUrl(), AuthenticationFacade.getAccessToken());
    }

    public String getSingleNotificationInboxUrl(String notificationId) {
        return String.format("%s/me/notifications/inbox/%s?access_token=%s", getConnectorUrl(), notificationId, AuthenticationFacade.getAccessToken());
    }

    public String getOpenboxConfigUrl(String broadcastEventId, String masterbrandId, String serviceId, String previewCode) {
        // The openbox base is followed directly by "?", so its property names a complete endpoint.
        // The format takes masterbrand first, which differs from the method's parameter order.
        String url = String.format(
                mOpenboxBase + "?domain=com.beldetro&masterbrand=%s&broadcastevent=%s&tvc=%s&service=%s&platform=CAA",
                masterbrandId, broadcastEventId, mTvc, serviceId);
        // Null and empty preview codes are both skipped.
        if (!TextUtils.isEmpty(previewCode)) {
            url += "&preview-code=" + previewCode;
        }
        return url;
    }

    /**
     * The term is UTF-8 URL-encoded, so "doctor who" becomes "doctor+who"; the provider is
     * formatted with Locale.US.
     */
    public String getOldSearchUrl(String searchTerm, long providerId) {
        String url;
        try {
            url = mRecommendationsBase
                    + String.format(Locale.US, "1/search?q=%s&provider=%d", URLEncoder.encode(searchTerm, "UTF-8"), providerId);
        } catch (UnsupportedEncodingException e) {
            url = mRecommendationsBase + "1/search?q=";
        }
        return url;
    }

    public String getRecommendationsForBrand(String brandId, long providerId) {
        // The brand id is inserted as given and the provider is formatted with Locale.US.
        return mRecommendationsBase + String.format(Locale.US, "1/brand/%s?provider=%d", brandId, providerId);
    }

    public String getRecommendationsForEpisode(int episodeId, String brandId, long providerId) {
        return mRecommendationsBase
                + String.format(Locale.US, "1/episode/%d?brand=%s&provider=%d", episodeId, brandId, providerId);
    }

    public String getRecommendationEventUrl(String anonId, String sessionId) {
        // Both ids are inserted without encoding.
        return mRecommendationsBase + String.format("1/me?anon_id=%s&session_id=%s", anonId, sessionId);
    }

    public String getRecommendationExclusionsUrl(String anonId) {
        String url;
        String accessToken = AuthenticationFacade.getAccessToken();
        // A non-empty token selects the signed-in form, and anonId is then ignored; otherwise
        // anonId is sent, and null would appear as "null".
        if (!TextUtils.isEmpty(accessToken)) {
            url = mRecommendationsBase + String.format("1/me/exclusions?access_token=%s", accessToken);
        } else {
            url = mRecommendationsBase + String.format("1/me/exclusions?anon_id=%s", anonId);
        }
        return url;
    }

    public String getZuriPreviewUrl(String searchUrl) {
        String encodedSearchUrl = "";
        try {
            // If encoding fails, the uri parameter is left empty instead of holding the raw URL.
            encodedSearchUrl = URLEncoder.encode(searchUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return mZUriBase + String.format("link?uri=%s&tvc=%s", encodedSearchUrl, mTvc);
    }

    public String getUploadServiceUrl(String finalSegment) {
        // finalSegment becomes the last path segment, before the token and tvc.
        return mUploadBase + String.format("upload/1/%s?access_token=%s&tvc=%s", finalSegment,
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getFTSUrl(String episodeId) {
        // tvc and episodeId are both path segments.
        return String.format(mFtsBase + "api/1/fts/%s/episode/%s", mTvc, episodeId);
    }

    public String getHTSAvailabilityUrl(int episodeId) {
        // Formatted with a fixed locale, matching the other HTS URLs.
        return String.format(Locale.US, mHtsBase + "api/1/hts/%s/metadata/%d", mTvc, episodeId);
    }

    /**
     * Both numbers become path segments in the order episode, then reveal time; getHTSPollUrl
     * differs only in its verb segment.
     */
    public String getHTSPrepopulateUrl(int episodeId, int revealTime) {
        return String.format(Locale.US, mHtsBase + "api/1/hts/%s/populate/%d/%d", mTvc, episodeId, revealTime);
    }

    public String getHTSPollUrl(int episodeId, int revealTime) {
        return String.format(Locale.US, mHtsBase + "api/1/hts/%s/poll/%d/%d", mTvc, episodeId, revealTime);
    }

    public String getBrandBaseUrl() {
        return mBrandBase;
    }

    public String getMspBase() {
        return mMspBase;
    }

    public String getMspGlobalBase() {
        return mMspGlobalBase;
    }

    public String getSearchBlendedUrl() {
        // The search endpoints all sit under "search/2/" on the MSP base.
        return mMspBase + "search/2/blended-search";
    }

    public String getSearchUrl() {
        return mMspBase + "search/2/search";
    }

    public String getSearchPredictionsUrl() {
        return mMspBase + "search/2/predictions";
    }

    public String getSearchSelectionsUrl() {
        return mMspBase + "search/2/selections";
    }

    public String getBlabberBaseUrl() {
        return mBlabberBase;
    }

    public String getFeedMentionsUrl(String prefix, String suffix) {
        // Starts as null and stays null if encoding throws, so callers may receive null. The
        // prefix is always encoded, and the suffix is added only when it is non-empty.
        String url = null;
        try {
            url = String.format(mBlabberBase + "1/%s/mentions?prefix=%s", mTvc, URLEncoder.encode(prefix, "UTF-8"));
            if (!TextUtils.isEmpty(suffix)) {
                url += "&suffix=" + URLEncoder.encode(suffix, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getBestOfBeamlyBaseUrl() {
        // The feed content path is fixed; no token or tvc is added here.
        return mMspBase + "myfeeds/1/me/feed/content";
    }

    public String getDiscoverFeaturedBaseUrl() {
        return mDiscoverFeaturedBase;
    }

    public String getDcsBase() {
        return mDcsBase;
    }

    public String getDcsImpressionsUrl() {
        // Impression and interaction endpoints are plain suffixes on the DCS base.
        return mDcsBase + "impressions";
    }

    public String getDcsInteractionUrl() {
        return mDcsBase + "interaction";
    }

    public String getPushRegistrationUrl() {
        // Registration uses the global MSP base with token and tvc.
        return String.format(mMspGlobalBase + "push/1/connections?access_token=%s&tvc=%s",
                AuthenticationFacade.getAccessToken(), mTvc);
    }

    public String getStickerSetsPublicUrl() {
        // The locale has no effect here, since only %s values are formatted.
        return String.format(Locale.getDefault(), mMspGlobalBase + "stickers/1/tvc/%s/sets", mTvc);
    }

    public String getStickerSetsForCurrentUserUrl() {
        return String.format(Locale.getDefault(), mMspGlobalBase + "stickers/1/me/sets?tvc=%s&access_token=%s", mTvc,
                AuthenticationFacade.getAccessToken());
    }

    public String getStickerSetUrl(String stickerSetId) {
        // The set id is a path segment before the tvc and token query.
        return String.format(Locale.getDefault(), mMspGlobalBase + "stickers/1/me/set/%s?tvc=%s&access_token=%s", stickerSetId,
                mTvc, AuthenticationFacade.getAccessToken());
    }

    public String getVoteOnPollUrl(String pollID) {
        // The poll id is a path segment and the token is read at call time.
        return String.format(mMspGlobalBase + "polls/2/poll/%s/me/vote?access_token=%s&tvc=%s", pollID,
                AuthenticationFacade.getAccessToken(), mTvc);
    }
}
