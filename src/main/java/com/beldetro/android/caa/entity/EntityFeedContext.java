/*
 * Supplies the FeedContext settings for a feed about an entity: which URLs to load, delete and
 * reply through, how often to poll, which post menu options to show and which analytics values to
 * report. Each instance holds the feed id, brand id, name, admin flag and analytics location, and
 * gets its URL builder and user manager by field injection through BeldetroApplication. Feed order
 * and polling interval come from a FeedConfig that storeConfig saves as JSON in shared
 * preferences; every constructor reloads it and falls back to a built-in default. The object is
 * Parcelable, but only the five identity fields travel in the parcel.
 */
package com.beldetro.android.caa.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.model.ConfigCxa.FeedConfig;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext.WidgetType;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper.SharedPreferencesKey;

import java.util.EnumSet;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

/**
 * Context-specific stuff for a feed whose subject is an entity like a TV show.
 */
public class EntityFeedContext implements FeedContext {

    @Inject
    protected
    FeedUrls mFeedUrls;
    @Inject
    protected CurrentUserManager mCurrentUserManager;

    /**
     * JSON used when no config has been stored; its polling value of 30 gives a 30000 ms polling
     * interval and a 90000 ms timeout.
     */
    private static final String DEFAULT_CONFIG = "{ \"order\": \"newest-first\", \"polling_interval_secs\": 30 }";

    private final String mFeedId;
    private final String mBrandId;
    private final String mName;
    /**
     * Fixed at construction and not recomputed if the user later logs in or out.
     */
    private final boolean mIsAdmin;
    private final GaLocation mGaLocation;
    private final FeedConfig mConfig;

    /**
     * Creates a new context instance for the given feed id.
     *
     * @param feedId ID of the feed to view.
     * @param location Analytics location of the feed.
     */
    public EntityFeedContext(String feedId, GaLocation location) {
        // This form knows only the feed id, so brand id and name stay null and admin rights are
        // never granted, which also hides the feature options.
        mFeedId = feedId;
        mGaLocation = location;
        mBrandId = null;
        mName = null;
        mIsAdmin = false;

        mConfig = loadStoredConfig();

        // Inject feed URLs and current user manager
        BeldetroApplication.inject(this);
    }

    /**
     * Creates a new context instance based on the specified feed.
     *
     * @param feed FeedDescriptor that we are hoping to view.
     */
    public EntityFeedContext(FeedDescriptor feed, GaLocation location) {
        // Inject feed URLs and current user manager
        BeldetroApplication.inject(this);

        // Injection has to come before these lines because the admin check reads
        // mCurrentUserManager, which is null until then.
        mFeedId = feed.getFeedId();
        mBrandId = feed.getBrandId();
        mName = feed.getName();
        // A guest is never admin, and getCurrentUser is not called for one; for a logged-in user
        // the feed decides whether that user id is an admin.
        mIsAdmin = mCurrentUserManager.isLoggedIn() && feed.isAdmin(mCurrentUserManager.getCurrentUser().getId());
        mGaLocation = location;

        mConfig = loadStoredConfig();
    }

    /**
     * Create a new instance based on a Parcel instance that has been persisted.
     *
     * @param in Parcel containing the previously persisted instance.
     */
    public EntityFeedContext(Parcel in) {
        // Reads must follow the exact order that writeToParcel writes: feed id, brand id, name,
        // admin byte, location.
        mFeedId = in.readString();
        mBrandId = in.readString();
        mName = in.readString();
        mIsAdmin = (in.readByte() == 1);
        mGaLocation = (GaLocation)in.readSerializable();

        // The config is not parcelled, so a restored instance picks up whatever is stored now, not
        // the config it had before.
        mConfig = loadStoredConfig();

        // Inject feed URLs and current user manager
        BeldetroApplication.inject(this);
    }

    public String getBrandId() {
        return mBrandId;
    }

    @Override
    public FeedContentType getEntityType() {
        return FeedContentType.ENTITY_FEED;
    }

    @Override
    public String getEntityId() {
        return mFeedId;
    }

    @Override
    public FeedContext.FeedOrder getFeedOrder() {
        return mConfig.getSortOrder();
    }

