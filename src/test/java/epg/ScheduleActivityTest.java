/*
 * Drives the schedule screen against the local back end in two ways. The first test opens it for a
 * channel and for a show through the same intent builder the app's own pages use. The second test
 * leaves and resumes it while its search is held back. Each test first waits for the guide through
 * GuideFixture and starts the screen from the intent that a plain host activity recorded. It then
 * polls the screen's visible texts until the expected titles appear or the wait runs out.
 */
package epg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.AppDriver;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

/** A channel's schedule and a show's schedule, opened as the guide and the show pages open them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    /**
     * Runs the starter against the host activity and takes the intent Robolectric recorded for it,
     * since nothing is really launched. That intent goes to AppDriver, which starts the schedule
     * screen. The starter must start an activity, or there is no recorded intent to hand on.
     */
    private static ScheduleActivity open(Activity from, Runnable starter) {
        starter.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return AppDriver.start(ScheduleActivity.class, intent);
    }

    /**
     * Substring match over every visible text, so a row that joins a title with a time or other
     * text still counts.
     */
    private static boolean shows(List<String> texts, String text) {
        return texts.stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void aChannelsScheduleAndAShowsSchedule() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final EpgChannel news = epg.getChannelByChannelServiceId("s104");
        // Channel page: the intent is built from the channel object itself, with its name and LCN
        // as title and subtitle.
        final ScheduleActivity channel = open(app, () -> new ScheduleActivity.IntentBuilder(app, news)
                .setTitle(news.getName()).setSubtitle(news.getLCN()).startActivity());
        // The listing fills in asynchronously, so this polls for up to ten seconds; the channel
        // name below is then matched as a whole text, not a substring.
        assertTrue(AppDriver.waitFor(() -> shows(AppDriver.texts(channel), "Evening News"), 10000));
        assertTrue(AppDriver.texts(channel).contains("Bluegum News"));

        // Show page: built from the SHOW type and two ids rather than from a channel object.
        final ScheduleActivity show = open(app, () -> new ScheduleActivity.IntentBuilder(app, ScheduleActivity.ScheduleType.SHOW,
                "105", "b105").setTitle("Harbour Bridge Mysteries").startActivity());
        // The show's airings on every channel of the lineup, each row titled with its episode.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(show).contains("Coastline TV"), 10000));
        // Read once after the wait so that both checks below, and their failure messages, see the
        // same snapshot.
        List<String> texts = AppDriver.texts(show);
        // Only one of the four episode titles needs to appear; the message prints every text on
        // failure.
        assertTrue(texts.toString(), texts.contains("Metro Channel") && java.util.stream.Stream.of(
                "The Ferry Passenger", "Low Tide", "Fog Over Circular Quay", "The Last Tram").anyMatch(t -> shows(texts, t)));
        // Titles of other shows must not leak into this show's list.
        assertFalse(texts.toString(), shows(texts, "Laugh Track") || shows(texts, "Café Kitchen"));
    }

    @Test
    public void aScheduleLeftWhileItSearchesShowsItsAiringsOnReturn() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final EpgChannel news = epg.getChannelByChannelServiceId("s104");
        // The intent is only recorded here; the screen is built from it below so its lifecycle can
        // be driven by hand.
        new ScheduleActivity.IntentBuilder(app, news).setTitle(news.getName()).startActivity();
        // The paused executor must be installed before the screen is built, so that the AsyncTask
        // work it starts is queued and runs only at runAll.
        PausedExecutorService searches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(searches);
        // setup() takes the screen through create, start and resume while any search it starts
        // stays queued.
        ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The user leaves and comes back before the search has run.
        schedule.pause().resume();
        // The queued work runs only after the pause and resume, so its results reach a screen that
        // has been through both; the wait then checks they are shown.
        searches.runAll();
        assertTrue(AppDriver.waitFor(() -> shows(AppDriver.texts(schedule.get()), "Evening News"), 10000));
    }
}
