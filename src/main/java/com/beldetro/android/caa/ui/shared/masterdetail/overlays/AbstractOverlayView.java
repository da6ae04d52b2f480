package com.beldetro.android.caa.ui.shared.masterdetail.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractOverlayView {
	protected final View mOverlayView;

	public AbstractOverlayView(Context context, ViewGroup parentView) {
		// getLayoutResId() runs before subclass constructors, so overrides must return a constant
		// and not read their own fields. Passing parentView with attachToRoot false only applies
		// its layout params; the caller must add getView() to a parent.
		mOverlayView = LayoutInflater.from(context).inflate(getLayoutResId(), parentView, false);
	}

	abstract int getLayoutResId();

	public abstract void setInverseAlphaOf(int alpha);

	public View getView() {
		return mOverlayView;
	}

	/**
	 * The title, subtitle and bubble setters do nothing here, so overlays without those views can
	 * ignore them.
	 */
	public void setTitle(CharSequence title) {
	}

	public void setSubtitle(CharSequence subtitle) {
	}

	/**
	 * @param bubbleText Text to be displayed in the bubble
	 * @param fillColor  Color used to fill the bubble
	 */
	public void setBubbleText(CharSequence bubbleText, int fillColor) {

	}
}
