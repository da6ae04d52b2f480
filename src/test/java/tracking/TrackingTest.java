/*
 * Robolectric tests that drive the running app's tracking code and check what each tracker
 * received. Before each test the back-end server is started and Wi-Fi is connected. The app's
 * EasyTracker and its Google Analytics tracker are then taken from the application, and the GA
 * tracker's queued and dispatched hits are read as strings. Input comes either from direct tracker
 * calls or from events posted on the app's Otto bus. DCS, booking and trend results arrive
 * asynchronously, so those checks poll with AppDriver.waitFor or pause with AppDriver.settle.
 * Back-end counts are compared with a baseline taken at the start of each test, since the back
 * end's lists may already hold entries.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.events.feed.FeedvertClickEvent;
import com.beldetro.android.caa.events.profile.UserProfileEvent;
import com.beldetro.android.caa.ui.settings.OnWifi;
import com.beldetro.android.caa.zstats.ZStatsManager;
import com.beldetro.android.caa.zstats.trending.ZStatsTrend;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonElement;
import com.squareup.otto.Bus;
import com.swrve.sdk.SwrveInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.SettingsHandler;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgrammeStub;
import epg.GuideFixture;
import tracking.dcs.DcsManager;
import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.SessionTimeoutReceiver;
import tracking.easytracker.google.QueuedAnalyticsTracker;
import tracking.impressiontracker.ImpressionTrackerManager;
import tracking.impressiontracker.ImpressionTrackerPayload;
import tracking.swrve.SwrveEvent;
import tracking.swrve.SwrveManager;

/**
 * What the app tracks reaches its trackers: GA events and page views (and a new session
 * after the session timeout), DCS impressions and interactions at the back end, Swrve events,
 * Flurry sessions, impression counts and ZStats trending.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private EasyTracker mEasyTracker;
    /**
     * The GA tracker behind mEasyTracker; setUp casts it to QueuedAnalyticsTracker so the tests
     * can read its hit queues, and that cast throws ClassCastException if the app is configured
     * with another tracker.
     */
    private QueuedAnalyticsTracker mGa;

    /** Up before the app starts, which loads its config and the guide of the config's TV provider. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    /**
     * Runs before every test, so both tracker fields are looked up again from the application each
     * time.
     */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        OnWifi.connect();
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        mGa = (QueuedAnalyticsTracker) mEasyTracker.getGoogleAnalyticsTracker();
    }

    /**
     * Gives the newest queued hit, or "" when the queue is empty, so a startsWith or contains
     * assertion then fails with an empty message rather than an index exception.
     */
    private String lastHit() {
        List<String> hits = mGa.getQueuedHits();
        return hits.isEmpty() ? "" : hits.get(hits.size() - 1);
    }

    @Test
    public void gaEventsCarryTheCommonFieldsAndATimedOutSessionStartsAnother() {
        mEasyTracker.trackEvent(EasyTracker.GaEvent.APP_LAUNCH);
        // The launch event must be sent as "App/Launch" with a JSON body that carries the common
        // field tvc set to au.
        assertTrue(lastHit(), lastHit().startsWith("event App/Launch {") && lastHit().contains("\"tvc\":\"au\""));
        // The session count is read now, so the check after the timeout compares against it rather
        // than against a fixed number.
        int sessions = mGa.getSessionCount();
        assertTrue(sessions >= 1);

        mEasyTracker.trackPageView("/show/:beid/:show_name/info");
        // The page view is dropped, so the last hit is still the launch event, which has no
        // ":beid" in it.
        assertFalse("a path with a placeholder left is dropped", lastHit().contains(":beid"));
        mEasyTracker.trackPageView("/rooms");
        // "/rooms" goes out prefixed with "/au/tv" and gets a nav query parameter.
        assertTrue(lastHit(), lastHit().startsWith("pageview /au/tv/rooms?nav="));

        String sessionId = BeldetroApplication.get(AppPreferences.class).getSessionId();
        // The session timeout is fired by hand with an empty Intent instead of waiting for the
        // real timeout; the next event must then open a new session.
        new SessionTimeoutReceiver().onReceive(BeldetroApplication.getInstance(), new Intent());
        mEasyTracker.trackEvent(EasyTracker.GaEvent.APP_LAUNCH);
        assertEquals(sessions + 1, mGa.getSessionCount());
        assertFalse(sessionId.equals(BeldetroApplication.get(AppPreferences.class).getSessionId()));
        // The whole queue is searched because the session-start page view need not be the last hit
        // once the launch event follows it.
        assertTrue(mGa.getQueuedHits().toString().contains("pageview /au/tv/sessionstart/CaA/"));

        mEasyTracker.dispatch();
        // Dispatching moves every queued hit to the dispatched list.
        assertTrue(mGa.getQueuedHits().isEmpty() && !mGa.getDispatchedHits().isEmpty());
    }

    @Test
    public void dcsSendsInteractionsAtOnceAndImpressionsInBatchesOfTen() {
        Bus bus = BeldetroApplication.get(Bus.class);
        // These baselines let the assertions count only what this test adds.
        int interactions = SettingsHandler.dcsInteractions().size();
        int impressions = SettingsHandler.dcsImpressions().size();

        bus.post(new FeedvertClickEvent("item-1", GaLocation.FEED));
        // A feed click is an interaction and reaches the back end alone, so the list grows by
        // exactly one; the new entry sits at the old size as its index.
        assertTrue(AppDriver.waitFor(() -> SettingsHandler.dcsInteractions().size() == interactions + 1, 10000));
        JsonElement interaction = SettingsHandler.dcsInteractions().get(interactions);
        assertEquals("interaction", interaction.getAsJsonObject().get("category").getAsString());

        for (int i = 0; i < 9; i++) {
            bus.post(new UserProfileEvent("u" + i, GaLocation.FEED));
        }
        AppDriver.settle(500);
        // Nine profile views (u0 to u8) stay in the batch; half a second later the back end still
        // has none of them.
        assertEquals("nine impressions wait", impressions, SettingsHandler.dcsImpressions().size());
        bus.post(new UserProfileEvent("u9", GaLocation.FEED));
        // The tenth view fills the batch, and all ten arrive together.
        assertTrue(AppDriver.waitFor(() -> SettingsHandler.dcsImpressions().size() == impressions + 10, 10000));

        bus.post(new UserProfileEvent("u10", GaLocation.FEED));
        BeldetroApplication.get(DcsManager.class).stop();
        // The eleventh view is left alone in a new batch, and stopping the DCS manager must flush
        // it.
        assertTrue("stopping sends what is left", AppDriver.waitFor(() -> SettingsHandler.dcsImpressions().size() == impressions + 11, 10000));
        // The index impressions + 10 is the eleventh new entry, the one for u10.
        JsonElement last = SettingsHandler.dcsImpressions().get(impressions + 10);
        assertEquals("userprofile", last.getAsJsonObject().getAsJsonObject("impression").get("kind").getAsString());
    }

    @Test
    public void swrveFlurryAndZStatsHearFromTheApp() throws Exception {
        BeldetroApplication.get(SwrveManager.class).trackEvent(SwrveEvent.SOCIAL);
        assertTrue(SwrveInstance.getInstance().getEvents().contains(SwrveEvent.SOCIAL.getLabel()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeldetroApplication.get(FlurryManager.class).startSession(activity);
        assertTrue(FlurryAgent.isSessionActive());

        // each macro region's trending is its own: a later programme booked in one region on the first channel, in
        // another on the second, trends there alone
        Epg epg = GuideFixture.loadGuide();
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);
        String[] regions = {"vic", "qld"};
        // Region i books on channel i: "vic" on channel 0 and "qld" on channel 1. Each booking is
        // made with that region set as the current macro region.
        for (int i = 0; i < regions.length; i++) {
            prefs.setMacroRegion(regions[i]);
            EpgChannel channel = epg.getChannels().get(i);
            // The programme airing three hours from now (3 × 3,600,000 ms = 10,800,000 ms) is
            // picked, so the booking is for a later show.
            EpgProgrammeStub later = epg.getChannelStubs(channel.getServiceId())
                    .findStubForTime(ServerTime.getInstance().getNow() + 3 * 3600000L);
            bookings.bookProgramme(later, null, BookingManager.BookingLocation.FULL_GUIDE, null, false);
            assertTrue(AppDriver.waitFor(() -> bookings.isBooked(later.getBroadcastEventId()), 10000));
        }
        ZStatsManager zstats = BeldetroApplication.get(ZStatsManager.class);
        final Map<String, ZStatsTrend> trends = new HashMap<String, ZStatsTrend>();
        // The listener collects every trend map that ZStats reports into one map.
        zstats.addListener(trendsInfo -> trends.putAll(trendsInfo), true);
        for (int i = 0; i < regions.length; i++) {
            prefs.setMacroRegion(regions[i]);
            // The map is emptied before reset, so trends left from the previous region cannot
            // satisfy the wait below.
            trends.clear();
            zstats.reset();
            String booked = epg.getChannels().get(i).getMasterbrandId();
            assertTrue(regions[i] + " " + trends.keySet(), AppDriver.waitFor(() -> trends.containsKey(booked), 10000));
            // With a single booking in the region, its channel's masterbrand must be the only
            // trend, at 100 percent. The other region's booking must not appear.
            assertEquals(100, trends.get(booked).getPercent());
            assertEquals(1, trends.size());
        }
    }

    @Test
    public void anItemIsCountedEachTimeItComesIntoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        View row = new View(activity);
        list.addView(row, new FrameLayout.LayoutParams(100, 50));
        // The parent is 480×800 and the 100×50 row sits at its top-left, so the row lies fully
        // inside the parent's bounds.
        list.layout(0, 0, 480, 800);
        row.layout(0, 0, 100, 50);

        ImpressionTrackerManager<ImpressionTrackerPayload> tracker = new ImpressionTrackerManager<ImpressionTrackerPayload>(activity);
        tracker.setParentView(list);
        tracker.putView(row, "row-1", () -> new HashMap<String, String>(Map.of("id", "row-1")));
        // Two resume and pause cycles of 1.5 s each mean the row comes into view twice, and each
        // time counts once.
        tracker.resume();
        AppDriver.settle(1500);
        tracker.pause();
        tracker.resume();
        AppDriver.settle(1500);
        tracker.pause();
        tracker.sendTrackingAndResetSeenCount();
        // One "Feature/Shown" event reports the count of 2 gathered over both views.
        assertTrue(lastHit(), lastHit().startsWith("event Feature/Shown") && lastHit().contains("\"cnt\":\"2\""));

        tracker.sendTrackingAndResetSeenCount();
        // After the reset nothing has been seen, so no new hit is queued; the last hit is still
        // the one with a count of 2.
        assertTrue("nothing seen since, nothing sent", lastHit().contains("\"cnt\":\"2\""));
    }
}