    public String getName() {
        return mName;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    @Override
    public int getPollingInterval() {
        // The config holds seconds; for example 30 becomes 30000 ms.
        return mConfig.getPollingInterval() * 1000;
    }

    @Override
    public int getTimeoutInterval() {
        // One minute beyond the polling interval, e.g. 30000 + 60000 = 90000 ms.
        return getPollingInterval() + 60000;
    }

    @Override
    public boolean isCommentingEnabled() {
        return true;
    }

    @Override
    public boolean isFollowingEnabledFromEachPost() {
        return true;
    }

    @Override
    public boolean canUserFeaturePosts() {
        return isAdmin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, FeedContent content, boolean isReply, boolean isDetailActivity) {

        // Logged-in users get feature, delete and report options; others can only report.
        if (mCurrentUserManager.isLoggedIn()) {
            final String currentUserId = mCurrentUserManager.getCurrentUser().getId();
            final FeedAuthor author = content.getAuthor();
            // A post with no author, or whose author id does not match the current user, is
            // treated as someone else's.
            boolean isOwnPost = (author != null && currentUserId.equals(author.getBeldetroId()));

            // Featuring and unfeaturing is only offered for top-level posts, not replies
            if (!isReply && canUserFeaturePosts()) {
                if (content.isFeatured()) {
                    FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.UNFEATURE_POST);
                } else {
                    FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.FEATURE_POST);
                }
            }

            // Outcomes: an admin viewing someone else's top-level post gets feature or unfeature,
            // then report and delete; the author gets delete, plus the feature option if also
            // admin; a logged-out user gets report only.
            if (isOwnPost) {
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
            } else {
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
                if (mIsAdmin) {
                    FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
                }
            }
        } else {
            FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
        }

        // Always true, and every path adds at least one item.
        return true;
    }

    @Override
    public boolean onMenuItemClick(Context context, FeedContentMenu menu, MenuItem item, FeedContent content, View rootView, int position) {
        // Handles no clicks and signals that by returning false.
        return false;
    }

    @Override
    public String getDeleteContentUrl(String contentId) {
        // A null or empty content id yields null instead of a URL.
        return (TextUtils.isEmpty(contentId) ? null : mFeedUrls.getDeleteContentUrl(mFeedId, contentId));
    }

    @Override
    public boolean isAuthorFocusOfFeed(FeedAuthor author) {
        // True only for a non-user author whose network id equals this feed id.
        return (author != null) && !author.isUser() && (mFeedId != null) && mFeedId.equals(author.getNetworkId());
    }

    @Override
    public boolean shouldAddSocialOptionsToUGC() {
        return true;
    }

    @Override
    public Class<? extends FeedItemRepliesActivity> getRepliesActivityClass() {
        return FeedItemRepliesActivity.class;
    }

    @Override
    public String getUrl() {
        return mFeedUrls.getEntityFeedUrl(mFeedId);
    }

    @Override
    public String getRepliesUrl(final String contentId) {
        return mFeedUrls.getReplyUrl(contentId);
    }

    @Override
    public String getGaFeatureClickFeature(FeedContent content) {
        // Posts with a parent room are counted under TV rooms, and all others under feeds.
        return ((content.getParentRoomId() != null) ? GaFeature.TV_ROOMS.getLabel() : GaFeature.FEEDS.getLabel());
    }

    @Override
    public GaLikeType getGaLikeType() {
        return GaLikeType.FEED_ITEM;
    }

    @Override
    public GaLocation getGaLocation() {
        return mGaLocation;
    }

    @Override
    public void addSocialCommentParams(Map<String, Object> params) {
        // No action needed.
    }

    @Override
    public Pair<EnumSet<WidgetType>, FeedCustomWidgetController> getWidgetsConfig(Context context) {
        EnumSet<WidgetType> widgets = EnumSet.of(WidgetType.USERS_FOR_FEED);
        // The controller is built afresh on each call with the feed id and name; for a context
        // made from a bare feed id, the name is null.
        FeedCustomWidgetController controller = new FeedCustomWidgetController(context, mFeedId, mName);
        return Pair.create(widgets, controller);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format that the Parcel constructor reads back, so the two must
        // change together.
        dest.writeString(mFeedId);
        dest.writeString(mBrandId);
        dest.writeString(mName);
        dest.writeByte((byte)(mIsAdmin ? 1 : 0));
        dest.writeSerializable(mGaLocation);
    }

    /**
     * Creator for parcelable objects.
     */
    public static final Parcelable.Creator<EntityFeedContext> CREATOR = new Parcelable.Creator<EntityFeedContext>() {
        public EntityFeedContext createFromParcel(Parcel source) {
            return new EntityFeedContext(source);
        }

        public EntityFeedContext[] newArray(int size) {
            return new EntityFeedContext[size];
        }
    };

    public static void storeConfig(FeedConfig wallFeedConfig) {
        SharedPreferencesWrapper sharedPreferencesWrapper = BeldetroApplication.get(SharedPreferencesWrapper.class);
        Gson gson = new Gson();
        // Overwrites a single shared key, so the config applies to all entity feeds, and only
        // contexts created afterwards see it because mConfig is loaded once.
        sharedPreferencesWrapper.saveString(SharedPreferencesKey.ENTITY_FEED_CONFIG, gson.toJson(wallFeedConfig));
    }

    private static FeedConfig loadStoredConfig() {
        SharedPreferencesWrapper sharedPreferencesWrapper = BeldetroApplication.get(SharedPreferencesWrapper.class);
        // The default JSON is used only when nothing is stored under the key.
        String configString = sharedPreferencesWrapper.getString(SharedPreferencesKey.ENTITY_FEED_CONFIG, DEFAULT_CONFIG);

        Gson gson = new Gson();
        return gson.fromJson(configString, FeedConfig.class);
    }

}
