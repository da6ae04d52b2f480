package com.beldetro.android.caa.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.models.NotificationsLayout;
import com.beldetro.android.caa.ui.shared.CheckedTitleAndDescView;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.ui.settings.channels.SettingsChannelsActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteControlActivity;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import epg.Epg;
import epg.EpgChannel;
import epg.GuideFixture;
import epg.ScheduleActivity;

/**
 * The settings screen opens from its intent, its choices are kept, and its rows and
 * sections open their screens (one pane on a phone, menu and details side by side on a tablet); the
 * guide's channels are reordered and hidden on the channels screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The running application, used as the context for every settings intent.
     */
    private BeldetroApplication mApp;

    /** Up before the app starts, which loads its config and guide from it. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Started again before every test, as well as once for the class.
        BackendServer.start();
        mApp = BeldetroApplication.getInstance();
        OnWifi.connect();
        // A signed-in user's saved credentials, as the sign-in leaves them.
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "settings-test-token", false);
    }

    @Test
    public void choicesAreKeptAndRowsOpenTheirScreens() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        // A null section opens the settings list itself.
        SettingsActivity activity = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        boolean vibrate = prefs.isVibrateEnabled();
        ((Switch) activity.findViewById(R.id.settings_vibrate)).performClick();
        // The toggle is written to AppPreferences straight away, so it is read back without
        // leaving the screen.
        assertEquals(!vibrate, prefs.isVibrateEnabled());

        // A new instance must show the toggled value, which proves the choice is kept rather than
        // only shown.
        SettingsActivity again = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        assertEquals(!vibrate, ((Switch) again.findViewById(R.id.settings_vibrate)).isChecked());

        again.findViewById(R.id.settings_alertsandnotifications).performClick();
        assertEquals(SettingsAlertsActivity.class.getName(), AppDriver.nextStarted(again).getComponent().getClassName());
        again.findViewById(R.id.settings_about).performClick();
        assertEquals(SettingsAboutActivity.class.getName(), AppDriver.nextStarted(again).getComponent().getClassName());

        // the channels row lists the guide's channels; one dragged by its handle below the next, and another hidden,
        // are kept, and the guide's channel schedules follow the new order
        again.findViewById(R.id.settings_channels).performClick();
        SettingsChannelsActivity channels = (SettingsChannelsActivity) AppDriver.startNamed(AppDriver.nextStarted(again));
        ListView list = (ListView) channels.findViewById(R.id.settings_channels_list);
        Set<String> listed = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(((EpgChannel) list.getItemAtPosition(i)).getServiceId());
        }
        assertEquals(epg.getChannels().stream().map(EpgChannel::getServiceId).collect(Collectors.toSet()), listed);
        // The first three rows are remembered before the drag, so the new order can be compared
        // with them.
        EpgChannel a = (EpgChannel) list.getItemAtPosition(0), b = (EpgChannel) list.getItemAtPosition(1), c = (EpgChannel) list.getItemAtPosition(2);
        View first = list.getChildAt(0);
        // The touch goes 4 px inside the list's right edge, at the middle of the first row; moving
        // down by one row height and releasing drops the row below the next one.
        float x = list.getWidth() - 4, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + first.getHeight(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + first.getHeight(), 0));
        // Gives the list time to finish the drop before its order is read.
        AppDriver.settle(100);
        assertEquals(b, list.getItemAtPosition(0));
        assertEquals(a, list.getItemAtPosition(1));
        // Unchecking the third row's box hides channel c.
        list.getChildAt(2).findViewById(R.id.settings_channel_chk).performClick();
        // The saved order lists service ids each followed by a comma, with a minus for a hidden
        // channel. For ids b=2, a=1 and c=3 the text starts "2,1,-3,"; startsWith allows the
        // channels that follow.
        String order = b.getServiceId() + "," + a.getServiceId() + ",-" + c.getServiceId() + ",";
        assertTrue(BeldetroApplication.getPrefs().getString("customChannelOrder", "").startsWith(order));
        // The schedule is opened for channel a, but its pages follow the saved order, so b's page
        // comes first.
        new ScheduleActivity.IntentBuilder(channels, a).startActivity();
        ScheduleActivity schedule = (ScheduleActivity) AppDriver.startNamed(AppDriver.nextStarted(channels));
        PagerAdapter pages = ((ViewPager) schedule.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(b.getName(), pages.getPageTitle(0));
        assertEquals(a.getName(), pages.getPageTitle(1));

        // with full logging (a debug build's), the View log row opens the log
        ReflectionHelpers.setField(BeldetroApplication.get(AppPreferences.class), "fullLoggingEnabled", true);
        Logger.w("SettingsActivityTest", "a line for the log viewer");
        SettingsActivity logging = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        logging.findViewById(R.id.settings_viewlog).performClick();
        Activity log = AppDriver.startNamed(AppDriver.nextStarted(logging));
        ((EditText) log.findViewById(R.id.settings_viewlog_filter)).setText("log viewer");
        assertTrue(AppDriver.texts(log).toString(), AppDriver.waitFor(() -> AppDriver.texts(log).stream()
                .anyMatch(line -> line.endsWith("SettingsActivityTest : a line for the log viewer")), 5000));
    }

    @Test
    public void aSectionAskedForOpensItsScreenInsteadOfTheList() {
        // Asked for the REMOTE section, the settings screen starts the remote-control screen and
        // finishes itself instead of showing its list.
        SettingsActivity activity = AppDriver.start(SettingsActivity.class,
                SettingsActivity.createIntent(mApp, SettingsActivity.Section.REMOTE));
        Intent next = AppDriver.nextStarted(activity);
        assertEquals(SettingsRemoteControlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // An unknown section name parses to null.
        assertEquals(null, SettingsActivity.Section.parse("nowhere"));
    }

    @Test
    public void anAlertTurnedOffAndAPrivacyChoiceReachTheUsersSettings() throws Exception {
        // the app starts on the config's provider and region, which restarts its services: sign in after that
        GuideFixture.loadGuide();
        String token = signInNewUser("alerts@example.com");
        SettingsAlertsActivity alerts = AppDriver.start(SettingsAlertsActivity.class, new Intent(mApp, SettingsAlertsActivity.class));
        ListView list = (ListView) alerts.findViewById(R.id.settings_alert_listview);
        View loading = alerts.findViewById(R.id.loading_spinner);
        // The spinner is hidden and the list has more than three rows once the notifications
        // layout and the user's values have loaded.
        assertTrue("the layout and the user's values load", AppDriver.waitFor(() -> loading.getVisibility() == View.GONE && list.getCount() > 3, 10000));
        // row ends up holding the position of the layout item keyed user.follow.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NotificationsLayout.NotificationLayoutItem
                    && "user.follow".equals(((NotificationsLayout.NotificationLayoutItem) item).getKey())) {
                row = i;
            }
        }
        // Scrolls that row into view, because a ListView only has child views for its visible
        // rows.
        list.setSelection(row);
        AppDriver.settle(100);
        // Child views are indexed from the first visible row, so the item's position is turned
        // into a child index here.
        CheckedTitleAndDescView follow = (CheckedTitleAndDescView) list.getChildAt(row - list.getFirstVisiblePosition());
        boolean before = follow.isChecked();
        follow.performClick();
        // Waits until the back end's settings hold the key, then checks that it holds the flipped
        // value.
        assertTrue(AppDriver.waitFor(() -> settingsOf(token).getAsJsonObject("notifications").has("user.follow"), 10000));
        assertEquals(!before, settingsOf(token).getAsJsonObject("notifications").get("user.follow").getAsBoolean());

        SettingsPrivacyActivity privacy = AppDriver.start(SettingsPrivacyActivity.class, new Intent(mApp, SettingsPrivacyActivity.class));
        SettingsPrivacyFragment fragment = (SettingsPrivacyFragment) privacy.getFragmentManager().findFragmentByTag("privacy");
        Preference viewing = fragment.findPreference(privacy.getString(R.string.preferences_privacy_key_viewing));
        // Calls the preference's change listener as the preference screen would; true means the
        // value was accepted, and the summary must then show it.
        assertTrue(viewing.getOnPreferenceChangeListener().onPreferenceChange(viewing, "nobody"));
        assertEquals(privacy.getString(R.string.preferences_privacy_options_entry_nobody), viewing.getSummary());
        assertTrue(AppDriver.waitFor(() -> "nobody".equals(settingsOf(token).getAsJsonObject("privacy").get("share_viewing_with").getAsString()), 10000));
        // The listener refuses a value the screen does not offer by returning false.
        assertFalse("a level the screen doesn't offer is refused", viewing.getOnPreferenceChangeListener().onPreferenceChange(viewing, "strangers"));
    }

    @Test
    public void theAlertsOpenWithAChosenSoundThatIsGone() {
        // a sound picked earlier whose file was deleted since
        BeldetroApplication.get(AppPreferences.class).setSoundsGeneral("content://media/external/audio/media/4711");
        SettingsAlertsActivity alerts = AppDriver.start(SettingsAlertsActivity.class, new Intent(mApp, SettingsAlertsActivity.class));
        assertNotNull("the sounds rows are there", alerts.findViewById(R.id.settings_alert_push_notification_sounds_general));
    }

    /** Signs a new user up at the back end and hands the session to the app, as its sign-in does. */
    private String signInNewUser(String email) throws Exception {
        // Signs up directly at the gateway, and the answer's access_token becomes the app's saved
        // token.
        JsonObject answer = post("/zgateway/signup", "{\"email_address\":\"" + email + "\",\"password\":\"secret-123\",\"display_name\":\"Settings Tester\"}");
        String token = answer.get("access_token").getAsString();
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, token, false);
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        // A one-element array, because the lambda can only write to a captured variable through an
        // effectively final reference.
        final boolean[] done = new boolean[1];
        // onLogin calls the callback when it has finished, after which the user must be CONNECTED.
        users.onLogin(BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(), () -> done[0] = true);
        assertTrue("signed in", AppDriver.waitFor(() -> done[0], 10000));
        assertEquals(CurrentUserManager.UserStatus.CONNECTED, users.getUserStatus());
        return token;
    }

    /**
     * Sends the body as UTF-8 and parses the answer as a JSON object; getInputStream throws an
     * IOException when the answer has an error status.
     */
    private static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Reads the user's settings with the token in the query. IOException is rethrown unchecked, so
     * this can be called inside waitFor lambdas.
     */
    private static JsonObject settingsOf(String token) {
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/connector/1/me/settings?access_token=" + token).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheMenuSwapsTheDetailsBesideIt() {
        SettingsActivity activity = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(mApp, null));
        assertTrue(activity.isTwoPaneLayout());
        assertNotNull("general shows first", activity.getSupportFragmentManager().findFragmentByTag("general"));

        // The menu's rows are found by their tags, and a click replaces the fragment in the
        // details holder.
        activity.findViewById(R.id.settings_menu_container).findViewWithTag("alerts").performClick();
        AppDriver.settle(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_details_holder) instanceof SettingsAlertsFragment);
        activity.findViewById(R.id.settings_about).performClick();
        AppDriver.settle(200);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_details_holder) instanceof SettingsAboutFragment);
    }
}
