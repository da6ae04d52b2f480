/*
 * Holds a rate-reminder section, a comment display threshold and per-feed settings, and maps a
 * FeedContentType to the matching FeedConfig. FeedConfig supplies a sort order and a polling
 * interval when the stored value is unset.
 */
package com.beldetro.android.caa.config.configservice.model;

import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.ui.feed.FeedContext;

public class ConfigCxa {

    public static class FeedConfig {

        private static final FeedContext.FeedOrder DEFAULT_ORDER = FeedContext.FeedOrder.MOST_RECENT_CREATED_FIRST;

        private static final int DEFAULT_POLLING_INTERVAL = 60; // seconds

        private int polling_interval_secs;

        private FeedContext.FeedOrder order;

        public FeedContext.FeedOrder getSortOrder() {
            // A null order, the state of a fresh instance, falls back to
            // most-recent-created-first.
            return order == null ? DEFAULT_ORDER : order;
        }

        public int getPollingInterval() {
            // Zero counts as unset, so 0 yields 60 seconds. Any nonzero value, negative ones
            // included, is returned unchanged.
            return polling_interval_secs == 0 ? DEFAULT_POLLING_INTERVAL : polling_interval_secs;
        }

    }

    private ConfigRateReminder rate_reminder;

    private int comment_display_time_threshold;

    private ContentFeedsConfig content_feeds;

    /**
     * Its fields have no getters and are read only by getFeedConfig through direct access.
     */
    public static class ContentFeedsConfig {
        private FeedConfig entity_feed;
        private FeedConfig user_wall;
        private FeedConfig tv_room_comment;
    }

    public ConfigRateReminder getRateReminder() {
        return rate_reminder;
    }

    public int getCommentDisplayTimeThreshold() {
        return comment_display_time_threshold;
    }

    /**
     * Returns null when content_feeds is null, when the chosen slot is null, or for any content
     * type without a case here. A null entityType throws NullPointerException from the switch once
     * content_feeds is set.
     */
    public FeedConfig getFeedConfig(FeedContentType entityType) {
        FeedConfig fc = null;
        if (content_feeds != null) {
            switch (entityType) {
                case USER_FEED:
                    fc = content_feeds.user_wall;
                    break;
                case ENTITY_FEED:
                    fc = content_feeds.entity_feed;
                    break;
                case TV_ROOM_COMMENT:
                    fc = content_feeds.tv_room_comment;
                    break;
            }
        }
        return fc;
    }
}
