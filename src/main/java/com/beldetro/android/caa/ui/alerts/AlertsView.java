/*
 * Shows queued alerts from AlertManager one at a time as cards that fade in, stay for 5000 ms and
 * fade out. A single Runnable on a Handler drives the cycle. When an alert is showing it starts
 * the fade-out, and once the fade-out ends it posts itself again to pull and show the next alert.
 * The host must forward onResume, onPause and onNewAlert. The shown alert and its start time live
 * in a static field shared by every AlertsView, so an alert still in its time window is shown
 * again after onResume, for example on another screen. AlertView calls dismissCurrentAlert to cut
 * the wait short.
 */
package com.beldetro.android.caa.ui.alerts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.utils.Logger;

/**
 * Shows alerts from the {@link com.beldetro.android.caa.notifications.AlertManager}. Plonk one of these views into any layout to
 * get instant alerts on that activity
 */
public class AlertsView extends FrameLayout {
	private static final String TAG = AlertsView.class.getSimpleName();

	/**
	 * Pairs an alert with the SystemClock.uptimeMillis value when it was shown, so onResume can
	 * work out how much display time is left.
	 */
	private static class AlertState {
		public final Alert info;
		public final long uptimeMillisAtShow;

		public AlertState(Alert info, long uptimeMillisAtShow) {
			this.info = info;
			this.uptimeMillisAtShow = uptimeMillisAtShow;
		}
	}

	/**
	 * The card on screen or fading in. It is null while idle, and it is cleared as soon as a
	 * fade-out starts.
	 */
	private AlertView currentAlert;
	private AlertManager alertManager;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private Handler handler;
	private Runnable showNextAlertRunnable;
	/**
	 * Static, so it survives the view and its activity. It is cleared whenever an alert starts
	 * hiding, so only an alert that was never dismissed is restored.
	 */
	private static AlertState currentState;

	public AlertsView(Context context) {
		super(context);
		init();
	}

	public AlertsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlertsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Don't try and work anything out in design preview
		if (isInEditMode()) {
			return;
		}

		alertManager = BeldetroApplication.get(AlertManager.class);

		//This could be null !
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

