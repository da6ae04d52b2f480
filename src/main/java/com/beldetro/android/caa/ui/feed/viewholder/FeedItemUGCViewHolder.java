/*
 * Binds one user-generated content item into a fixed set of subviews inside a container. The
 * constructor looks up every subview once and picks an image size. setContent resets the subviews
 * to GONE, then sets the title, either an image or a summary, a site label and a background, and
 * last applies tweaks for polls, videos and animated GIFs. Poll items get their poll data through
 * a separate call, setPollViewHolderData, which also toggles the top title margin and the keyline.
 * getSiteName is static and picks the label text from the presentation class, falling back to the
 * URI host.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.polls.ui.ZeePollView;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent.UGCImageSize;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent.UGCPresentationClass;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent.UGCVideo;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import images.ZeeNetworkImageView;

public class FeedItemUGCViewHolder {

	private static final String LOG_TAG = FeedItemUGCViewHolder.class.getSimpleName();

	private final View mContainerView;
	private final View mTitleMarginTopView;
	private final View mPollKeyline;
	private final View mGifIndicatorView;
	private final TextView mTitleTextView;
	private final TextView mUrlTextView;
	private final TextView mSummaryTextView;
	private final ViewGroup mImageContainer;
	private final ZeeNetworkImageView mImageView;
	private final ImageView mImgPlayBtn;
	private final ZeePollView mPollView;
	private final TextView mDurationTextView;

	// context
	private final FeedContext mFeedContext;
	private final FeedContent mContent;

	// Poll Answer View Ids
	private static final int POLL_ID = 123;
	private static final int POLL_ANSWER_ID = 124;

	// which size of image to use
	private static UGCImageSize sLargeImageSize;
	/**
	 * Fixed per holder at construction: THUMB when useLargeImage is false, otherwise the shared
	 * static size, so every image URL requested in setContent uses this size.
	 */
	private final UGCImageSize mImageSize;

	public FeedItemUGCViewHolder(View containerView, boolean useLargeImage, FeedContext feedContext, FeedContent content) {
		mContainerView = containerView;
		mTitleTextView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_title);
		mTitleMarginTopView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_title_top_margin_placeholder);
		mUrlTextView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_url);
		mSummaryTextView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_summary);
		mImageContainer = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_img_wrapper);
		mImageView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_img);
		mImgPlayBtn = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_img_play_btn);
		mPollView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_poll);
		mDurationTextView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_duration);
		mGifIndicatorView = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_gif);
		mPollKeyline = ViewUtils.findViewById(containerView, R.id.feed_item_ugc_poll_keyline);

		mFeedContext = feedContext;
		mContent = content;

		if (useLargeImage) {
			// The static is filled by the first large-image holder and reused by all later ones,
			// so the resource flag is read only once.
			if (sLargeImageSize == null) {
				final Resources res = containerView.getContext().getResources();

				final boolean useLargePreview = res.getBoolean(R.bool.tvrooms_ugc_large_previews);

				// For example a true tvrooms_ugc_large_previews flag gives PREVIEW_LARGE, and
				// false gives PREVIEW_MEDIUM.
				sLargeImageSize = useLargePreview ? UGCImageSize.PREVIEW_LARGE : UGCImageSize.PREVIEW_MEDIUM;
			}

			mImageSize = sLargeImageSize;
		} else {
			mImageSize = UGCImageSize.THUMB;
		}
	}

	/**
	 * Only the container is hidden; subview visibility is left as it is until the next setContent
	 * resets it.
	 */
	public void hide() {
		ViewUtils.setVisibilityIfPresent(mContainerView, View.GONE);
	}

	public void setContent(UserGeneratedContent ugc, View ugcView) {
		// Starts from a blank state so nothing shown by an earlier bind survives. The title margin
		// is not reset here.
		hideSubViews();

		ViewUtils.setVisibilityIfPresent(mContainerView, View.VISIBLE);

		// title is always set
		ViewUtils.setTextIfPresent(mTitleTextView, ugc.getTitle());

		String imageUrl;

		// Asks the item for its image URI at the size chosen in the constructor; a null or empty
		// result takes the summary branch.
		imageUrl = ugc.getPreferredImageUriForSize(mImageSize);

		if (!TextUtils.isEmpty(imageUrl)) {
			ViewUtils.setVisibilityIfPresent(mImageContainer, View.VISIBLE);
			ViewUtils.setVisibilityIfPresent(mImageView, View.VISIBLE);
			ViewUtils.setImageUrlIfPresent(mImageView, imageUrl);
		} else {
			ViewUtils.setTextIfPresent(mSummaryTextView, ugc.getSummary());	// no image => show summary
			ViewUtils.setVisibilityIfPresent(mImageContainer, View.GONE);
		}

		// A null result, for image and GIF items or when there is no host, leads to the
		// transparent background below.
		final String siteName = getSiteName(mContainerView.getContext(), ugc);

		ViewUtils.setTextIfPresent(mUrlTextView, siteName);

		// Example: a YouTube item gets a resource string as site name and is not a poll, so it
		// gets the card background; an IMAGE item gets null and a transparent background.
		if (siteName != null && !ugc.isPoll()) {
			ViewUtils.setBackgroundDrawableRetainingPadding(ugcView, ugcView.getResources().getDrawable(R.drawable.feed_item_ugc_background));
		} else {
			// hide the background if there is no url or if it is a poll view
			ugcView.setBackgroundColor(0);
		}

		// The per-type tweaks run last so they can override the visibility set above; a poll hides
		// the URL and the image even when an image URL was found.
		final UGCPresentationClass presentationType = ugc.getPresentationClass();

		// A null presentation class leaves the generic layout unchanged.
		if (presentationType != null) {
			switch (presentationType) {
				case POLL:
					adjustViewsForPolls();
					break;

				case VIDEO:
				case VIDEO_VIACOM:
				case VIDEO_VIMEO:
				case VIDEO_YOUTUBE:
					adjustViewsForYoutubeVideos(ugc);
					break;

				case IMAGE_ANIMATED_GIF:
					adjustViewsForGif();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Swaps the URL and image for the poll view and its keyline; the poll data itself is bound by
	 * setPollViewHolderData.
	 */
	private void adjustViewsForPolls() {
		ViewUtils.setVisibilityIfPresent(mUrlTextView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mPollView, View.VISIBLE);
		ViewUtils.setVisibilityIfPresent(mPollKeyline, View.VISIBLE);
		ViewUtils.setVisibilityIfPresent(mImageContainer, View.GONE);
		ViewUtils.setVisibilityIfPresent(mImageView, View.GONE);
	}

	/**
	 * Used for all four video classes. The image container is shown even if no image URL was
	 * found, while the image view itself shows only when one was. With no video object nothing
	 * changes.
	 */
	private void adjustViewsForYoutubeVideos(UserGeneratedContent ugc) {
		final UGCVideo video = ugc.getVideo();

		if (video != null) {
			ViewUtils.setVisibilityIfPresent(mImageContainer, View.VISIBLE);
			ViewUtils.setVisibilityIfPresent(mImgPlayBtn, View.VISIBLE);
			ViewUtils.setTextIfPresent(mDurationTextView, video.getDurationAsString());
		}
	}

	private void adjustViewsForGif() {
		ViewUtils.setVisibilityIfPresent(mGifIndicatorView, View.VISIBLE);
	}

	/**
	 * If this runs after setContent, the keyline visibility chosen here replaces the one set by
	 * adjustViewsForPolls; the poll view gets the meta data, the feed context and the model to
	 * render.
	 */
	public void setPollViewHolderData(final MetaContent meta, final FeedContent model) {
		// remove the title margin at the top if there is not title
		adjustPollLayout(!TextUtils.isEmpty(model.getContent()));

		// set the poll data
		mPollView.setPollViewHolder(meta, mFeedContext, model);
	}

	/**
	 * Covers every subview setContent may show, so a recycled holder never keeps a poll, play
	 * button, duration or GIF badge from an earlier item.
	 */
	private void hideSubViews() {
		ViewUtils.setVisibilityIfPresent(mUrlTextView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mTitleTextView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mSummaryTextView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mImageContainer, View.GONE);
		ViewUtils.setVisibilityIfPresent(mImageView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mPollView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mImgPlayBtn, View.GONE);
		ViewUtils.setVisibilityIfPresent(mDurationTextView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mGifIndicatorView, View.GONE);
		ViewUtils.setVisibilityIfPresent(mPollKeyline, View.GONE);
	}

	/**
	 * YouTube and BELDETRO items get fixed resource strings. IMAGE and animated GIF items always get
	 * null. Other types keep the item's own site name and fall back to the URI host when that is
	 * empty, so a Vimeo item with no site name shows its host.
	 */
	public static String getSiteName(Context context, UserGeneratedContent ugc) {
		String siteName = ugc.getSiteName();

		// Set only for the image types, so the host fallback below is skipped and null is
		// returned.
		boolean hideSiteName = false;

		final UGCPresentationClass presentationType = ugc.getPresentationClass();

		if (presentationType != null) {
			switch (presentationType) {
			case VIDEO_YOUTUBE:
				siteName = context.getString(R.string.feed_item_ugc_url_youtube);
				break;
			case IMAGE_ANIMATED_GIF:
			case IMAGE:
				siteName = null;
				hideSiteName = true;
				break;
			case BELDETRO:
				siteName = context.getString(R.string.feed_item_ugc_url_beldetro);
				break;
			default:
				// not mapping generic video providers to a custom name
				break;
			}
		}

		if (!hideSiteName && TextUtils.isEmpty(siteName)) {
			siteName = ugc.getUriHost();
		}

		return siteName;
	}

	/**
	 * The margin placeholder and the keyline share one visibility: both VISIBLE with a title, both
	 * GONE without one.
	 */
	private void adjustPollLayout(boolean has_title) {
		final int visibility = has_title ? View.VISIBLE : View.GONE;
		mTitleMarginTopView.setVisibility(visibility);
		mPollKeyline.setVisibility(visibility);
	}
}
