/*
 * Checks alerts from two sides against a local back end. A TV found by SSDP discovery raises an
 * alert on the settings screen, and the alert's button must start the settings screen again at its
 * remote section. An alert raised while the only screen is stopped must show once that screen
 * resumes. Each test runs on Wi-Fi with an access token set up before it, and the alert kept in
 * AlertsView's static state is cleared after it, so no test inherits another's alert.
 */
package com.beldetro.android.caa.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.SSDPDiscoveryListener;
import com.beldetro.android.caa.ui.alerts.AlertsView;
import com.beldetro.android.caa.ui.settings.OnWifi;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import epg.EpgProvider;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import devices.TvSets;

/**
 * An alert raised while a screen is up (a TV found on the network) shows over that screen, and its
 * button takes the user where the alert says; one raised while the app is away waits for its return.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * The application instance, used as the context for the intents the tests build.
     */
    private BeldetroApplication mApp;

    @Before
    public void signedIn() throws Exception {
        // Setup order: the back end and Wi-Fi come first, then the access token is saved straight
        // into preferences instead of being got by signing up.
        BackendServer.start();
        OnWifi.connect();
        mApp = BeldetroApplication.getInstance();
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "alerts-test-token", false);
    }

    @After
    public void noAlertLeftUp() {
        // the alert on screen is kept in a static, for the next screen to take up: not for the next test
        ReflectionHelpers.setStaticField(AlertsView.class, "currentState", null);
    }

    @Test
    public void aTvFoundIsAlertedOnTheScreenAndItsButtonOpensTheRemoteSettings() throws Exception {
        // The TV sets are started so the discovery below has something on loopback to find.
        TvSets.start();
        // Country and provider are set before the screen starts; RemoteControlTest uses the same
        // pair for the TVs it finds over SSDP.
        BeldetroApplication.get(SharedPreferencesWrapper.class).saveString(SharedPreferencesWrapper.SharedPreferencesKey.TVC, "au", false);
        BeldetroApplication.get(AppPreferences.class).setUserProvider(new EpgProvider(2, "Foxtel"));
        SettingsActivity screen = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));

        RemoteControlManager remote = BeldetroApplication.get(RemoteControlManager.class);
        SSDPDiscoveryListener ssdp = remote.getDiscoveryServiceForClass(SSDPDiscoveryListener.class);
        // Discovery searches loopback, where the TV sets answer, and a find must raise the
        // TV-found alert.
        ssdp.start(remote, InetAddress.getLoopbackAddress());
        // On failure the message lists every text the screen shows.
        assertTrue(AppDriver.texts(screen).toString(), SocialTests.shows(screen, "TV found", 10000));

        View alerts = screen.findViewById(R.id.alertsview);
        // tap climbs from the button's text to the nearest clickable ancestor before clicking it.
        SocialTests.tap(alerts, "SETTINGS");
        // Waits up to 3 s for the next intent the screen starts, and reads it instead of running
        // the activity.
        Intent opened = AppDriver.awaitStarted(screen, 3000);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SettingsActivity.Section.REMOTE, opened.getSerializableExtra(SettingsActivity.KEY_INITIAL_SECTION));
        // Discovery services belong to the process, not to the test, so this one is stopped before
        // the test ends.
        ssdp.stop(true);
    }

    @Test
    public void anAlertRaisedWhileTheAppIsAwayShowsOnItsReturn() {
        // setup() takes the screen through create, start and resume.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(mApp, null)).setup();
        // Pausing and then stopping leaves no screen in front, as when the user leaves the app.
        screen.pause().stop();
        new Alert().setTitle("Your show starts now").show();
        // longer than an alert stays up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Restarting and resuming brings the same screen back, and the waiting alert must appear
        // within 3 s.
        screen.restart().resume();
        assertTrue(SocialTests.shows(screen.get(), "Your show starts now", 3000));
    }
}
