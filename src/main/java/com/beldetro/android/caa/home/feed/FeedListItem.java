/*
 * Contract for feed entries: featured flag, update time and two identifiers.
 */
package com.beldetro.android.caa.home.feed;

public interface FeedListItem {
  boolean isFeatured();

  long getUpdated();

  String getContentId();

  String getId();

}
