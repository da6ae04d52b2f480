/*
 * Lists the screens where an event happened, each mapped to the label written into tracking data,
 * and turns such a label back into a constant. Deprecated constants still take part in parsing and
 * labelling like the rest.
 */
package tracking.easytracker.beldetro;

import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public enum GaLocation implements TvRoomsRoomActivity.IRef {
    BRAND("brand"),
    DISCOVER("discover"),
    FRIENDS_PROFILE("friends-profile"),
    GUIDE("guide"),
    MY_GUIDE("guide-my"),
    FULL_GUIDE("guide-full"),
    ME("me"),
    MY_TV("mytv"),
    NOTIFICATIONS("notifications"),
    SEARCH("search"),
    SHOW("show"),
    TV_PICKS("tvpicks"),
    TV_ROOM("tvroom"),
    FEED("feed"),
    ARTICLE("article"),
    EDITORIAL("editorial"),

    @Deprecated
    FEEDS("feeds"),
    @Deprecated
    FEED_ITEM("feeditem"),
    @Deprecated
    FOLLOWERS_LIST("followers-list"),
    @Deprecated
    FOLLOWING_LIST("following-list"),
    @Deprecated
    FOLLOWTOPSHOWS("followtopshows"),
    @Deprecated
    HOTCELEBS("hotcelebs"),
    @Deprecated
    HOTSHOWS("hotshows"),
    @Deprecated
    ME_FOLLOWERS("me-followers"),
    @Deprecated
    ME_FOLLOWING("me-following"),
    @Deprecated
    MYTV_RECOMMEND("mytv-recommend"),
    @Deprecated
    SETUP("setup"),
    @Deprecated
    SETUP_GENRE("setup-genre"),
    @Deprecated
    SETUP_FOLLOW_SHOWS("setup-follow"),
    @Deprecated
    SETUP_FOLLOW_CELEBS("setup-celebs"),
    @Deprecated
    SETUP_FOLLOW_TVROOMS("setup-tvrooms"),
    @Deprecated
    SHOWPAGE("showpage"),
    @Deprecated
    SUGGESTED_SHOWS("suggested-shows"),
    @Deprecated
    SUGGESTEDCELEBS("suggestedcelebs"),
    @Deprecated
    SUGGESTEDSHOWS("suggestedshows"),
    @Deprecated
    SUGGESTEDUSERS("suggestedusers"),
    @Deprecated
    SUGGESTEDGENRES("suggestedgenres"),
    @Deprecated
    TVROOM_LIST("tvroom-list"),
    @Deprecated
    UNKNOWN("unknown"),
    @Deprecated
    USER_PROFILE("user-profile");

    private String label;

    /**
     * Scans values() in declaration order and compares labels exactly, with case counting. For
     * example, "guide-my" gives MY_GUIDE, while "Guide-My", an unknown label or null gives null.
     * Enum valueOf cannot do this, because it matches constant names such as MY_GUIDE, not labels.
     */
    public static GaLocation parseFromLabel(String str) {
        GaLocation result = null;
        if (str != null) {
            for (GaLocation i : values()) {
                if (i.getLabel().equals(str)) {
                    result = i;
                    // All labels are distinct, so the first match is the only one.
                    break;
                }
            }
        }
        return result;
    }

    GaLocation(String label) {
        this.label = label;
    }

    /**
     * Returning the label lets a GaLocation be concatenated straight into tracking strings.
     */
    @Override
    public String toString() {
        return label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
