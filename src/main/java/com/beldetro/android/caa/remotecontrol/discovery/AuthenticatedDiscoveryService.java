/*
 * Adds a delayed sign-in reminder to discovery services that need an account login. When the
 * service is enabled for the current provider, the constructor schedules a one-shot Timer task
 * after REMINDER_DELAY. That task reads isConfigured() together with the reminder count and
 * last-shown time kept in AppPreferences. It then disables reminders, posts an alert to the main
 * thread, or reschedules itself. Subclasses supply the resource IDs and the login and logout
 * flows.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.content.Context;
import android.os.Handler;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.setup.SetupActivityLauncher;

import epg.CurrentProviderManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AuthenticatedDiscoveryService extends DiscoveryService {
  private Timer reminderTimer = null;

  static final private int REMINDER_MAX_SHOWS = 3;
  /**
   * The value is 259,200,000, which fits in an int.
   */
  static final private int REMINDER_DELAY_BETWEEN_SHOWS = 1000 * 60 * 60 * 24 * 3; // 3 days
  static final private int REMINDER_DELAY = 1000 * 60 * 3; // 3 minutes

  public AuthenticatedDiscoveryService(CurrentProviderManager currentProviderManager) {
    super(currentProviderManager);

    if (isEnabledForCurrentProvider() && reminderTimer == null) {
      scheduleReminder();
    }
  }

  /**
   * Any pending timer is cancelled first, so each instance has at most one reminder waiting, and
   * each call starts a new Timer thread.
   */
  private void scheduleReminder() {
    if (reminderTimer != null) {
      reminderTimer.cancel();
      reminderTimer = null;
    }

    final Timer timer = new Timer();
    reminderTimer = timer;
    reminderTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // This run is the Timer's last task; its thread ends once the run completes.
        timer.cancel();
        // Once configured, reminders are switched off in preferences and no new task is scheduled.
        if (isConfigured()) {
          BeldetroApplication.get(AppPreferences.class).disableRemoteReminder(AuthenticatedDiscoveryService.this);
        } else {
          // After REMINDER_MAX_SHOWS (3) reminders the task ends without rescheduling, so checking
          // stops for this instance.
          if (BeldetroApplication.get(AppPreferences.class).getRemoteReminderCount(AuthenticatedDiscoveryService.this) < REMINDER_MAX_SHOWS) {
            long lastshown = BeldetroApplication.get(AppPreferences.class).getRemoteReminderLastShown(AuthenticatedDiscoveryService.this);
            // For example, if the reminder was last shown one day ago, the check fails and the
            // task repeats every 3 minutes until the 3-day gap has passed.
            if (lastshown < ServerTime.getInstance().getNow() - REMINDER_DELAY_BETWEEN_SHOWS) {
              showReminder();
              BeldetroApplication.get(AppPreferences.class).incrementRemoteReminderCount(AuthenticatedDiscoveryService.this);
            } else {
              scheduleReminder(); // Don't re-prompt too soon after the last time.
            }
          }
        }
      }
    }, REMINDER_DELAY);
  }

  private void showReminder() {
    Context context = BeldetroApplication.getInstance();
    // Timer tasks run on the timer's own thread, so the alert is built and shown through a Handler
    // on the main looper.
    Handler mainHandler = new Handler(context.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        new Alert()
            .setIconResId(R.drawable.ic_alert_tv_detected)
            .setMessage(getReminderMessageResId())
            .setClickRunnable(new AlertManager.AlertRunnable() {
              @Override
              public void run(Context context) {
                // A tap on the alert starts remote setup for this service.
                SetupActivityLauncher.startRemoteSetup(context, true, true, AuthenticatedDiscoveryService.this, null);
              }
            }).show();
      }
    });
  }

  public abstract int getLoginButtonResourceId();
  public abstract int getLoginSubtitleStringId();
  public abstract int getReauthenticateAlertTitleStringResId();
  public abstract int getReauthenticateAlertMessageStringResId();
  public abstract int getReminderMessageResId();
  public abstract int getReminderPopupSignInStringId();
  public abstract void logout(Context context, AuthenticationLogoutCallback callback);
  public abstract void login(Context context, AuthenticationLoginCallback callback);

  /**
   * Lets login() report its outcome back to the caller.
   */
  public interface AuthenticationLoginCallback {
    public void onLoginSuccess();
    public void onLoginFailure();
  }

  /**
   * Lets logout() report its outcome back to the caller.
   */
  public interface AuthenticationLogoutCallback {
    public void onLogoutSuccess();
    public void onLogoutFailure();
  }
}
