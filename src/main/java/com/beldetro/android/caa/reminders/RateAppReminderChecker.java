/*
 * Shows the rate-the-app popup one second after being asked, and records that it was shown. The
 * delayed runnable first updates the stored reminder state (session flag, last-shown time, show
 * count) and the session start time kept by RemindersManager. It then builds the popup, where
 * every choice except remind-later sets the don't-show-again preference.
 */
package com.beldetro.android.caa.reminders;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.ui.settings.UserVoiceLauncher;
import com.beldetro.android.caa.ui.shared.RateAppReminderPopup;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.Logger;

public class RateAppReminderChecker {
    private static final String TAG = RateAppReminderChecker.class.getSimpleName();

    private final AppPreferences appPreferences;

    public RateAppReminderChecker(AppPreferences appPreferences) {
        this.appPreferences = appPreferences;
    }

    public void showRateDialog(final ZeeActivityBase activity) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must be called on a thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    //mark as shown
                    appPreferences.setRateReminderIsAlreadyShownInThisSession(true);
                    appPreferences.updateRateAppReminderLastShowDateMillis(ServerTime.getInstance().getNow());

                    appPreferences.incrementRateAppShowCount();

                    // Computed after the increment: with a minimum of 3 and a stored count of 2,
                    // the count becomes 3 and the flag is true.
                    boolean isFirstShow = appPreferences.getRateAppShowCount() >= appPreferences.getRateAppReminderMinNoOfReminders()
                            ? true : false;

                    // Resetting the session start time makes the stay-in-app interval checked by
                    // RemindersManager start again from this show.
                    BeldetroApplication.get(RemindersManager.class).updateRateAppSessionStartTimeDateMillis();

                    RateAppReminderPopup popup = new RateAppReminderPopup(activity, isFirstShow, new RateAppReminderPopup.RateAppReminderCallback() {

                        @Override
                        public void onRemind() {
                            //nothing to do
                        }

                        @Override
                        public void onRate() {
                            appPreferences.setRateAppDontShowMeAgain(true);
                            BeldetroApplication.launchExternalIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.PARTNER.getStoreUrl(null))));
                        }

                        @Override
                        public void onFeedback() {
                            appPreferences.setRateAppDontShowMeAgain(true);
                            UserVoiceLauncher.launchContactUs(activity);
                        }

                        @Override
                        public void onNeverRate() {
                            appPreferences.setRateAppDontShowMeAgain(true);
                        }
                    });

                    // The bookkeeping above has already run, so a popup that throws while showing
                    // still counts as shown. The exception is only logged.
                    try {
                        popup.show();
                    } catch (Exception e) {
                        Logger.e(TAG, "Failed to display rate popup", e);
                    }
                }
            }
        }, 1000);
    }
}
