/*
 * Paging markers for a replies list, taken from item updated times. Latest pages set the latest
 * marker from their last item, and older pages set the historic marker from their first item. The
 * first latest page also seeds the historic marker. The markers are sent as-is in "from" and "to"
 * URL parameters, with no ±1 offset.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;

import java.util.List;

import misc.Utils;

public class FeedRepliesUrlBuilder extends FeedUrlBuilder {

  private Long mLatestMarker;
  private Long mHistoricMarker;

  FeedRepliesUrlBuilder(String url, FeedContext.FeedOrder feedOrder) {
    super(url, feedOrder);
  }

  /**
   * Updates the latest marker, and the historic marker if it is not set yet.
   */
  void updateLatestMarker(FeedContentResponse response) {
    List<FeedContent> feedContent = response.getContent();
    if (!feedContent.isEmpty()) {
      // Replaced, not maximised, by the last item's updated time; an empty response keeps the
      // previous value.
      mLatestMarker = feedContent.get(feedContent.size() - 1).getUpdated();
    }
    // Only the first non-empty response seeds the historic marker; after that only
    // updateHistoricMarker moves it.
    if (getHistoricMarker() == null) {
      updateHistoricMarker(response);
    }
  }

  /**
   * Updates the historic marker.
   */
  void updateHistoricMarker(FeedContentResponse response) {
    List<FeedContent> feedContent = response.getContent();
    if (!feedContent.isEmpty()) {
      // The first item's updated time overwrites the marker on each older page.
      mHistoricMarker = feedContent.get(0).getUpdated();
    }
  }

  @Override
  void clearMarkers() {
    mLatestMarker = null;
    mHistoricMarker = null;
  }

  @Override
  String getLatestUrl() {
    String fromMarker = getLatestMarker();
    if (fromMarker != null) {
      return Utils.appendUrlParams(mUrl, "from=" + fromMarker);
    } else {
      // Without a latest marker, the request carries only the sort order.
      return appendSortOrder(mUrl, mFeedOrder);
    }
  }

  @Override
  String getHistoricUrl() {
    String toMarker = getHistoricMarker();
    if (toMarker == null) {
      // With no historic marker yet, the bare URL is returned without a sort order.
      return mUrl;
    } else {
      String url = Utils.appendUrlParams(mUrl, "to=" + toMarker);
      return appendSortOrder(url, mFeedOrder);
    }
  }

  @Override
  String getLatestMarker() {
    return mLatestMarker != null ? Long.toString(mLatestMarker) : null;
  }

  @Override
  String getHistoricMarker() {
    return mHistoricMarker != null ? Long.toString(mHistoricMarker) : null;
  }
}
