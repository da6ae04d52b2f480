/*
 * Decides when to show the update popup and the rate-the-app popup. start and stop bracket an app
 * session: start records the session start time only when no session is active, and stop clears
 * the flag. Update checks run on a new background thread and hand any result back through mHandler
 * for display. The rate reminder needs every criterion to hold: not already shown this session,
 * enough time since the last show, enabled, not opted out, and enough time spent in the current
 * session. A debug-only flag can bypass these checks.
 */
package com.beldetro.android.caa.reminders;

import android.app.Activity;
import android.os.Handler;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.configservice.model.ConfigCaaMessage;
import com.beldetro.android.caa.reminders.update.UpdateChecker;
import com.beldetro.android.caa.ui.shared.UpdateReminderPopup;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Utils;

@Singleton
public class RemindersManager {
	public static final String SHOW_LOGIN_REMINDER_ACTION = "showloginreminderaction";

	private final AppPreferences mAppPreferences;

	private final UpdateChecker mUpdateChecker;

	/**
	 * Created when the singleton is constructed, so it posts to that thread's Looper. Update
	 * results from the worker thread are shown there.
	 */
	private final Handler mHandler = new Handler();

	private final BeldetroApplication mApplication;

	private final ServerTime mServerTime;

	/**
	 * Set by start and cleared by stop, so repeated start calls within one session keep the first
	 * recorded start time.
	 */
	private boolean newAppSession;

	@Inject
	public RemindersManager(AppPreferences appPreferences, UpdateChecker updateChecker, @AppModule.Application BeldetroApplication application) {
		this.mAppPreferences = appPreferences;
		this.mUpdateChecker = updateChecker;
		this.mApplication = application;

		this.mServerTime = ServerTime.getInstance();
	}

	public void start() {
		if (!isNewAppSession()) {
			setNewAppSession(true);
			updateRateAppSessionStartTimeDateMillis();
		}
	}

	public void stop() {
		setNewAppSession(false);
	}

	public void showRemindersIfNeeded(final Activity activity) {
		checkForUpdatesFromConfig(activity);
	}

	private void checkForUpdatesFromConfig(final Activity activity) {
		Thread checkForUpdatesThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(Utils.generateThreadName(null, RemindersManager.this, this));
				mUpdateChecker.checkForUpdatesWithConfig(new UpdateChecker.UpdateCallback() {
					@Override
					public void onUpdateFound(final boolean force, final ConfigCaaMessage configCaaMessage) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showUpdatePopup(activity, configCaaMessage, force);
							}
						});
					}

					@Override
					public void onNoUpdatesFound() {
					}
				});
			}
		});
		checkForUpdatesThread.start();
	}

	private void showUpdatePopup(Activity activity, ConfigCaaMessage updateMessage, boolean force) {
		// This check runs when the callback fires, so a result that arrives after the app has gone
		// to the background shows nothing.
		if (mApplication.isRunningInForeground()) {
			UpdateReminderPopup popup = new UpdateReminderPopup(activity, updateMessage, force);
			popup.show();
		}
	}

	private void showRateDialog(final ZeeActivityBase activity) {
		// Only the presence of a current activity is checked. The popup itself is attached to the
		// activity passed in.
		if (BeldetroApplication.getInstance().getCurrentActivity() != null) {
			RateAppReminderChecker rateAppReminderChecker = new RateAppReminderChecker(mAppPreferences);
			rateAppReminderChecker.showRateDialog(activity);
		}
	}

	private boolean isRateAppReminderCriteriaQualifies() {
		boolean isRateAlearyShownInThisSession = mAppPreferences.isRateReminderAlredySownInThisSession();
		if (isRateAlearyShownInThisSession) {
			return false;
		}

		// The first reminder (show count 0) waits the first-reminder interval and later ones wait
		// the between-reminders interval, both measured from the last show time. With a last show
		// at 1,000,000 ms and an interval of 600,000 ms, the check passes from 1,600,000 ms on.
		boolean isTimeCriteriaQualifies = isFirstRateUsReminder(mAppPreferences) ?
				mServerTime.getCurrentTimeMillis() >= mAppPreferences.getRateAppReminderLastShowDateMillis() + mAppPreferences.getRateAppReminderTimeBeforeFirstRemindeInMillis() :
				mServerTime.getCurrentTimeMillis() >= mAppPreferences.getRateAppReminderLastShowDateMillis() + mAppPreferences.getRateAppReminderTimeBetweenRemindersInMillis();

		boolean isRateUsReminderEnabled = mAppPreferences.isShowRateAppEnabled();
		boolean isUserSelectedDoNoTshowMeAgain = mAppPreferences.isRateAppDontShowMeAgain();

		return isTimeCriteriaQualifies && isRateUsReminderEnabled && !isUserSelectedDoNoTshowMeAgain;
	}

	private boolean _DebugOnly_isRateAppReminderCriteriaQualifies() {
		return mAppPreferences._DebugOnly_isRateAppCheckIsDisabled() ? true : isRateAppReminderCriteriaQualifies();
	}

	private boolean isFirstRateUsReminder(AppPreferences appPreferences) {
		return appPreferences.getRateAppShowCount() == 0 ? true : false;
	}

	private boolean isUserStayedInAppForSpecifiedTime() {
		long rateAppSessionStartTimeDateMillis = mAppPreferences.getRateAppSessionStartTimeDateMillis();
		// A session start at 10,000 ms and a required stay of 300,000 ms pass once server time
		// reaches 310,000 ms.
		return mServerTime.getCurrentTimeMillis() >= rateAppSessionStartTimeDateMillis + mAppPreferences.getRateAppReminderTimeBeforeReminderInMillis();
	}

	private boolean _DebugOnly_isUserStayedInAppForSpecifiedTime() {
		return mAppPreferences._DebugOnly_isRateAppCheckIsDisabled() ? true : isUserStayedInAppForSpecifiedTime();
	}

	private boolean isNewAppSession() {
		return newAppSession;
	}

	private void setNewAppSession(boolean newAppSession) {
		this.newAppSession = newAppSession;
	}

	public void updateRateAppSessionStartTimeDateMillis() {
		mAppPreferences.setRateAppSessionStartTimeDateMillis();
	}


	public void checkForRateAppReminder(ZeeActivityBase activity) {
		// The debug branch is taken only when debug mode and the rate-app switch are both on.
		// There the debug-only flag can make both checks pass; otherwise the normal criteria
		// apply.
		if (mAppPreferences.isDebugMode() && mAppPreferences.isShowRateAppEnabled()) {
			if (this._DebugOnly_isRateAppReminderCriteriaQualifies() && this._DebugOnly_isUserStayedInAppForSpecifiedTime()) {
				showRateDialog(activity);
			}
		} else {
			if (this.isRateAppReminderCriteriaQualifies() && this.isUserStayedInAppForSpecifiedTime()) {
				showRateDialog(activity);
			}
		}
	}

}
