/*
 * Abstract base for builders that produce the URLs for the newest and older pages of a feed. It
 * holds the base URL and sort order, and subclasses track paging markers that are updated from
 * each FeedContentResponse.
 */
package com.beldetro.android.caa.home.feed;

import android.text.TextUtils;

import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;

import misc.Utils;

public abstract class FeedUrlBuilder {
    final String mUrl;
    final FeedContext.FeedOrder mFeedOrder;

    FeedUrlBuilder(String mUrl, FeedContext.FeedOrder mFeedOrder) {
        this.mUrl = mUrl;
        this.mFeedOrder = mFeedOrder;
    }

    /**
     * Adds order=<serialized name> only when that name is non-empty; a name of "top" appends
     * order=top, while a null or "" name returns url unchanged.
     */
    static String appendSortOrder(String url, FeedContext.FeedOrder order) {
        final String orderParam = order.getSerializedName();
        return !TextUtils.isEmpty(orderParam) ? Utils.appendUrlParams(url, "order=" + orderParam) : url;
    }

    abstract String getLatestUrl();
    abstract String getHistoricUrl();

    abstract void updateLatestMarker(FeedContentResponse response);

    abstract void updateHistoricMarker(FeedContentResponse response);

    abstract String getLatestMarker();
    abstract String getHistoricMarker();

    abstract void clearMarkers();
}
