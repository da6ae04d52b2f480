/*
 * Feed item holder that renders the outer post through the base class and puts a second, nested
 * holder for the crossposted content inside a container view. The nested holder comes from the
 * factory with a null convertView, so it always inflates its own layout. It is kept across binds
 * as long as the crossposted item keeps the same item type. The author line gets the shared string
 * appended.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.ui.shared.ViewUtils;

public class FeedItemWithCrosspostViewHolder extends FeedItemViewHolderBase {

	private final FeedItemViewHolderFactory mViewHolderFactory;

	private final ViewGroup mCrosspostContainer;

	private FeedItemViewHolder mCrosspostHolder;
	private FeedContent mCrosspostedContent;

	/**
	 * Inflates the crosspost layout only when no view is recycled, and builds a new holder only
	 * when the view's tag holds none.
	 */
	public static FeedItemWithCrosspostViewHolder get(FeedItemViewHolderFactory factory, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(factory.getContext(), R.layout.feed_item_with_crosspost, null);
		}

		FeedItemWithCrosspostViewHolder holder = (FeedItemWithCrosspostViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new FeedItemWithCrosspostViewHolder(factory, convertView);
		}

		return holder;
	}

	public FeedItemWithCrosspostViewHolder(FeedItemViewHolderFactory factory, View view) {
		super(factory, view);
		mViewHolderFactory = factory;
		mCrosspostContainer = ViewUtils.findViewById(view, R.id.feed_item_crosspost_container);
	}

	@Override
	public void setContent(FeedContent model, boolean isHeader) {
		super.setContent(model, isHeader);

		final FeedContent crosspost = model.getCrosspostContent();

		//we can re-use the crosspost holder as long as its of the same type
		if ((mCrosspostHolder == null) || (mCrosspostedContent == null)) {
			mCrosspostHolder = inflateView(crosspost);
		} else if (FeedItemViewHolderFactory.getItemType(crosspost) != FeedItemViewHolderFactory.getItemType(mCrosspostedContent)) {
			mCrosspostHolder = inflateView(crosspost);
		}		

		// Recorded after the type check, so the next bind compares against this item's type.
		mCrosspostedContent = crosspost;
		mCrosspostHolder.setContentModel(crosspost, -1);
	}

	@Override
	protected void setHeader(final FeedContent model) {

		super.setHeader(model);

		populateAuthorNameWithExtraText(model.getAuthor(), mContext.getString(R.string.shared));
	}

	/**
	 * Clears the container first, so only one nested view is ever attached; crosspost-only views
	 * are stripped and the background removed before it is added.
	 */
	private FeedItemViewHolder inflateView(FeedContent crosspost) {
		mCrosspostContainer.removeAllViews();
		final FeedItemViewHolder holder = mViewHolderFactory.get(crosspost, null);
		holder.removeUnwantedViewsForCrosspost();

		final View view = holder.getView();
		view.setBackgroundDrawable(null);
		mCrosspostContainer.addView(view);
		return holder;
	}
}
