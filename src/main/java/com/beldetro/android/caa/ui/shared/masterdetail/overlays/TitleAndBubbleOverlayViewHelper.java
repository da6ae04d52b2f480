/*
 * Supplies the layout that adds a bubble to the title overlay, keeping the parent's title and
 * subtitle handling. setBubbleText puts the text in the social count view, then tints the bubble
 * and makes it visible.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.bubble.ZeeBubbleView;

/**
 * Displays title and a bubble
 */
public class TitleAndBubbleOverlayViewHelper extends TitleOnlyOverlayViewHelper {

	public TitleAndBubbleOverlayViewHelper(Context context, ViewGroup parentView) {
		super(context, parentView);
	}

	/**
	 * Views are looked up on each call, not cached. The bubble keeps the visibility the layout
	 * gives it until the first call here makes it visible.
	 */
	public void setBubbleText(CharSequence bubbleText, int fillColor) {
		final ZeeBubbleView bubbleView = (ZeeBubbleView) mOverlayView.findViewById(R.id.bubble);
		final TextView socialCountView = (TextView) mOverlayView.findViewById(R.id.social_count);

		socialCountView.setText(bubbleText);
		bubbleView.setFillColor(fillColor);
		bubbleView.setVisibility(View.VISIBLE);
	}

	/**
	 * The abstract base calls this from its constructor, so it must not read any field of this
	 * subclass, which is not yet set at that point.
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.master_header_overlay_title_buble;
	}
}
