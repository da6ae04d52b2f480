/*
 * Feed item holder for posts that carry a user activity event. On top of the base header, it
 * appends the post's content text to the author name and fills an activity panel with the event's
 * target title, subtitle and image. Tapping the panel resolves the event's URI to an intent
 * through the app's URI router and starts it when one is found. The image goes into a square view
 * for targets of kind user and into a rectangular view otherwise, and the other view is hidden.
 * Without an event the panel is hidden.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.UserActivityEvent;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import images.ZeeNetworkImageView;

public class FeedItemWithUserActivityViewHolder extends FeedItemViewHolderBase {

	private final View mActivityContainer;
	private final ZeeNetworkImageView mActivityTargetImageRect;
	private final ZeeNetworkImageView mActivityTargetImageSquare;
	private final TextView mActivityTargetTitle;
	private final TextView mActivityTargetSubtitle;

	/**
	 * Reuses the recycled view and the holder in its tag when present; otherwise it inflates the
	 * activity layout or builds a new holder.
	 */
	public static FeedItemWithUserActivityViewHolder get(FeedItemViewHolderFactory factory, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(factory.getContext(), R.layout.feed_item_with_user_activity, null);
		}

		FeedItemWithUserActivityViewHolder holder = (FeedItemWithUserActivityViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new FeedItemWithUserActivityViewHolder(factory, convertView);
		}
		return holder;
	}

	public FeedItemWithUserActivityViewHolder(FeedItemViewHolderFactory factory, View view) {
		super(factory, view);
		mActivityContainer = ViewUtils.findViewById(view, R.id.feed_item_activity_container);
		mActivityTargetImageRect = ViewUtils.findViewById(view, R.id.feed_item_activity_img_rect);
		mActivityTargetImageSquare = ViewUtils.findViewById(view, R.id.feed_item_activity_img_square);
		mActivityTargetTitle = ViewUtils.findViewById(view, R.id.feed_item_activity_title);
		mActivityTargetSubtitle = ViewUtils.findViewById(view, R.id.feed_item_activity_subtitle);
	}

	@Override
	protected void setHeader(final FeedContent model) {
		super.setHeader(model);

		populateAuthorNameWithExtraText(model.getAuthor(), model.getContent());

		final UserActivityEvent activity = model.getActivityEvent();

		if (activity != null) {
			ViewUtils.setVisibilityIfPresent(mActivityContainer, View.VISIBLE);
			// The listener is replaced on each bind, so it always routes the event captured for
			// the current item; the feed context's GA location is passed to the router.
			ViewUtils.setOnClickListenerIfPresent(mActivityContainer, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final BeldetroURIRouter ur = BeldetroApplication.get(BeldetroURIRouter.class);
					final Intent intent = ur.getIntentForAction(v.getContext(), activity.getUri(), true, BeldetroURIRouter.DefaultIntentType.NULL, mFeedContext.getGaLocation());
					// The router may return no intent for a URI, and then the tap does nothing.
					if (intent != null)	{
						v.getContext().startActivity(intent);
					}
				}
			});

			ViewUtils.setTextIfPresent(mActivityTargetTitle, activity.getTargetTitle());
			ViewUtils.setTextIfPresent(mActivityTargetSubtitle, activity.getTargetSubtitle());

			// Only the view that is shown receives the image URL, and the other is hidden, so a
			// recycled holder never shows both.
			if (useSquareImage(activity)) {
				ViewUtils.setImageUrlIfPresent(mActivityTargetImageSquare, activity.getImageTemplate());
				ViewUtils.setVisibilityIfPresent(mActivityTargetImageSquare, View.VISIBLE);
				ViewUtils.setVisibilityIfPresent(mActivityTargetImageRect, View.GONE);
			} else {
				ViewUtils.setImageUrlIfPresent(mActivityTargetImageRect, activity.getImageTemplate());
				ViewUtils.setVisibilityIfPresent(mActivityTargetImageRect, View.VISIBLE);
				ViewUtils.setVisibilityIfPresent(mActivityTargetImageSquare, View.GONE);
			}
		} else {
			// Hides the whole panel; its text, images and listener keep their old values until the
			// next item with an event.
			ViewUtils.setVisibilityIfPresent(mActivityContainer, View.GONE);
		}
	}

	/**
	 * Example: target kind "user" gives a square image; any other kind, null included, gives a
	 * rectangle.
	 */
	private boolean useSquareImage(UserActivityEvent activity) {
		return "user".equals(activity.getTargetKind());
	}
}
