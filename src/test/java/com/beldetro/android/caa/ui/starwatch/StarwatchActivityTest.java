/*
 * Tests StarwatchActivity, which shows a star watching something that is on now. The backend is
 * started before the class so the app can ask it for the stars. The first test loads the guide,
 * signs up, collects the stars from every event through a StarwatchManager listener, and picks one
 * by Twitter screen name. It then opens that star's page, checks its texts, and taps watch-with,
 * expecting ProgrammeActivity for the broadcast event of the star's first tweet. The second builds
 * a minimal star from JSON and checks the page still shows it after recreate.
 */
package com.beldetro.android.caa.ui.starwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import epg.GuideFixture;

/** A star watching something on now, as the guide and show pages list them, and watching with them. */
@RunWith(RobolectricTestRunner.class)
public class StarwatchActivityTest {

    /** Up before the app starts, which asks for the stars watching what is on. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void starShowsTheirTweetAndWatchingWithThemOpensTheirShow() throws Exception {
        // the provider's guide restarts the app's services: sign up after that
        GuideFixture.loadGuide();
        // Sign-up comes after loadGuide, because loading the guide restarts the app's services.
        FeedTests.signUp();
        final List<StarwatchNowViewingStar> stars = new ArrayList<StarwatchNowViewingStar>();
        // The listener receives the stars grouped by event. It clears the list and flattens every
        // group, so the list always reflects only the latest callback.
        BeldetroApplication.get(StarwatchManager.class).addAllStarsListener(byEvent -> {
            stars.clear();
            for (List<StarwatchNowViewingStar> watching : byEvent.values()) {
                stars.addAll(watching);
            }
        }, true);
        // Stars arrive asynchronously from the backend, so the test polls for up to 20 seconds.
        assertTrue(AppDriver.waitFor(() -> !stars.isEmpty(), 20000));
        StarwatchNowViewingStar star = null;
        // Selects the star by screen name; if several match, the last one wins.
        for (StarwatchNowViewingStar s : stars) {
            if ("avamarlow".equals(s.getUser().getTwitterScreenName())) {
                star = s;
            }
        }
        // The broadcast event of the star's first tweet is the show that watch-with is expected to
        // open.
        String broadcastEventId = star.getTweets().get(0).getBroadcastEventIds().get(0);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StarwatchActivity.startStarwatchActivity(from, star);
        final Activity page = AppDriver.startNamed(AppDriver.nextStarted(from));
        List<String> texts = AppDriver.texts(page);
        // The page must show the handle, the bio, the tweet text and the watch-with label. The
        // list of texts is the failure message, to help when one is missing.
        assertTrue(texts.toString(), texts.contains("@avamarlow") && texts.contains("Actor. Lighthouses, ferries and foggy nights.")
                && texts.contains("Watching along with you all tonight!") && texts.contains("Watch with Ava Marlow"));

        page.findViewById(R.id.starwatch_watchwith).performClick();
        Intent show = AppDriver.nextStarted(page);
        assertEquals(ProgrammeActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(broadcastEventId, show.getStringExtra(ProgrammeActivity.BROADCASTEVENT_ID_KEY));
    }

    @Test
    public void turningTheDeviceKeepsTheStarOnScreen() throws Exception {
        FeedTests.signUp();
        // Gson builds a star with only a name and a screen name, so this test does not depend on
        // the backend's list of stars.
        StarwatchNowViewingStar star = new Gson().fromJson("{\"user\":{\"name\":\"Ava Marlow\",\"screen_name\":\"avamarlow\"}}",
                StarwatchNowViewingStar.class);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StarwatchActivity.startStarwatchActivity(from, star);
        ActivityController<StarwatchActivity> page = Robolectric.buildActivity(StarwatchActivity.class, AppDriver.nextStarted(from)).setup();
        // recreate destroys and rebuilds the activity, as turning the device does.
        page.recreate();
        assertFalse(page.get().isFinishing());
        // After recreate the handle must still be shown.
        assertTrue(AppDriver.texts(page.get()).contains("@avamarlow"));
    }
}
