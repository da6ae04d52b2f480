/*
 * Tracks paging markers for a feed and builds the URLs for fetching newer ("latest") and older
 * ("historic") pages. It keeps two kinds of marker: chronological ones, taken from item created or
 * updated times depending on the feed order, and best-of ones, taken from
 * FeedContentBestOfResponse fields. The feed order decides which kind the URL and marker getters
 * read. updateLatestMarker is called with newer pages and seeds the historic marker on the first
 * response; updateHistoricMarker is called with older pages; clearMarkers resets all four markers.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentBestOfResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;

import java.util.List;

import misc.Utils;

public class FeedItemUrlBuilder extends FeedUrlBuilder {

  /**
   * Newest chronological time seen so far; it stays null until an item with a positive time
   * arrives.
   */
  private Long mLatestChronologicalMarker;
  /**
   * Oldest chronological time, taken only from the last item of each response.
   */
  private Long mHistoricChronologicalMarker;
  private Long mLatestBestOfMarker;
  private String mHistoricBestOfMarker;

  FeedItemUrlBuilder(String url, FeedContext.FeedOrder feedOrder) {
    super(url, feedOrder);
  }

  /**
   * Updates the chronological historic and latest markers.
   */
  void updateLatestMarker(FeedContentResponse response) {
    List<FeedContent> feedContent = response.getContent();
    int feedContentSize = feedContent.size();
    for (int i = 0; i < feedContentSize; i++) {
      long marker = getMarker(feedContent, i); 
      // Non-positive times are skipped and the maximum is kept, e.g. a marker of 100 with items at
      // 120 and 90 becomes 120.
      if (marker > 0) {
        if(mLatestChronologicalMarker != null) {
          marker = Math.max(mLatestChronologicalMarker, marker);
        }
        mLatestChronologicalMarker = marker;
      }
    }

    if (getHistoricMarker() == null) {
      // There should be a single chronological historic marker (the oldest from the entire list)
      updateHistoricMarker(response);
    }

    updateLatestBestOfMarker(response);
  }

  /**
   * Updates the chronological and best of historic markers.
   */
  void updateHistoricMarker(FeedContentResponse response) {
    List<FeedContent> feedContent = response.getContent();
    if (!feedContent.isEmpty()) {
      // The last item is treated as the oldest, and min only lets the marker move back, e.g. a
      // marker of 50 with a last item at 70 stays 50.
      long marker = getMarker(feedContent, feedContent.size() - 1);
      if (marker > 0) {
        if (mHistoricChronologicalMarker != null) {
          marker = Math.min(mHistoricChronologicalMarker, marker);
        }
        mHistoricChronologicalMarker = marker;
      }
    }
    // In best-of responses the historic best-of marker is replaced each time, not compared.
    updateHistoricBestOfMarker(response);
  }

  /**
   * Obtains the chronological marker. If the order is
   * MOST_RECENT_CREATED_FIRST the created time is used,
   * otherwise the updated time.
   */
  private long getMarker(List<FeedContent> feedContent, int i) {
    FeedContent feedItem = feedContent.get(i);
    return mFeedOrder == FeedContext.FeedOrder.MOST_RECENT_CREATED_FIRST ? feedItem.getCreated() : feedItem.getUpdated();
  }

  @Override
  public void clearMarkers() {
    mLatestChronologicalMarker = null;
    mHistoricChronologicalMarker = null;
    mLatestBestOfMarker = null;
    mHistoricBestOfMarker = null;
  }

  @Override
  String getLatestUrl() {
    String fromMarker = getLatestMarker();
    if (fromMarker != null) {
      // A "from" marker is sent without the sort order; the sort order is added only when no
      // latest marker exists.
      return Utils.appendUrlParams(mUrl, "from=" + fromMarker);
    } else {
      return appendSortOrder(mUrl, mFeedOrder);
    }
  }

  @Override
  String getHistoricUrl() {
    String toMarker = getHistoricMarker();
    if (toMarker == null) {
      return mUrl;
    } else {
      // Best-of paging sends the opaque server marker and no sort order.
      if (mFeedOrder == FeedContext.FeedOrder.BEST_OF_BEAMLY) {
        return Utils.appendUrlParams(mUrl, "marker=" + toMarker);
      } else {
        String url = Utils.appendUrlParams(mUrl, "to=" + toMarker);
        return appendSortOrder(url, mFeedOrder);
      }
    }
  }

  @Override
  String getLatestMarker() {
    String marker = null;
    if (mFeedOrder == FeedContext.FeedOrder.BEST_OF_BEAMLY) {
      if (mLatestBestOfMarker != null) {
        marker = Long.toString(mLatestBestOfMarker);
      }
    } else {
      if (mLatestChronologicalMarker != null) {
        // Adding 1 skips the newest item already held, e.g. a latest marker of 120 gives from=121.
        marker = Long.toString(mLatestChronologicalMarker + 1);
      }
    }
    return marker;
  }

  @Override
  String getHistoricMarker() {
    String marker;
    if (mFeedOrder == FeedContext.FeedOrder.BEST_OF_BEAMLY) {
      marker = mHistoricBestOfMarker;
    } else {
      if (mHistoricChronologicalMarker != null) {
        // Subtracting 1 skips the oldest item already held, e.g. a historic marker of 50 gives
        // to=49.
        marker = Long.toString(mHistoricChronologicalMarker - 1);
      } else {
        marker = null;
      }
    }
    return marker;
  }

  long getChronologicalToMarker() {
    if (mHistoricChronologicalMarker != null) {
      return mHistoricChronologicalMarker - 1;
    } else {
      // With no historic marker, the result places no upper bound on item times.
      return Long.MAX_VALUE;
    }
  }

  private void updateLatestBestOfMarker(FeedContentResponse response) {
    if (response instanceof FeedContentBestOfResponse) {
      FeedContentBestOfResponse bestOfResponse = (FeedContentBestOfResponse) response;
      // Replaced with the polling timestamp on every best-of response, not maximised.
      mLatestBestOfMarker = bestOfResponse.getPollingTimestamp();
      if (mHistoricBestOfMarker == null) {
        updateHistoricBestOfMarker(response);
      }
    }
  }

  private void updateHistoricBestOfMarker(FeedContentResponse response) {
    if (response instanceof FeedContentBestOfResponse) {
      FeedContentBestOfResponse bestOfResponse = (FeedContentBestOfResponse) response;
      mHistoricBestOfMarker = bestOfResponse.getMarker();
    }
  }
}
