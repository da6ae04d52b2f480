/*
 * Describes one user's wall feed to the shared feed UI by implementing FeedContext. The
 * mIsCurrentUser flag picks between own-wall and other-user URLs in WallUrls, and it also decides
 * the menu items, the posting screen and who may feature posts. Feed order and polling timings
 * come from a FeedConfig kept as JSON in shared preferences: storeConfig writes it and each new
 * instance reads it once. Every constructor first runs injection through BeldetroApplication and
 * then sets its fields. The parcel form keeps only the user id, the flag and the tracking
 * location.
 */
package com.beldetro.android.caa.ui.profile.wall;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.model.ConfigCxa;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.profile.WallUrls;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import java.util.EnumSet;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

public class WallContext implements FeedContext {

    /**
     * Fallback JSON that loadStoredConfig parses when nothing has been stored under
     * WALL_FEED_CONFIG.
     */
    private static final String DEFAULT_CONFIG = "{ \"order\": \"newest-posted-first\", \"polling_interval_secs\": 60 }";
    /**
     * Rebuilds instances through the Parcel constructor, which runs injection again and reloads
     * the config instead of reading it from the parcel.
     */
    public final static Parcelable.Creator<WallContext> CREATOR = new Parcelable.Creator<WallContext>() {

        @Override
        public WallContext createFromParcel(Parcel parcel) {
            return new WallContext(parcel);
        }

        @Override
        public WallContext[] newArray(int size) {
            return new WallContext[size];
        }
    };

    @Inject
    protected EasyTracker mEasyTracker;

    @Inject
    protected WallUrls mWallUrls;

    @Inject
    protected CurrentUserManager mCurrentUserManager;

    private final String mUserId;
    private final boolean mIsCurrentUser;
    private final ConfigCxa.FeedConfig mConfig;
    private final GaLocation mGaLocation;
    /**
     * Set only by the four-argument constructor and never parceled, so an instance rebuilt from a
     * Parcel returns null from getProfileUser.
     */
    private User mProfileUser;

    public WallContext(String userId, boolean isCurrentUser) {
        // The tracking location defaults to ME for the user's own wall and to FRIENDS_PROFILE for
        // anyone else's.
        this(userId, isCurrentUser, isCurrentUser ? GaLocation.ME : GaLocation.FRIENDS_PROFILE);
    }

    public WallContext(String userId, boolean isCurrentUser, User profileUser) {
        this(userId, isCurrentUser, isCurrentUser ? GaLocation.ME : GaLocation.FRIENDS_PROFILE, profileUser);
    }

    public WallContext(String userId, boolean isCurrentUser, GaLocation gaLocation) {
        this(userId, isCurrentUser, gaLocation, null);
    }

    public WallContext(String userId, boolean isCurrentUser, GaLocation gaLocation, User profileUser) {
        // Injection comes first so that mWallUrls, mCurrentUserManager and mEasyTracker are set
        // before any FeedContext method is called.
        BeldetroApplication.inject(this);

        mUserId = userId;
        mIsCurrentUser = isCurrentUser;
        mGaLocation = gaLocation;
        // The config is read once here, so a later storeConfig call does not change instances that
        // already exist.
        mConfig = loadStoredConfig();
        mProfileUser = profileUser;
    }

    public WallContext(Parcel parcel) {
        BeldetroApplication.inject(this);

        mUserId = parcel.readString();
        // A byte of 1 means true, matching what writeToParcel writes; the reads must follow the
        // same order as the writes.
        mIsCurrentUser = parcel.readByte() == 1;
        mGaLocation = (GaLocation) parcel.readSerializable();
        mConfig = loadStoredConfig();
    }

    public String getUserId() {
        return mUserId;
    }

    // Entity type

    @Override
    public FeedContentType getEntityType() {
        return FeedContentType.USER_FEED;
    }

    // Entity ID

    @Override
    public String getEntityId() {
        return mUserId;
    }

    // Configuration

    @Override
    public FeedOrder getFeedOrder() {
        return mConfig.getSortOrder();
    }

    @Override
    public int getPollingInterval() {
        // The config holds seconds, so the default of 60 gives 60000 ms.
        return mConfig.getPollingInterval() * 1000;
    }

    @Override
    public int getTimeoutInterval() {
        // One minute is added to the polling interval, so with the default this gives 60000 +
        // 60000 = 120000 ms.
        return getPollingInterval() + 60000;
    }

    @Override
    public boolean isCommentingEnabled() {
        return true;
    }

    @Override
    public boolean isFollowingEnabledFromEachPost() {
        return false;
    }

