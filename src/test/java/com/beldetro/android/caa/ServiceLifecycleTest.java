package com.beldetro.android.caa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.recommendations.RecommendationsManager;
import com.beldetro.android.caa.reminders.RemindersManager;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.recommendations.RecommendationsExcludeTaskQueue;
import com.beldetro.android.caa.taskqueues.recommendations.RecommendationsExcludeTaskService;
import com.beldetro.android.caa.tasks.RecommendationsExcludeTask;
import com.beldetro.android.caa.ui.openbox.PrivilegedWebView;
import com.beldetro.android.caa.ui.openbox.WebViewModalActivity;
import com.beldetro.android.caa.ui.shared.RateAppReminderPopup;
import com.beldetro.android.caa.ui.shared.UpdateReminderPopup;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.time.Duration;

import misc.NetworkHandler;
import misc.WhatsNewChecker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import backend.BackendServer;

/**
 * The services the app starts by itself. The server clock is read from the back end and read
 * again once a lost connection is back; a queued exclusion waits in its file until its service sends
 * it; What's New (opened by home in its modal web view), the update reminder and the rate-app reminder
 * follow the config service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {

    private static Field configField() throws Exception {
        Field config = Class.forName("backend.FoundationHandler").getDeclaredField("sConfig");
        config.setAccessible(true);
        return config;
    }

    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackendServer.start();
        // the stand-in's config, with What's New for this version and a newer version to nag about
        JsonObject config;
        try (Reader in = new InputStreamReader(ServiceLifecycleTest.class.getResourceAsStream("/backend-data/foundation/config.json"), "UTF-8")) {
            config = new JsonParser().parse(in).getAsJsonObject();
        }
        JsonObject caa = config.getAsJsonObject("caa");
        caa.add("whats_new_available", new JsonParser().parse("{\"4.9.3\":true}"));
        caa.add("upgrades", new JsonParser().parse("{\"nag\":{\"max_version\":\"4.10\",\"message\":\"A new version is out\"}}"));
        // minutes: the first reminder an hour after the first start, once the user has been in the app five
        config.getAsJsonObject("cxa").add("rate_reminder", new JsonParser().parse(
                "{\"time_before_first_reminder\":60,\"time_before_reminder\":5,\"min_number_reminders\":3,\"time_between_reminders\":1440}"));
        configField().set(null, config.toString());
    }

    @AfterClass
    public static void restoreConfig() throws Exception {
        configField().set(null, null);
    }

    private static void setConnected(boolean connected) {
        Context app = BeldetroApplication.getInstance();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.settle(100);
    }

    @Test
    public void servicesRunByThemselves() {
        BeldetroApplication app = BeldetroApplication.getInstance();

        // the clock: synced at start; offline, the next sync waits for the connection
        final SharedPreferences prefs = BeldetroApplication.getPrefs();
        assertTrue(AppDriver.waitFor(() -> prefs.getLong("serverTime", 0) > 0, 10000));
        setConnected(false);
        assertFalse(NetworkHandler.isConnected());
        prefs.edit().remove("serverTime").commit();
        ServerTime.getInstance().updateServerTime();
        AppDriver.settle(500);
        assertEquals(0, prefs.getLong("serverTime", 0));
        setConnected(true);
        assertTrue(AppDriver.waitFor(() -> prefs.getLong("serverTime", 0) > 0, 10000));

        // the task queue: kept in its file until the service the undo bar starts has sent it
        final RecommendationsExcludeTaskQueue queue = BeldetroApplication.get(TaskQueueManager.class).getRecommendationsExcludeTaskQueue();
        queue.add(new RecommendationsExcludeTask("101"));
        assertEquals("101", new RecommendationsExcludeTaskQueue().peek().toString());
        queue.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RecommendationsExcludeTaskService.class, started).create().startCommand(0, 1);
        assertTrue(AppDriver.waitFor(() -> queue.size() == 0, 10000));
        assertEquals("ok", BeldetroApplication.get(RecommendationsManager.class).getLastUpdateId());

        // What's New once per version, from the config service: home, resumed, opens its page in the modal web view
        assertTrue(AppDriver.waitFor(() -> BeldetroApplication.get(ConfigServiceManager.class).getConfigCaa() != null, 10000));
        WhatsNewChecker whatsNew = BeldetroApplication.get(WhatsNewChecker.class);
        assertTrue(whatsNew.shouldShowWhatsNew());
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "services-test-token", false);
        HomeActivity screen = AppDriver.start(HomeActivity.class, new Intent(app, HomeActivity.class));
        Intent page = AppDriver.awaitStarted(screen, 5000);
        assertEquals(WebViewModalActivity.class.getName(), page.getComponent().getClassName());
        assertFalse(whatsNew.shouldShowWhatsNew());
        WebViewModalActivity modal = Robolectric.buildActivity(WebViewModalActivity.class, page).create().get();
        WebView web = (WebView) ((ViewGroup) modal.findViewById(R.id.webview_webviewcontainer)).getChildAt(0);
        assertTrue(web instanceof PrivilegedWebView);
        assertEquals(View.GONE, modal.findViewById(R.id.webview_navbar).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BeldetroApplication.get(ServiceUrls.class).getCorporateWhatsNewUrl()) && url.contains("beldetro-id="));
        // the page's close link hides the openbox, which closes the screen
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "beamly://show-hide?visible=false"));
        assertTrue(modal.isFinishing());

        // the reminders the home screen asks for: the config's newer version, then rating the app once the
        // configured time has passed
        RemindersManager reminders = BeldetroApplication.get(RemindersManager.class);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateReminderPopup, 5000));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updatereminder_message);
        assertEquals("A new version is out", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        final AppPreferences prefsOfApp = BeldetroApplication.get(AppPreferences.class);
        reminders.checkForRateAppReminder(screen);
        AppDriver.settle(1500);
        assertEquals(0, prefsOfApp.getRateAppShowCount());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        reminders.checkForRateAppReminder(screen);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RateAppReminderPopup, 5000));
        assertEquals(1, prefsOfApp.getRateAppShowCount());
    }
}
