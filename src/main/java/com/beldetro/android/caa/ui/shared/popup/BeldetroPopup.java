/*
 * A dialog base with a white frame for content. Subclasses add their view with setContent and can
 * set the window width. While the dialog is started, alerts are paused, and they resume in onStop.
 */
package com.beldetro.android.caa.ui.shared.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.ToastManager;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * The Beldetro popup dialog. This class should be used to display popups
 * with dialog content, e.g. TextViews in case of Info, EditTexts in case
 * of Input, etc...
 */
public class BeldetroPopup extends Dialog {
	/**
	 * These are looked up from the application when the instance is created, before the
	 * constructor body runs.
	 */
	protected AlertManager alertManager = BeldetroApplication.get(AlertManager.class);
	protected ToastManager toastManager = BeldetroApplication.get(ToastManager.class);
	protected EasyTracker easyTracker = BeldetroApplication.get(EasyTracker.class);

	private FrameLayout content;

	public BeldetroPopup(Context context) {
		super(context, R.style.OldBeldetroPopup);

		content = new FrameLayout(context);
		content.setBackgroundColor(context.getResources().getColor(R.color.white));

        // With ADJUST_PAN, the window pans when the keyboard opens, so a focused input inside the
        // popup stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(content);
	}

	protected void setContent(View view) {
		// Any earlier view is removed first. Passing null leaves the frame empty and sets it to
		// GONE.
		content.removeAllViews();
		if (view != null) {
			content.addView(view);
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
	}

	protected void setWidth(int width) {
		// The width goes into the window's layout parameters, in pixels or as one of the
		// MATCH_PARENT or WRAP_CONTENT constants.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		getWindow().setAttributes(params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with resumeAlerting in onStop, so alerts stay paused only while the popup is
		// started.
		alertManager.pauseAlerting();
	}

	@Override
	protected void onStop() {
		super.onStop();
		alertManager.resumeAlerting();
	}
}
