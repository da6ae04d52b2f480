/*
 * Fills the title-only overlay layout and drives its opacity. Subclasses reuse setTitle,
 * setSubtitle and the alpha handling, and change only the layout they inflate.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.overlays;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.AnimationUtils;

import misc.Utils;

/**
 *  A helper class for inflating layouts based on R.layout.master_header_overlay_title_only
 */
public class TitleOnlyOverlayViewHelper extends AbstractOverlayView {

	public TitleOnlyOverlayViewHelper(Context context, ViewGroup parentView) {
		super(context, parentView);
	}

	public void setTitle(CharSequence title) {
		final TextView titleView = (TextView) mOverlayView.findViewById(R.id.overlay_title);
		// The fade-in runs only when the title goes from empty to non-empty. Later changes to the
		// title do not animate, but clearing it to empty makes the next title fade in again.
		boolean textWasEmpty = TextUtils.isEmpty(titleView.getText());

		titleView.setText(title);

		if (textWasEmpty) {
			AnimationUtils.animateFadeIn(mOverlayView);
		}
	}

	public void setSubtitle(CharSequence subtitle) {
		final TextView subtitleView = (TextView) mOverlayView.findViewById(R.id.overlay_subtitle);

		// The null check lets a layout with no overlay_subtitle view use this method. A null or
		// empty subtitle removes the view from layout with GONE.
		if(subtitleView != null){
			if (TextUtils.isEmpty(subtitle)){
				subtitleView.setVisibility(View.GONE);
			} else{
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(subtitle);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.master_header_overlay_title_only;
	}

	@Override
	public void setInverseAlphaOf(int alpha) {
		// The incoming alpha is mirrored across 0..255 before conversion: 255 becomes 0, 0 becomes
		// 255, and 100 becomes 155.
		float convertedAlpha = Utils.alphaToOpacity(255 - alpha);
		mOverlayView.setAlpha(convertedAlpha);
	}
}
