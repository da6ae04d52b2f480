/*
 * Feed content that reports itself as featured; it shares all FeedContent fields and parceling and
 * only overrides isFeatured.
 */
package com.beldetro.android.caa.home.feed.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Featured feed content class
 *
 */
public class FeaturedFeedContent extends FeedContent {

  // Parcelable.Creator
  public static final Parcelable.Creator<FeaturedFeedContent> CREATOR = new Parcelable.Creator<FeaturedFeedContent>() {
    @Override
    public FeaturedFeedContent createFromParcel(Parcel in) {
      // This creator is what makes an unparceled instance come back as FeaturedFeedContent, so
      // isFeatured stays true after the round trip.
      return new FeaturedFeedContent(in);
    }

    @Override
    public FeaturedFeedContent[] newArray(int size) {
      return new FeaturedFeedContent[size];
    }
  };

  public FeaturedFeedContent() {
    super();
  }

  /* Parcelable contract implementation */
  FeaturedFeedContent(Parcel in) {
    super(in);
  }

  @Override
  public boolean isFeatured() {
    return true;
  }

}
