package epg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: a channel's schedule and a show's schedule, opened as the guide and the show pages open them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private static ScheduleActivity open(Activity from, Runnable starter) {
        starter.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return AppDriver.start(ScheduleActivity.class, intent);
    }

    private static boolean shows(List<String> texts, String text) {
        return texts.stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void aChannelsScheduleAndAShowsSchedule() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final EpgChannel news = epg.getChannelByChannelServiceId("s104");
        final ScheduleActivity channel = open(app, () -> new ScheduleActivity.IntentBuilder(app, news)
                .setTitle(news.getName()).setSubtitle(news.getLCN()).startActivity());
        assertTrue(AppDriver.waitFor(() -> shows(AppDriver.texts(channel), "Evening News"), 10000));
        assertTrue(AppDriver.texts(channel).contains("Bluegum News"));

        final ScheduleActivity show = open(app, () -> new ScheduleActivity.IntentBuilder(app, ScheduleActivity.ScheduleType.SHOW,
                "109", "b109").setTitle("Footy Tonight").startActivity());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(show).contains("Outback Sport"), 10000));
        List<String> texts = AppDriver.texts(show);
        assertTrue(shows(texts, "Footy Tonight"));
        assertFalse(texts.toString(), shows(texts, "Cricket Highlights") || shows(texts, "Bluegum News"));
    }
}
