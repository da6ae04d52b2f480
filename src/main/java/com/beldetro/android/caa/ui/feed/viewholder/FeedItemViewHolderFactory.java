/*
 * Chooses which feed item view holder binds a given feed entry, and exposes the shared context,
 * feed context, like manager and content menu that the holder classes read from it. get and
 * getItemType apply the same tests in the same order: feedvert, then crosspost, then activity
 * event, then plain. Because of this, the adapter's view type for an item matches the holder class
 * get returns. Recommendation widgets appear only in getItemType.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedListItem;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.like.LikeManager;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget;

public class FeedItemViewHolderFactory {

	private final Context mContext;
	private final FeedContext mFeedContext;
	private final LikeManager mLikeManager;
	private final FeedContentMenu mContentMenu;

	public FeedItemViewHolderFactory(Context context, FeedContext feedContext, LikeManager likeManager, FeedContentMenu contentMenu) {
		mContext = context;
		mFeedContext = feedContext;
		mLikeManager = likeManager;
		mContentMenu = contentMenu;
	}

	/**
	 * The return type comes from an unchecked cast, so T is whatever the caller assigns;
	 * convertView goes to the chosen holder's get, which inflates a new layout when it is null.
	 */
	public <T extends FeedItemViewHolder> T get(FeedContent contentItem, View convertView) {
		if (contentItem.isFeedvert()) { //route feed verts first as this might have other stuff on it
			return (T) FeedvertViewHolder.get(this, convertView);
		} else if (contentItem.hasCrosspostContent()) {
			return (T) FeedItemWithCrosspostViewHolder.get(this, convertView);
		} else if (contentItem.getActivityEvent() != null) {
			return (T) FeedItemWithUserActivityViewHolder.get(this, convertView);
		} else {
			return (T) FeedItemViewHolderBase.get(this, convertView);
		}
	}

	/**
	 * Example: an item that is a feedvert and also has crosspost content returns 3, the same
	 * branch that gives FeedvertViewHolder in get.
	 */
	public static int getItemType(FeedListItem contentItem) {
		if (contentItem instanceof FeedRecommendationWidget)	{
			return 4;
		} else {
			// Any item that is not a recommendation widget is assumed to be FeedContent.
			final FeedContent content = (FeedContent) contentItem;
			if (content.isFeedvert()) { //route feed verts first as this might have other stuff on it
				return 3;
			} else if (content.hasCrosspostContent()) {
				return 2;
			} else if (content.getActivityEvent() != null) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/** Use this as input for Adapter.getViewTypeCount() */
	public static int getViewTypeCount() {
		// Must cover the values 0 to 4 that getItemType returns; a new type needs this count
		// raised.
		return 5;
	}

	public FeedContentMenu getContentMenu() {
		return mContentMenu;
	}

	public Context getContext() {
		return mContext;
	}

	public FeedContext getFeedContext() {
		return mFeedContext;
	}

	public LikeManager getLikeManager() {
		return mLikeManager;
	}
}
