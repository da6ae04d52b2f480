/*
 * Lists the event types reported to analytics, with the label each one is sent as. The label is
 * exposed through both IRef.getLabel and toString, so either gives the same string, for example
 * "feed" for FEED.
 */
package tracking.easytracker.beldetro;

import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public enum GaType implements TvRoomsRoomActivity.IRef {
    APP_LAUNCH("app-launch"),
    COMMENTVIEW("commentview"),
    COMMENT_PREVIEW("comment-preview"),
    FEED("feed"),
    FEEDITEM("feeditem"),
    FEEDITEM_LIKECOUNT("feeditem-likecount"),
    FEEDITEM_SHARECOUNT("feeditem-sharecount"),
    FEEDITEM_ELLIPSIS("feeditem-ellipsis"),
    FEED_SETUP("feed-setup"),
    ITEMHEADER("itemheader"),
    /**
     * FollowTracker's createFeedGaData keeps this type on a template instead of replacing it with
     * FEED or FOLLOW_USER.
     */
    FOLLOW_CAST_AND_CREW("follow-cast-and-crew"),
    FOLLOW_USER("follow-user"),
    ON_DEMAND("ondemand-section"),
    RECOMMENDED_WIDGET("recommend-widget"),
    SEARCH_ABORT("search-abort"),
    SEARCH_RESULT("search-result"),
    SEARCH_START("search-start"),
    SELECT_PERSON("select-person"),
    SETUP("setup"),
    MENTION("mention"),
    FEED_MENTION("feed_mention"),
    TV_ROOM_MENTION("room_mention"),
    GAME_CLICK("game-click"),
    CHANGE_CONFIG("change-config");

    private String mLabel;

    GaType(String type) {
        this.mLabel = type;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
