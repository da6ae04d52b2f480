package com.beldetro.android.caa.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteControlActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * Job 19: the settings screen opens from its intent, its choices are kept, and its rows and
 * sections open their screens (one pane on a phone, menu and details side by side on a tablet).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private BeldetroApplication mApp;

    @Before
    public void signedIn() throws Exception {
        BackendServer.start();
        mApp = BeldetroApplication.getInstance();
        // A signed-in user's saved credentials, as the sign-in leaves them.
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "settings-test-token", false);
    }

    @Test
    public void choicesAreKeptAndRowsOpenTheirScreens() {
        SettingsActivity activity = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        boolean vibrate = prefs.isVibrateEnabled();
        ((Switch) activity.findViewById(R.id.settings_vibrate)).performClick();
        assertEquals(!vibrate, prefs.isVibrateEnabled());

        SettingsActivity again = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        assertEquals(!vibrate, ((Switch) again.findViewById(R.id.settings_vibrate)).isChecked());

        again.findViewById(R.id.settings_alertsandnotifications).performClick();
        assertEquals(SettingsAlertsActivity.class.getName(), AppDriver.nextStarted(again).getComponent().getClassName());
        again.findViewById(R.id.settings_about).performClick();
        assertEquals(SettingsAboutActivity.class.getName(), AppDriver.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aSectionAskedForOpensItsScreenInsteadOfTheList() {
        SettingsActivity activity = AppDriver.start(SettingsActivity.class,
                SettingsActivity.createIntent(mApp, SettingsActivity.Section.REMOTE));
        Intent next = AppDriver.nextStarted(activity);
        assertEquals(SettingsRemoteControlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(null, SettingsActivity.Section.parse("nowhere"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheMenuSwapsTheDetailsBesideIt() {
        SettingsActivity activity = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        assertTrue(activity.isTwoPaneLayout());
        assertNotNull("general shows first", activity.getSupportFragmentManager().findFragmentByTag("general"));

        activity.findViewById(R.id.settings_menu_container).findViewWithTag("alerts").performClick();
        AppDriver.settle(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_details_holder) instanceof SettingsAlertsFragment);
        activity.findViewById(R.id.settings_about).performClick();
        AppDriver.settle(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_details_holder) instanceof SettingsAboutFragment);
    }
}
