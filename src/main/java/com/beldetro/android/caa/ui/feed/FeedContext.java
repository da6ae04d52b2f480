/*
 * Describes one feed's setup and behaviour to the feed UI: where its items load from, their sort
 * order, polling and timeout intervals, which social actions are allowed, analytics values, and
 * hooks for building and handling each item's options menu. Implementations must also be
 * Parcelable, so a context can travel inside a Bundle or Intent and be rebuilt on the other side.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;

import java.util.EnumSet;
import java.util.Map;

import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

public interface FeedContext extends Parcelable {

    public static enum FeedOrder {
        @SerializedName("newest-first")
        MOST_RECENT_UPDATED_FIRST("newest-first"),
        @SerializedName("newest-posted-first")
        MOST_RECENT_CREATED_FIRST("newest-posted-first"),
        /**
         * This constant has no annotation, so Gson maps it by its own constant name, while
         * getSerializedName returns an empty string for it.
         */
        BEST_OF_BEAMLY("");
        private final String mSerializedName;

        private FeedOrder(String serializedName) {
            mSerializedName = serializedName;
        }

        public String getSerializedName() {
            return mSerializedName;
        }

    }

    String getUrl();

    FeedOrder getFeedOrder();

    int getPollingInterval();

    int getTimeoutInterval();

    boolean isCommentingEnabled();

    boolean canUserFeaturePosts();

    boolean shouldAddSocialOptionsToUGC();

    boolean isFollowingEnabledFromEachPost();

    GaLocation getGaLocation();

    GaLikeType getGaLikeType();

    boolean isAuthorFocusOfFeed(FeedAuthor author);

    void addSocialCommentParams(final Map<String, Object> params);

    Class<? extends FeedItemRepliesActivity> getRepliesActivityClass();

    String getRepliesUrl(final String contentId);

    String getDeleteContentUrl(final String contentId);

    /**
     * The first element is the set of widget types to show and the second is the controller that
     * drives them.
     */
    Pair<EnumSet<RecommendationWidgetContext.WidgetType>, FeedCustomWidgetController> getWidgetsConfig(Context context);

    FeedContentType getEntityType();

    String getEntityId();

    String getGaFeatureClickFeature(FeedContent feedContent);

    boolean onCreateOptionsMenu(Menu menu, FeedContent feedContent, boolean isMyContent, boolean isFeature);

    boolean onMenuItemClick(Context context, FeedContentMenu menu, MenuItem item, FeedContent content, View anchor, int pos);

}