    @Override
    public boolean canUserFeaturePosts() {
        // Only the wall's owner may feature or unfeature posts.
        return mIsCurrentUser;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, FeedContent content, boolean isComment, boolean isDetailActivity) {
        // A logged-out user only ever gets REPORT.
        if (mCurrentUserManager.isLoggedIn()) {
            String currentUserId = mCurrentUserManager.getCurrentUser().getId();
            FeedAuthor author = content.getAuthor();
            boolean isCurrentUserPost = false;
            // An author may be null; in that case the item is not treated as the current user's
            // own post.
            if(author != null && currentUserId.equals(author.getBeldetroId())) {
                isCurrentUserPost = true;
            }
            // Feature toggles are offered only for top-level posts, never for comments.
            if (!isComment) {
                if (canUserFeaturePosts()) {
                    if (content.isFeatured()) {
                        FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.UNFEATURE_POST);
                    } else {
                        FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.FEATURE_POST);
                    }
                }
            }
            // DELETE is offered for the user's own items, and for any item on their own wall; for
            // example, another person's comment on my wall gets DELETE. Everything else gets
            // REPORT.
            if (isCurrentUserPost || mIsCurrentUser) {
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
            } else {
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
            }

        } else {
            FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(Context context, FeedContentMenu feedMenu, MenuItem item, FeedContent content, View menuContextView, int position) {
        // Returning false leaves the click unhandled here.
        return false;
    }

    @Override
    public String getDeleteContentUrl(String contentId) {
        // A null or empty content id yields a null URL.
        if (!TextUtils.isEmpty(contentId)) {
            return mIsCurrentUser ? mWallUrls.getDeleteContentUrlForMyWall(contentId) : mWallUrls.getDeleteContentUrlForUsersWall(mUserId, contentId);
        }
        return null;
    }

    @Override
    public boolean isAuthorFocusOfFeed(FeedAuthor author) {
        // True only when the author is a user whose Beldetro id equals this wall's id; a null wall
        // id always gives false.
        return author != null && author.isUser() && mUserId != null && mUserId.equals(author.getBeldetroId());
    }

    @Override
    public boolean shouldAddSocialOptionsToUGC() {
        return false;
    }

    // Posting

    public Intent getPostActivityIntent(Context context, User user) {
        Intent intent;
        if (mIsCurrentUser) {
            // The own-wall screen gets no "user" extra; only the other-user screen receives the
            // profile user.
            intent = new Intent(context, MyWallPostActivity.class);
        } else {
            intent = new Intent(context, UserWallPostActivity.class);
            intent.putExtra("user", user);
        }
        intent.putExtra("origin", mGaLocation.getLabel());
        // The user may be null, in which case the intent has no user_id extra.
        if (user != null) {
            intent.putExtra("user_id", user.getId());
        }
        return intent;
    }

    @Override
    public Class<? extends FeedItemRepliesActivity> getRepliesActivityClass() {
        return FeedItemRepliesActivity.class;
    }

    @Override
    public String getUrl() {
        // The own wall uses a URL without a user id, while other walls embed mUserId.
        return mIsCurrentUser ? mWallUrls.getMyWallUrl() : mWallUrls.getUserWallUrl(mUserId);
    }

    @Override
    public String getRepliesUrl(String contentId) {
        return mIsCurrentUser ? mWallUrls.getReplyUrlForMe(contentId) : mWallUrls.getReplyUrlForUser(mUserId, contentId);
    }

    @Override
    public String getGaFeatureClickFeature(FeedContent feedContent) {
        return "me";
    }

    @Override
    public GaLikeType getGaLikeType() {
        return GaLikeType.POST;
    }

    @Override
    public GaLocation getGaLocation() {
        return mGaLocation;
    }

    @Override
    public void addSocialCommentParams(Map<String, Object> socialTrackingMap) {
        // Social tracking is tagged with the wall owner's id, not with the poster's id.
        socialTrackingMap.put("id", mUserId);
    }

    @Override

    public Pair<EnumSet<RecommendationWidgetContext.WidgetType>, FeedCustomWidgetController> getWidgetsConfig(Context context) {
        return null;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the reads in the Parcel constructor.
        parcel.writeString(mUserId);
        parcel.writeByte((byte) (mIsCurrentUser ? 1 : 0));
        parcel.writeSerializable(mGaLocation);
    }

    /**
     * Serializes the config with Gson under WALL_FEED_CONFIG, where WallContext instances created
     * afterwards will read it.
     */
    public static void storeConfig(ConfigCxa.FeedConfig config) {
        final SharedPreferencesWrapper settings = BeldetroApplication.get(SharedPreferencesWrapper.class);
        Gson gson = new Gson();
        String configJson = gson.toJson(config);
        settings.saveString(SharedPreferencesWrapper.SharedPreferencesKey.WALL_FEED_CONFIG, configJson);
    }

    private static ConfigCxa.FeedConfig loadStoredConfig() {
        final SharedPreferencesWrapper settings = BeldetroApplication.get(SharedPreferencesWrapper.class);
        // When no config has been stored, the string is DEFAULT_CONFIG and the result is parsed
        // from it.
        String configJson = settings.getString(SharedPreferencesWrapper.SharedPreferencesKey.WALL_FEED_CONFIG, DEFAULT_CONFIG);
        Gson gson = new Gson();
        return gson.fromJson(configJson, ConfigCxa.FeedConfig.class);
    }

    public User getProfileUser() {
        return mProfileUser;
    }
}