		handler = new Handler();
		showNextAlertRunnable = new Runnable() {

			@Override
			public void run() {
				showNextAlert();
			}
		};
	}

	public void onResume() {
		// Drops any card left from before the pause. The alert is rebuilt from currentState rather
		// than reused.
		currentAlert = null;
		removeAllViews();
		if (currentState != null) {
			// Remaining time is 5000 minus time already shown. For example, shown 3200 ms ago
			// gives 1800 ms more. Shown 6000 ms ago gives -1000, so the state is dropped and the
			// next alert is pulled instead.
			final long alertDuration = 5000 - (SystemClock.uptimeMillis() - currentState.uptimeMillisAtShow);
			if (alertDuration > 0) {
				Logger.v(TAG, "Restoring alert from saved state");
				showAlert(currentState.info, false, alertDuration);
				return;
			}
		}
		currentState = null;
		showNextAlert();
	}

	public void onPause() {
		// Only the pending timer is cancelled. currentState is kept so onResume can restore the
		// alert.
		handler.removeCallbacks(showNextAlertRunnable);
	}

	public void onNewAlert() {
		// While a card is up, new alerts wait in AlertManager. The hide-then-show cycle pulls them
		// in order.
		if (currentAlert == null) {
			showNextAlert();
		}
	}

	/**
	 * Does one of two things per call: hide the current card, or, when none is shown, take the
	 * next alert. The hide path ends by posting this method again, so one timer tick moves from
	 * one alert to the next.
	 */
	private void showNextAlert() {
		if (currentAlert != null) {
			hideOldAlert();
		}

		else {
			Alert info = alertManager.getNextAlert();
			if (info != null) {
				currentState = new AlertState(info, SystemClock.uptimeMillis());
				showAlert(info, true, 5000);
			}
		}
	}

	private void hideOldAlert() {
		if (currentAlert != null) {
			final AlertView oldAlert = currentAlert;
			// Both fields are cleared before the fade starts, so a second call during the fade
			// does nothing, and onResume will not restore a card that is leaving.
			currentAlert = null;
			currentState = null;
			ObjectAnimator anim = ObjectAnimator.ofFloat(oldAlert, "alpha", 1f, 0f);
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					onAlertHideAnimationComplete(oldAlert);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					onAlertHideAnimationComplete(oldAlert);
				}
			});
			anim.start();
		}
	}

	private void onAlertHideAnimationComplete(final AlertView oldAlert) {
		removeView(oldAlert);
		//We need to remove the old callback and post the new one instead, so we do not have double launch in rare case
		handler.removeCallbacks(showNextAlertRunnable);
		handler.post(showNextAlertRunnable);
	}

	/**
	 * The timer starts only when the fade-in ends, so the full duration counts from when the card
	 * is fully visible.
	 */
	private void showAlert(Alert info, boolean animate, long alertDuration) {
		//Avoid doing those string processing on production
		if (BeldetroApplication.get(AppPreferences.class).isFullLoggingEnabled()) {
			CharSequence title = info.getTitle(getContext());
			Logger.v(TAG, "Show alert - " + title + " - numChildren:" + getChildCount() + " currentAlert:" + currentAlert);
		}

		final AlertView newAlert = new AlertView(getContext(), this);
		newAlert.setInfo(info);
		addView(newAlert);
		ObjectAnimator anim = ObjectAnimator.ofFloat(newAlert, "alpha", 0f, 1f);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				onAlertShown(newAlert);
				handler.postDelayed(showNextAlertRunnable, alertDuration);
			}
		});
		anim.start();
		// Set as soon as the fade starts, so onNewAlert during the fade-in does not start a second
		// card.
		currentAlert = newAlert;
	}

	/**
	 * Called by AlertView on tap. It cancels the timer first, so the pending tick cannot fire
	 * after this call and hide the next alert early.
	 */
	void dismissCurrentAlert() {
		handler.removeCallbacks(showNextAlertRunnable);
		showNextAlert();
	}

	private void onAlertShown(AlertView alertView) {
		if (alertView != null) {
			currentAlert = alertView;
			// Re-arms the card for taps, since the first tap on a card clears the flag.
			alertView.setActive(true);
			Alert info = alertView.getInfo();
			// Both sound and vibration happen only for alerts that carry a sound effect, and each
			// also depends on its own user preference.
			if (info != null && info.getSoundEffect() != null) {
				if (BeldetroApplication.get(AppPreferences.class).isSoundsEnabled()) {
					try {
						MediaPlayer sound = MediaPlayer.create(getContext(), info.getSoundEffect());
						sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Each player releases itself when it finishes, since a new one is
								// made per alert.
								mp.release();
							}
						});
						if (audioManager != null) {
							if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								// Scales playback to the user's notification volume. For example,
								// level 3 of 7 gives 3/7, about 0.43, for both channels.
								float volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
										/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
								sound.setVolume(volume, volume);
								sound.start();
							} else {
								sound.release();
							}
						} else {
							sound.start();
						}

					} catch (Exception ex) {
						// Any exception while creating or playing the sound is logged, and the
						// alert stays on screen.
						Logger.e(TAG, "Error playing alert sound", ex);
					}
				}
				if (BeldetroApplication.get(AppPreferences.class).isVibrateEnabled()) {
					if (vibrator != null) {
						try {
							if (audioManager != null) {
								// Vibrates for 500 ms in normal and vibrate modes, but not in
								// silent mode.
								if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
									vibrator.vibrate(500);
								}
							} else {
								vibrator.vibrate(500);
							}
						} catch (Exception ex) {
							Logger.e(TAG, "Error with alert vibrate", ex);
						}
					}
				}
			}
		}
	}
}
