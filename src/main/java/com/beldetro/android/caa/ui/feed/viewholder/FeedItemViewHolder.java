package com.beldetro.android.caa.ui.feed.viewholder;

import android.view.View;

import com.beldetro.android.caa.home.feed.json.FeedContent;

public interface FeedItemViewHolder {
	/**
	 * Line cap for post content shown in list rows.
	 */
	public static final int POST_LIST_CONTENT_MAX_LINES = 7;

	public View getView();

	public void setMaxLines(int maxLines);

	/**
	 * A crosspost parent passes -1 as scrollState for its nested item.
	 */
	public void setContentModel(FeedContent model, int scrollState);

	/**
	 * We may have some view types which are to be wrapped inside a different
	 * {@link FeedContent} model, ie: feedverts. These will have some properties
	 * which we want to remove, for example margins
	 */
	public void removeUnwantedViewsForCrosspost();
}
