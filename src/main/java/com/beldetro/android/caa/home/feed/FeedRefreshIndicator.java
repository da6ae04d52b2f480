/*
 * Decides whether a feed should be refreshed. Between start and stop it listens on the Otto bus
 * and records the last refresh time from FeedRefreshedEvent. It sets a flag on follow, TV room and
 * best-of changes and on comment posts that are not replies. isRefreshRequired is true when that
 * flag is set or the feed's timeout has passed. The flag stays set until setIsRefreshRequired
 * clears it. The class is a singleton, so all callers share this state.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.feed.BestOfBeamlyChangeEvent;
import com.beldetro.android.caa.events.feed.CommentPostEvent;
import com.beldetro.android.caa.events.feed.FeedRefreshedEvent;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.events.like.LikeEvent;
import com.beldetro.android.caa.events.tvrooms.TvRoomsChangedEvent;
import com.beldetro.android.caa.ui.feed.FeedContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FeedRefreshIndicator {

  @Inject
  Bus mBus;
  private long mLastRefreshTimestamp;
  /* When true a refresh is required regardless of the timeout. */
  private boolean mIsRefreshRequired;

  public void start() {
    mBus.register(this);
  }

  public void stop() {
    mBus.unregister(this);
  }

  @Subscribe
  public void onEvent(FeedRefreshedEvent event) {
    mLastRefreshTimestamp = event.getTimestamp();
  }

  @Subscribe
  public void onEvent(FollowablesChangedEvent event) {
    mIsRefreshRequired = true;
  }

  @Subscribe
  public void onEvent(TvRoomsChangedEvent event) {
    mIsRefreshRequired = true;
  }

  /**
   * Likes are received but leave the refresh state unchanged.
   */
  @Subscribe
  public void onEvent(LikeEvent event) {
  }

  @Subscribe
  public void onEvent(CommentPostEvent event) {
    // Replies do not require a refresh; only new top-level comments do.
    if (!event.isReply()) {
      mIsRefreshRequired = true;
    }
  }

  @Subscribe
  public void onEvent(BestOfBeamlyChangeEvent event) {
    mIsRefreshRequired = true;
  }

  public boolean isRefreshRequired(FeedContext feedContext) {
    return mIsRefreshRequired || hasTimedOut(feedContext);
  }

  public void setIsRefreshRequired(boolean isRefreshRequired) {
    mIsRefreshRequired = isRefreshRequired;
  }

  private boolean hasTimedOut(FeedContext feedContext) {
    // A feed never refreshed (timestamp 0) counts as timed out; a last refresh at 1000 ms with a
    // 500 ms interval times out from 1500 ms.
    return mLastRefreshTimestamp == 0
        || System.currentTimeMillis() >= mLastRefreshTimestamp + feedContext.getTimeoutInterval();
  }
}
