/*
 * Enumerates tracking events, each carrying the fixed label string that getLabel returns as the
 * event name.
 */
package tracking.swrve;

import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

/**
 * Contains all SwrveManager events for tracking
 */
public enum SwrveEvent implements TvRoomsRoomActivity.IRef {

    COMPOSE_BTN_SEEN("ComposeButton.Seen"),
    COMPOSE_BTN_CLICK("ComposeButton.Click"),
    COMPOSE_BTN_POST_COMPLETE("ComposeButton.PostComplete"),
    MY_TV_WEEK_IS_OPEN("mytvweek.isopen"),
    SOCIAL("social"),
    SOCIAL_LIKE("social.like"),
    SOCIAL_COMMENT("social.comment"),
    SOCIAL_SHARE("social.share"),
    START_ON_TIME("start.ontime"),
    START_IN_LATE("start.inlate"),
    ;

    /**
     * Set once per constant from the literal in its declaration.
     */
    private String mLabel;

    SwrveEvent(String label) {
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }
}
