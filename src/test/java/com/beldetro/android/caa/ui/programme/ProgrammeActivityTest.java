package com.beldetro.android.caa.ui.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.ui.programme.live.ShowtimeView;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import epg.Epg;
import epg.EpgChannel;
import epg.GuideFixture;

/**
 * Job 11: a show's page, opened for its brand as the feed and search do, shows its info panel; a show on now opened
 * from the guide, its live panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeActivityTest {

    /** Up before the app starts, which loads its config and the guide of the config's TV provider. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void showPageListsInfoCastDownloadsAndSimilarShows() throws Exception {
        // the provider's guide restarts the app's services: sign up after that
        GuideFixture.loadGuide();
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, "101", ProgrammeActivity.ShowPageOrigin.BRAND);
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));

        final List<String> expected = Arrays.asList("The Lighthouse Keepers", "Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Jack Tindall", "The Lighthouse Keepers Theme", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(page).containsAll(expected), 30000);
        assertTrue(AppDriver.texts(page).toString(), shown);

        // the brand's related links: more than the section lists, so its header opens them all
        assertTrue(AppDriver.texts(page).toString(), AppDriver.waitFor(() -> AppDriver.texts(page).contains("Official site"), 10000));
        page.findViewById(R.id.programme_info_related_links_header).performClick();
        Intent started = AppDriver.nextStarted(page);
        assertEquals(RelatedLinksActivity.class.getName(), started.getComponent().getClassName());
        final Activity all = AppDriver.startNamed(started);
        assertTrue(AppDriver.texts(all).toString(), AppDriver.waitFor(() -> AppDriver.texts(all).contains("Keepers on social"), 10000));
    }

    @Test
    public void showOnNowHasZeetagsAndShowtimeOnItsLivePanel() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        FeedTests.signUp();
        EpgChannel channel = epg.getChannels().get(0);
        final String onNow = epg.getCurrentProgrammeOnChannel(channel).getBroadcastEventId();
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForProgrammeFromEPG(guide, Integer.parseInt(onNow), channel.getServiceId());
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(guide));
        page.focusPanel(ProgrammeActivity.ProgrammePanel.LIVE.ordinal());

        // the broadcast's zeetags (one is due a minute into the show), and its showtime: the broadcast's openbox page
        assertTrue(AppDriver.texts(page).toString(), AppDriver.waitFor(
                () -> AppDriver.texts(page).contains("Meet the cast"), 75000));
        final ShowtimeView showtime = FeedTests.find(page.getWindow().getDecorView(), ShowtimeView.class);
        assertTrue(AppDriver.waitFor(() -> showtime.isShown()
                && String.valueOf(shadowOf(showtime.getZeeWebView()).getLastLoadedUrl()).contains("/openbox/page/" + onNow), 20000));
    }
}
