package com.beldetro.android.caa.ui.shared.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarFake;

import tracking.easytracker.beldetro.EasyTracker;

public class FullScreenPopup extends Dialog {
	protected final AlertManager alertManager = BeldetroApplication.get(AlertManager.class);
	protected final ToastManager toastManager = BeldetroApplication.get(ToastManager.class);
	protected final EasyTracker easyTracker = BeldetroApplication.get(EasyTracker.class);

	private FrameLayout content;
	private ActionBarFake mActionBar;

	public FullScreenPopup(Context context) {
		super(context, R.style.FullscreenPopup);

		final View dialogView = View.inflate(context, R.layout.modalpopup_fullscreen, null);
		content = (FrameLayout) dialogView.findViewById(R.id.modalpopup_fullscreen_content);

		mActionBar = (ActionBarFake) dialogView.findViewById(R.id.action_bar);
		// Shows the up affordance. The listener below makes a tap on it dismiss the dialog.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setOnHomeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(dialogView);
	}

	@Override
	public void setTitle(int titleResId) {
		mActionBar.setTitle(titleResId);
	}

	public void setTitle(String title) {
		mActionBar.setTitle(title);
	}

	public void setContent(View contentView) {
		// Replaces any earlier content. The new view fills the frame in both directions.
		content.removeAllViews();
		content.addView(contentView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Alerts are paused while the popup is started and resumed in onStop.
		alertManager.pauseAlerting();
	}

	@Override
	protected void onStop() {
		super.onStop();
		alertManager.resumeAlerting();
	}
}
