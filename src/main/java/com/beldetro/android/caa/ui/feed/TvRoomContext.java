/*
 * Supplies the feed machinery with a feed of comments scoped to one TV room: its URLs, polling
 * timing, comment and moderation permissions, menu items, tracking values and social parameters.
 * Every constructor reads the feed config once from shared preferences, where it is stored as
 * JSON, and then calls BeldetroApplication.inject to fill the four injected fields that the
 * permission and URL methods depend on. storeConfig writes a new config, which only instances
 * built afterwards pick up. When parcelled, only the room and the tracking location travel; the
 * receiving side reloads the config and reinjects the fields.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.model.ConfigCxa;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;
import com.beldetro.android.caa.ui.tvrooms.TvRoomRepliesActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import java.util.EnumSet;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

public class TvRoomContext implements FeedContext {

    /**
     * Used when no config is stored. Gson parses it into a FeedConfig, giving a polling interval
     * of 5 seconds, which getPollingInterval turns into 5000 ms.
     */
    private static final String DEFAULT_CONFIG = "{ \"order\": \"newest-first\", \"polling_interval_secs\": 5 }";

    private final GaLocation mGaLocation;

    /**
     * These fields are null until BeldetroApplication.inject runs at the end of each constructor.
     */
    @Inject
    protected TvRoomsUrls mTvRoomsUrls;
    @Inject
    protected TvRCurrentRoomManager mCurrentRoomManager;
    @Inject
    protected CurrentUserManager mCurrentUserManager;
    @Inject
    protected EasyTracker mEasyTracker;

    /**
     * Read once at construction, so a later storeConfig call does not change an existing instance.
     */
    private final ConfigCxa.FeedConfig mConfig;
    private TvRoomsRoom mRoom;

    public TvRoomContext(String roomId, GaLocation gaLocation) {
        // Wraps the bare id in a new TvRoomsRoom; the room's other fields come from that
        // constructor.
        this(new TvRoomsRoom(roomId), gaLocation);
    }

    public TvRoomContext(TvRoomsRoom room, GaLocation gaLocation) {
        this.mRoom = room;
        this.mGaLocation = gaLocation;
        // The config is loaded before injection because loadStoredConfig is static and looks its
        // dependency up from the application, not from the injected fields.
        this.mConfig = loadStoredConfig();
        BeldetroApplication.inject(this);
    }

    public TvRoomContext(Parcel in) {
        // The read order must match writeToParcel: the room first, then the location.
        mRoom = in.readParcelable(TvRoomContext.class.getClassLoader());
        mGaLocation = (GaLocation)in.readSerializable();
        mConfig = loadStoredConfig();
        BeldetroApplication.inject(this);
    }
    
    public TvRoomsRoom getRoom() {
        return mRoom;
    }

    public String getRoomId() {
        return mRoom.getRoomId();
    }

    public void setRoom(TvRoomsRoom room) {
        this.mRoom = room;
    }

    @Override
    public FeedContentType getEntityType() {
        return FeedContentType.TV_ROOM_COMMENT;
    }

    @Override
    public String getEntityId() {
        return mRoom.getRoomId();
    }

    @Override
    public FeedOrder getFeedOrder() {
        return mConfig.getSortOrder();
    }

    @Override
    public int getPollingInterval() {
        // Converts the configured seconds to milliseconds; for example, 5 becomes 5000.
        return mConfig.getPollingInterval() * 1000;
    }

    @Override
    public int getTimeoutInterval() {
        // Adds one minute to the polling interval; for example, 5000 + 60000 gives 65000 ms.
        return getPollingInterval() + (1 * 60 * 1000);
    }

    @Override
    public boolean isCommentingEnabled() {
        // Unlocked rooms always allow commenting. In a locked room, a null user status counts as
        // not being an admin.
        boolean enabled = true;
        
        // in a locked room only admins may comment
        if (mRoom.getState() == TvRoomsRoom.TvRoomState.LOCKED) {
            final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
            enabled = userStatus != null && userStatus.isAdmin();
        }
        
        return enabled;
    }

    @Override
    public boolean isFollowingEnabledFromEachPost() {
        return true;
    }

    @Override
    public boolean canUserFeaturePosts() {
        // A null status, meaning none is known for the current user, denies featuring.
        final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
        return userStatus != null && userStatus.isAdmin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, FeedContent feedContent, boolean isReply, boolean isDetailActivity) {
        // Logged-out users only ever get REPORT.
        if (mCurrentUserManager.isLoggedIn()) {
            // Feature and unfeature apply only to top-level posts, and the item shown is the
            // opposite of the post's current featured state.
            if (!isReply && canUserFeaturePosts()) {
                if (feedContent.isFeatured()) {
                    FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.UNFEATURE_POST);
                } else {
                    FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.FEATURE_POST);
                }
            }
            // This assumes the current user and the post's author are both non-null once the user
            // is logged in.
            final String currentUserId = mCurrentUserManager.getCurrentUser().getId();
            final String authorId = feedContent.getAuthor().getBeldetroId();
            boolean isOwnPost = currentUserId.equals(authorId);
            if (isOwnPost) {
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
            } else {
                // On someone else's post, REPORT is always offered; the moderation items below
                // depend on the user's room permissions.
                FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
    
                final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
                if (userStatus != null) {
                    // Comments and replies are gated by separate permissions, REMOVE_COMMENT and
                    // REMOVE_REPLY.
                    if ((!isReply && userStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.REMOVE_COMMENT)) || 
                            isReply && userStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.REMOVE_REPLY)) {
                        FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
                    }
                    // Block is checked first. If the user lacks BLOCK_USER and the author is not
                    // blocked, the unblock branch also fails its membership check, so neither item
                    // appears.
                    if (userStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.BLOCK_USER) 
                            && !TvRoomUser.containsUserWithId(mCurrentRoomManager.getMembersModel(TvRoomsMembersManager.MembersType.BLOCKED), authorId)) {
                        FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.BLOCK_USER);
                    } else if (userStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.UNBLOCK_USER) 
                            && TvRoomUser.containsUserWithId(mCurrentRoomManager.getMembersModel(TvRoomsMembersManager.MembersType.BLOCKED), authorId)) {
                        FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.UNBLOCK_USER);
                    }
                }
            }
        } else {
            FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(Context context, FeedContentMenu menu, MenuItem menuItem,
            FeedContent feedContent, View view, int position) {
        
        boolean handled = true;
        // Only block and unblock are handled here. Any other item returns false so the caller
        // handles it. Null callbacks are passed, so the outcome is not observed here.
        switch(menuItem.getItemId()) {
            case R.id.feed_menuitem_block_user:
                mCurrentRoomManager.blockMemberAsync(TvRoomUser.createTvRoomUserFromAuthor(feedContent.getAuthor()), null, null);
                break;
                
            case R.id.feed_menuitem_unblock_user:
                mCurrentRoomManager.unblockMemberAsync(TvRoomUser.createTvRoomUserFromAuthor(feedContent.getAuthor()), null, null);
                break;
                
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public String getDeleteContentUrl(String contentId) {
        // A null or empty content id yields a null URL instead of building one.
        return TextUtils.isEmpty(contentId) ? null : mTvRoomsUrls.getDeleteContentUrl(mRoom.getRoomId(), contentId);
    }

    @Override
    public boolean isAuthorFocusOfFeed(FeedAuthor author) {
        return false;
    }

    @Override
    public boolean shouldAddSocialOptionsToUGC() {
        return false;
    }

    @Override
    public Class<? extends FeedItemRepliesActivity> getRepliesActivityClass() {
        return TvRoomRepliesActivity.class;
    }

    @Override
    public String getUrl() {
        // A new endpoint is built on every call, so no URL state is kept between calls.
        final TvREndpoint commentsEndpoint = new TvREndpoint(TvREndpoint.TvREndpointType.ROOM_COMMENTS_GET);
        commentsEndpoint.setRoomId(getRoomId());
        
        return commentsEndpoint.getUrl();
    }

    @Override
    public String getRepliesUrl(String contentId) {
    	final TvREndpoint repliesEndpoint = new TvREndpoint(TvREndpoint.TvREndpointType.COMMENT_REPLIES_GET);
    	repliesEndpoint.setRoomId(mRoom.getRoomId());
    	repliesEndpoint.setContentId(contentId);
    	
    	return repliesEndpoint.getUrl();
    }

    @Override
    public String getGaFeatureClickFeature(FeedContent feedContent) {
        return "tvrooms";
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
    public void addSocialCommentParams(Map<String, Object> params) {
        // Entries with these keys that are already in params are overwritten.
        params.put("privacy", mRoom.getPrivacy().toString());
        params.put("admins", mRoom.getAdmins());
        params.put("TVRoomId", mRoom.getRoomId());
    }

    @Override
    public Pair<EnumSet<RecommendationWidgetContext.WidgetType>, FeedCustomWidgetController> getWidgetsConfig(Context context) {
        // Room feeds supply no widget configuration, so callers receive null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the room and the location are written. The config and the injected fields are
        // rebuilt by the Parcel constructor.
        dest.writeParcelable(mRoom, flags);
        dest.writeSerializable(mGaLocation);
    }

    /**
     * Delegates to the Parcel constructor, which also reloads the config and reinjects the fields.
     */
    public static final Parcelable.Creator<TvRoomContext> CREATOR = new Parcelable.Creator<TvRoomContext>() {
        @Override
        public TvRoomContext createFromParcel(Parcel in) {
            return new TvRoomContext(in);
        }

        @Override
        public TvRoomContext[] newArray(int size) {
            return new TvRoomContext[size];
        }
    };

    /**
     * Serializes the config with Gson under TV_ROOMS_FEED_CONFIG; only instances constructed after
     * this call read the new value.
     */
    public static void storeConfig(ConfigCxa.FeedConfig config) {
        SharedPreferencesWrapper sharedPreferencesWrapper = BeldetroApplication
                .get(SharedPreferencesWrapper.class);
        Gson gson = new Gson();
        sharedPreferencesWrapper.saveString(SharedPreferencesWrapper.SharedPreferencesKey.TV_ROOMS_FEED_CONFIG,
                gson.toJson(config));
    }
    
    private static ConfigCxa.FeedConfig loadStoredConfig() {
        SharedPreferencesWrapper sharedPreferencesWrapper = BeldetroApplication
                .get(SharedPreferencesWrapper.class);
        // Falls back to DEFAULT_CONFIG when nothing has been stored under the key.
        String jsonConfig = sharedPreferencesWrapper.getString(
                SharedPreferencesWrapper.SharedPreferencesKey.TV_ROOMS_FEED_CONFIG, DEFAULT_CONFIG);
        Gson gson = new Gson();
        return gson.fromJson(jsonConfig, ConfigCxa.FeedConfig.class);
    }
}
