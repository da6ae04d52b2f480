/*
 * Binds a BmyListItem to a row view. The constructor looks up the image, title, subtitle and
 * optional button views once, and setItem then fills them for each item, so one holder can be
 * reused as the row is recycled.
 */
package com.beldetro.android.caa.ui.shared.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import images.ZeeNetworkImageView;

public class BmyListItemViewHolder<T extends BmyListItem> {
	
	protected final ZeeNetworkImageView mImage;
	protected final TextView mTitle;
	protected final TextView mSubtitle;
	protected final ImageView mButton;
	
	protected T mItem;

	public BmyListItemViewHolder(View view,
			int defaultImageResId) {
		// A button image of 0 hides the button when the layout has one.
		this(view, defaultImageResId, 0);
	}
	
	public BmyListItemViewHolder(View view,
			int defaultImageResId,
			int buttonImageResId) {
		
		mImage = (ZeeNetworkImageView) view.findViewById(R.id.image);
		mImage.setDefaultImageResId(defaultImageResId);
		
		mTitle = (TextView) view.findViewById(R.id.title);
		mSubtitle = (TextView) view.findViewById(R.id.subtitle);
		
		mButton = (ImageView) view.findViewById(R.id.button);
		
		// A missing button view is left alone. A positive resource id sets the button's image, and
		// any other value hides it with GONE.
		setupButton(mButton, buttonImageResId);
		
	}
	
	private void setupButton(ImageView button, int buttonImageResId) {
		
		if( button != null ) {
			if( buttonImageResId > 0 ) {
				mButton.setImageResource(buttonImageResId);
			}
			else {
				mButton.setVisibility(View.GONE);
			}
		}
		
	}

	public void setItem(T item) {
		// A null item is ignored, so the previously bound item and the views' contents stay as
		// they were.
		if( item == null ) { return; }
		// Kept in a protected field so subclasses can reach the bound item later, for example from
		// button clicks.
		mItem = item;
		
		mImage.setImageUrl(item.getImageUrl());
		
		ViewUtils.setTextIfPresent(mTitle, item.getTitle(), View.GONE);
		ViewUtils.setTextIfPresent(mSubtitle, item.getSubtitle(), View.GONE);
		
	}

}
