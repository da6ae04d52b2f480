/*
 * Debug screen for tuning the rate-app reminder. The two switches write to AppPreferences as soon
 * as they are toggled. The four text fields are shown in minutes, or as a count, and are written
 * back only when saveSettings runs. saveSettings converts minutes to milliseconds, skips any field
 * left blank or equal to its hint text, and then closes the screen.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class RateAppSettingsActivityDebugOnly extends ZeeActivityBase {

    private EditText noOfRemindersEditText;
    private EditText timeBeforeFirstReminderEditText;
    private EditText timeBeforeReminderEditText;
    private EditText timeBetweenRemindersEditText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_app_settings_debug_only);

        final Switch chkDisableAllChecks = (Switch) findViewById(R.id.rate_app_settings_disable_all_checks);
        chkDisableAllChecks.setChecked(mAppPreferences._DebugOnly_isRateAppCheckIsDisabled());
        chkDisableAllChecks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                mAppPreferences._DebugOnly_setRateAppCheckIsDisabled(isChecked);
            }
        });


        final Switch chkDisable1DayChecks = (Switch) findViewById(R.id.rate_app_settings_disable_1day_check);
        chkDisable1DayChecks.setChecked(mAppPreferences._DebugOnly_isRateApp1DayCheckIsDisabled());
        chkDisable1DayChecks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                mAppPreferences._DebugOnly_setRateAppOneDayCheckIsDisabled(isChecked);
            }
        });

        timeBeforeFirstReminderEditText = (EditText) findViewById(R.id.rate_app_settings_time_before_first_reminder);
        // Integer division shows whole minutes only. For example, 90000 ms is displayed as "1", so
        // saving the untouched text would store 60000.
        timeBeforeFirstReminderEditText.setText(String.valueOf(mAppPreferences.getRateAppReminderTimeBeforeFirstRemindeInMillis() / 60000L));

        timeBeforeReminderEditText = (EditText) findViewById(R.id.rate_app_settings_time_before_reminder);
        timeBeforeReminderEditText.setText(String.valueOf(mAppPreferences.getRateAppReminderTimeBeforeReminderInMillis() / 60000L));

        noOfRemindersEditText = (EditText) findViewById(R.id.rate_app_settings_min_no_of_reminder);
        // This field is a count, not a duration, so no unit conversion applies.
        noOfRemindersEditText.setText(String.valueOf(mAppPreferences.getRateAppReminderMinNoOfReminders()));

        timeBetweenRemindersEditText = (EditText) findViewById(R.id.rate_app_settings_time_between_reminders);
        timeBetweenRemindersEditText.setText(String.valueOf(mAppPreferences.getRateAppReminderTimeBetweenRemindersInMillis() / 60000L));

        TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.rate_app_settings_title));
    }

    /**
     * Takes a View so it fits the signature of a click handler. It is the only path that stores
     * the text fields; leaving any other way discards them.
     */
    public void saveSettings(final View view) {

        final String timeBeforeFirstReminder = timeBeforeFirstReminderEditText.getText().toString();
        final String timeBeforeReminder = timeBeforeReminderEditText.getText().toString();
        final String noOfReminders = noOfRemindersEditText.getText().toString();
        final String timeBetweenReminders = timeBetweenRemindersEditText.getText().toString();


        // Text that is not a whole number makes parseLong throw NumberFormatException, and the
        // fields after it are not saved. Minutes become milliseconds: 5 gives 5 × 60 × 1000 =
        // 300000.
        if (timeBeforeFirstReminder != null && ((!"".equals(timeBeforeFirstReminder)) && (!"time before first reminder in mins".equals(timeBeforeFirstReminder)))) {
            mAppPreferences._DebugOnly_setRateRateAppTimeBeforeFirstReminder(Long.parseLong(timeBeforeFirstReminder) * 60L * 1000L);
        }

        if (timeBeforeReminder != null && ((!"".equals(timeBeforeReminder)) && (!"time before first reminder in mins".equals(timeBeforeReminder)))) {
            mAppPreferences._DebugOnly_setRateRateAppTimeBeforeReminder(Long.parseLong(timeBeforeReminder) * 60L * 1000L);
        }

        // Stored as entered, without conversion; Integer.parseInt throws on non-numeric text.
        if (noOfReminders != null && ((!"".equals(noOfReminders)) && (!"min number of reminder".equals(noOfReminders)))) {
            mAppPreferences._DebugOnly_setRateRateAppMinNoOfReminders(Integer.parseInt(noOfReminders));
        }

        if (timeBetweenReminders != null && ((!"".equals(timeBetweenReminders)) && (!"time between_reminders in mins".equals(timeBetweenReminders)))) {
            mAppPreferences._DebugOnly_setRateRateAppTimeBetweenReminders(Long.parseLong(timeBetweenReminders) * 60L * 1000L);
        }

        // The screen closes even when no field was saved.
        finish();
    }
}
