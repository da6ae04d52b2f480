/*
 * Pop-up detail card for one download item, filled by setDownloadsItem and then displayed by show.
 * init inflates the content once and wires a download button that logs a PURCHASE event and opens
 * the item's link; show logs a PREVIEW event. An optional field is shown only when its value is
 * non-null, and any paired label is hidden with it, so one instance can be reused for items with
 * different data. setDownloadsItem must be called before show for the preview event and the button
 * to have an item to act on.
 */
package com.beldetro.android.caa.ui.shared.downloads.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

import images.ZeeNetworkImageView;

import tracking.easytracker.beldetro.EasyTracker;

public class DownloadItemPopup extends BeldetroPopup {

	private TextView txtTitle;
	private TextView txtCategory;
	private TextView txtReleaseDate;
	private TextView txtReleaseDateLabel;
	private TextView txtGenre;
	private TextView txtGenreLabel;
	private ZeeNetworkImageView imgIcon;
	private ImageView imgDownload;
	private TextView txtPrice;
	private DownloadRatingView rating;
	private TextView txtRatingsCount;
	private TextView txtDescription;
	/**
	 * The current item, read by the download button and by show. It is stored even when its fields
	 * are not displayed.
	 */
	private DownloadsItem item;

	@SuppressLint("InflateParams")
	public DownloadItemPopup(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflated without a parent because setContent attaches it to the popup; the lint warning
		// about a null root is suppressed on the constructor.
		View content = View.inflate(getContext(), R.layout.downloads_item_popup, null);
		setContent(content);
		txtCategory = (TextView)content.findViewById(R.id.downloads_popup_category);
		txtTitle = (TextView)content.findViewById(R.id.downloads_popup_title);
		txtReleaseDateLabel = (TextView)content.findViewById(R.id.downloads_popup_releaselabel);
		txtReleaseDate = (TextView)content.findViewById(R.id.downloads_popup_releasedate);
		txtGenreLabel = (TextView)content.findViewById(R.id.downloads_popup_genrelabel);
		txtGenre = (TextView)content.findViewById(R.id.downloads_popup_genre);
		imgIcon = (ZeeNetworkImageView)content.findViewById(R.id.downloads_popup_icon);
		txtPrice = (TextView)content.findViewById(R.id.downloads_popup_price);
		rating = (DownloadRatingView)content.findViewById(R.id.downloads_popup_rating);
		txtRatingsCount = (TextView)content.findViewById(R.id.downloads_popup_ratingscount);
		txtDescription = (TextView)content.findViewById(R.id.downloads_popup_description);
		imgDownload = (ImageView)findViewById(R.id.downloads_popup_btndownload);
		imgDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without both an item and a link. The purchase event is tracked
				// through the inherited easyTracker before the external viewer is launched.
				if(item != null && item.getMoreHref() != null) {
					easyTracker.trackEvent(EasyTracker.GaEvent.ECOMMERCE_APPSTORE, item.getGaMap(DownloadsItem.GaAction.PURCHASE));
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The link is handed to whichever app handles ACTION_VIEW for that URI.
					i.setData(Uri.parse(item.getMoreHref()));
					getContext().startActivity(i);
				}
			}
		});
		TypefaceUtil.setRobotoRegular(txtCategory);
		TypefaceUtil.setRobotoMedium(txtTitle);
		TypefaceUtil.setRobotoRegular(txtReleaseDateLabel);
		TypefaceUtil.setRobotoRegular(txtReleaseDate);
		TypefaceUtil.setRobotoRegular(txtGenreLabel);
		TypefaceUtil.setRobotoRegular(txtGenre);
		TypefaceUtil.setRobotoMedium(txtPrice);
		TypefaceUtil.setRobotoRegular(txtRatingsCount);
		TypefaceUtil.setRobotoRegular(txtDescription);
	}

	public void setDownloadsItem(DownloadsItem item) {
		this.item = item;
		// With no item, or an item with no category type, the views keep whatever the previous
		// item set.
		if(item != null && item.getCategoryType() != null) {
			String category = getContext().getResources().getString(item.getCategoryType().getPluralTextResId());
			setTextAndVisibility(txtCategory, category, null);
			setTextAndVisibility(txtTitle, item.getTitle(),null);
			// Release date and genre hide their labels along with their values when a value is
			// missing.
			setTextAndVisibility(txtReleaseDate, item.getReleaseDate(), txtReleaseDateLabel);
			setTextAndVisibility(txtGenre, item.getGenre(), txtGenreLabel);

			// The icon is hidden unless both a thumbnail and its href exist.
			if(item.getThumbnail() != null && item.getThumbnail().getHref() != null) {
				imgIcon.setImageUrl(item.getThumbnail().getHref());
				imgIcon.setVisibility(View.VISIBLE);
			} else {
				imgIcon.setVisibility(View.GONE);
			}

			setTextAndVisibility(txtPrice, item.getPrice(), null);

			// BELDETRO partner builds show the google_play_but image on the button; every other
			// partner gets the generic downloads button.
			switch (BuildConfig.PARTNER) {
				case BELDETRO:
					imgDownload.setImageResource(R.drawable.google_play_but);
					break;
				default:
					imgDownload.setImageResource(R.drawable.generic_downloads_button);
					break;
			}

			// A rating string that is present but not numeric still shows the view, with the
			// zero-rating images, because DownloadRatingView falls back to 0.
			if(item.getUserRating() != null) {
				rating.setRating(item.getUserRating());
				rating.setVisibility(View.VISIBLE);
			} else {
				rating.setVisibility(View.GONE);
			}

			// A count of "42" renders as "42 " followed by the downloads_popup_ratings text. A
			// missing count shows the no-ratings text instead of hiding the view.
			if(item.getUserRatingCount() == null) {
				setTextAndVisibility(txtRatingsCount, getContext().getString(R.string.downloads_popup_noratings), null);
			} else {
				setTextAndVisibility(txtRatingsCount, String.format("%s %s", item.getUserRatingCount(), getContext().getString(R.string.downloads_popup_ratings)), null);
			}

			setTextAndVisibility(txtDescription, getAvailableDescription(item), null);
		}
	}

	/**
	 * The preview is tracked after the popup is shown, and only when an item has been set.
	 */
	@Override
	public void show() {
		super.show();
		if(item != null) {
			easyTracker.trackEvent(EasyTracker.GaEvent.ECOMMERCE_APPSTORE, item.getGaMap(DownloadsItem.GaAction.PREVIEW));
		}
	}

	/**
	 * Prefers the extended description. TextUtils.isEmpty treats both null and "" as absent, so
	 * either falls back to the short description, which may itself be null and then hides the
	 * view.
	 */
	private String getAvailableDescription(DownloadsItem item) {
		String description = item.getExtendedDescription();
		if(TextUtils.isEmpty(description)) {
			description = item.getDescription();
		}
		return description;
	}

	/**
	 * Only null hides the view; an empty string leaves it visible with no text. The optional label
	 * always follows the view's visibility.
	 */
	private void setTextAndVisibility(TextView view, String text, TextView label) {
		if(text != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
			if(label != null) {
				label.setVisibility(View.VISIBLE);
			}
		} else {
			view.setVisibility(View.GONE);
			if(label != null) {
				label.setVisibility(View.GONE);
			}
		}
	}

}
