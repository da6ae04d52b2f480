/*
 * Draws a numeric rating as five ImageViews in a row, each set by setRating to star_o, star_half
 * or star_g.
 */
package com.beldetro.android.caa.ui.shared.downloads.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

/**
 * Shows a rating as a series of stars, eg (★★★☆☆)
 */
public class DownloadRatingView extends LinearLayout {

	private static final int MAX_STARS = 5;
	private final ImageView[] stars = new ImageView[MAX_STARS];

	public DownloadRatingView(Context context) {
		super(context);
		init();
	}

	public DownloadRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownloadRatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	/**
	 * Builds the five stars once. Every star after the first gets left padding from starpadding to
	 * space them apart.
	 */
	private void init() {
		int padding = getResources().getDimensionPixelOffset(R.dimen.starpadding);
		for(int i=0;i<stars.length;i++) {
			ImageView s = new ImageView(getContext());
			if(i>0) {
				s.setPadding(padding, 0, 0, 0);
			}
			stars[i] = s;
			addView(s);
		}
	}

	/**
	 * Null or unparseable text is shown as a rating of 0.
	 */
	public void setRating(String rating) {
		try {
			if(rating != null) {
				float r = Float.parseFloat(rating);
				setRating(r);
			} else {
				setRating(0);
			}
		} catch (NumberFormatException e) {
			setRating(0);
		}
	}

	/**
	 * Works on the doubled rating as an int: star i is star_half when it equals 2i+1, star_g when
	 * it is below 2i+2, and star_o otherwise. For 3.3, doubling gives 6.6, which rounds to 7:
	 * stars 0 to 2 are star_o, star 3 is star_half and star 4 is star_g.
	 */
	public void setRating(float rating) {
		// round the rating to the nearest half (eg 0, 0.5, 1, 1.5 ...)
		int irating = Math.round(rating * 2);
		for(int i=0;i<stars.length;i++) {
			if(i*2+1 == irating) {
				stars[i].setImageResource(R.drawable.star_half);
			} else if(i*2+2 > irating) {
				stars[i].setImageResource(R.drawable.star_g);
			} else {
				stars[i].setImageResource(R.drawable.star_o);
			}
		}
	}

}
