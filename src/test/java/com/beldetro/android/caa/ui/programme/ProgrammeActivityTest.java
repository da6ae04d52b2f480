/*
 * Robolectric tests that drive a show's page against the local back end. Every test loads the
 * guide fixture and then signs a user up, so the account is made after the guide has restarted the
 * app's services. The tests start ProgrammeActivity through one of its static starters from a
 * plain host activity, then launch the intent it started with AppDriver. Each check polls the
 * page's visible texts with AppDriver.waitFor until they match or the timeout in milliseconds runs
 * out. The final test carries a share from the page's watching button through the compose screen
 * to a second user's home feed.
 */
package com.beldetro.android.caa.ui.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.programme.live.ProgrammeLiveFragment;
import com.beldetro.android.caa.ui.programme.live.ShowtimeView;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksActivity;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.zeetags.ZeetagItem;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import epg.Epg;
import epg.EpgChannel;
import epg.GuideFixture;

/**
 * A show's page, opened for its brand as the feed and search do, shows its info panel, and its live panel
 * its own zeetags; a show on now opened from the guide is shared as watched, and the share reaches a follower's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeActivityTest {

    /** Up before the app starts, which loads its config and the guide of the config's TV provider. */
    @BeforeClass
    public static void backEnd() throws Exception {
        // Started once for the whole class, before any test builds an activity.
        BackendServer.start();
    }

    @Test
    public void showPageListsInfoCastDownloadsAndSimilarShows() throws Exception {
        // the provider's guide restarts the app's services: sign up after that
        GuideFixture.loadGuide();
        FeedTests.signUp();
        // Robolectric records an activity's started intents rather than launching them, so the
        // page's intent is taken from this host with nextStarted and launched with startNamed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, "101", ProgrammeActivity.ShowPageOrigin.BRAND);
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));

        final List<String> expected = Arrays.asList("The Lighthouse Keepers", "Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Jack Tindall", "The Lighthouse Keepers Theme", "Harbour Bridge Mysteries");
        // containsAll ignores order, so the title, synopsis, cast names, download and similar show
        // can appear anywhere on the page.
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(page).containsAll(expected), 30000);
        // The page's texts are the assertion message, so a failed wait reports what was actually
        // on screen.
        assertTrue(AppDriver.texts(page).toString(), shown);

        // the brand's related links: more than the section lists, so its header opens them all
        assertTrue(AppDriver.texts(page).toString(), AppDriver.waitFor(() -> AppDriver.texts(page).contains("Official site"), 10000));
        // The header is expected to start RelatedLinksActivity, which the next lines check by
        // class name before launching it.
        page.findViewById(R.id.programme_info_related_links_header).performClick();
        Intent started = AppDriver.nextStarted(page);
        assertEquals(RelatedLinksActivity.class.getName(), started.getComponent().getClassName());
        final Activity all = AppDriver.startNamed(started);
        assertTrue(AppDriver.texts(all).toString(), AppDriver.waitFor(() -> AppDriver.texts(all).contains("Keepers on social"), 10000));
    }

    @Test
    public void twoShowsLivePanelsHaveTheirOwnZeetagsAndShowtime() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        // each show's broadcast on now or next: its own zeetags; and its showtime, the broadcast's openbox page
        final ProgrammeActivity keepers = livePanel("101");
        assertTrue(AppDriver.texts(keepers).toString(), AppDriver.waitFor(
                () -> AppDriver.texts(keepers).contains("Meet the cast"), 20000));
        // Read only after the zeetags have shown, so the programme has loaded by then and its
        // broadcast id is set.
        final String broadcast = keepers.getProgramme().getBroadcastEventId();
        final ShowtimeView showtime = FeedTests.find(keepers.getWindow().getDecorView(), ShowtimeView.class);
        // String.valueOf turns a missing last URL into the text "null", so the wait keeps polling
        // instead of throwing before the web view loads anything.
        assertTrue(AppDriver.waitFor(() -> showtime.isShown()
                && String.valueOf(shadowOf(showtime.getZeeWebView()).getLastLoadedUrl()).contains("/openbox/page/" + broadcast), 20000));
        final ProgrammeActivity wombat = livePanel("108");
        assertTrue(AppDriver.texts(wombat).toString(), AppDriver.waitFor(
                () -> AppDriver.texts(wombat).contains("Build a burrow"), 20000));
        // Each page is checked against the other's zeetag, so the panels cannot share one list.
        assertFalse(AppDriver.texts(wombat).toString(), AppDriver.texts(wombat).contains("Meet the cast"));
        assertFalse(AppDriver.texts(keepers).toString(), AppDriver.texts(keepers).contains("Build a burrow"));
    }

    @Test
    public void adStartedAfterShowtimeShowsInTheLiveHeader() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        final ProgrammeActivity keepers = livePanel("101");
        final ShowtimeView showtime = FeedTests.find(keepers.getWindow().getDecorView(), ShowtimeView.class);
        assertTrue(AppDriver.waitFor(showtime::isShown, 20000));
        // The live fragment is found by the tag that the activity itself gives the LIVE panel.
        ProgrammeLiveFragment live = (ProgrammeLiveFragment) keepers.getSupportFragmentManager()
                .findFragmentByTag(keepers.getFragmentTag(ProgrammeActivity.ProgrammePanel.LIVE));
        // An ad zeetag is built from JSON with Gson and handed to the fragment, as if the ad had
        // just started; only its title is checked in the header.
        live.onAdStarted(new Gson().fromJson("{\"id\": \"zt-ad\", \"title\": \"Lighthouse tours\", \"source\": \"ad\", \"ad\": {\"id\": 1,"
                + " \"type\": \"zSyncDisplayV1\", \"url\": \"http://127.0.0.1:18080/feed/web/cast\", \"start_cutoff_offset\": 60, \"duration_seconds\": 30}}", ZeetagItem.class));
        assertTrue(AppDriver.texts(keepers).toString(), AppDriver.waitFor(() -> AppDriver.texts(keepers).contains("Lighthouse tours"), 5000));
    }

    @Test
    public void commentToBeldetroAloneClosesTheComposeScreen() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        FeedTests.signUp();
        // The compose screen is opened directly in comment mode, for the broadcast that is on now
        // on the guide's first channel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialPostActivity.class)
                .putExtra(SocialPostActivity.MODE_INTENTKEY, SocialPostActivity.MODE_COMMENT)
                .putExtra(SocialPostActivity.BROADCASTEVENTID_INTENTKEY, epg.getCurrentProgrammeOnChannel(epg.getChannels().get(0)).getBroadcastEventId());
        final SocialPostActivity compose = AppDriver.start(SocialPostActivity.class, intent);
        // the Beldetro box alone is checked, as the user has no Twitter or Facebook; post once the show is in
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(compose).stream().anyMatch(text -> text.startsWith("About ")), 10000));
        ((EditText) compose.findViewById(R.id.comment_post_activity_text)).setText("What a storm");
        // clickMenuItem runs the Post menu action, and the test passes once the screen finishes
        // itself.
        shadowOf(compose).clickMenuItem(R.id.post);
        assertTrue(AppDriver.waitFor(compose::isFinishing, 10000));
    }

    /** A show's page opened for its brand, on its live panel. */
    private static ProgrammeActivity livePanel(String brandId) throws Exception {
        // Opens the page the same way as the first test, then switches to the LIVE panel by its
        // position.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, brandId, ProgrammeActivity.ShowPageOrigin.BRAND);
        ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        page.focusPanel(ProgrammeActivity.ProgrammePanel.LIVE.ordinal());
        return page;
    }

    @Test
    public void watchingShareShowsInAFollowersNewsFeed() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        String sharer = SocialTests.signUp("Sam Sharer");
        EpgChannel channel = epg.getChannels().get(0);
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        // The EPG starter takes the broadcast id as an int, so the guide's id must parse as a
        // number or parseInt throws.
        ProgrammeActivity.startForProgrammeFromEPG(guide, Integer.parseInt(epg.getCurrentProgrammeOnChannel(channel).getBroadcastEventId()),
                channel.getServiceId());
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(guide));
        page.focusPanel(ProgrammeActivity.ProgrammePanel.INFO.ordinal());

        // Watching, then Share on the popup, then Share on the message the app writes
        final View watching = page.findViewById(R.id.programme_button_present_watching);
        // Waits for both the button and the loaded programme, since the watching popup needs the
        // programme.
        assertTrue(AppDriver.waitFor(() -> watching.isShown() && page.getProgramme() != null, 20000));
        watching.performClick();
        // The latest dialog is checked for null first, because nothing may have shown yet when
        // polling starts.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        SocialTests.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        // awaitStarted waits up to 10 s for the page to start the compose intent, which is then
        // launched.
        final SocialPostActivity compose = AppDriver.start(SocialPostActivity.class, AppDriver.awaitStarted(page, 10000));
        // The message the app writes for a watching share is expected to contain this phrase.
        assertTrue(AppDriver.texts(compose).toString(), SocialTests.shows(compose, "I'm watching this now", 20000));
        shadowOf(compose).clickMenuItem(R.id.post);
        assertTrue(AppDriver.waitFor(compose::isFinishing, 10000));

        // the app signed in as a follower of the sharer: the news feed shows the share, with the show it names
        BeldetroApplication.get(AuthenticationFacade.class).logoutLocally();
        SocialTests.signUp("Fay Follower");
        // Follows the sharer through the connector with the follower's access token, so the
        // sharer's posts belong in the follower's feed.
        SocialTests.call("PUT", "/connector/1/me/follows/" + sharer, AuthenticationFacade.getAccessToken(), null);
        final HomeActivity home = AppDriver.start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The title comes from the earlier page, which still holds its loaded programme.
        final String title = page.getProgramme().getTitle();
        // The feed row's text joins the sharer's display name and the message with a space.
        assertTrue(AppDriver.texts(home).toString(), AppDriver.waitFor(() -> AppDriver.texts(home).contains("Sam Sharer I'm watching this now")
                && AppDriver.texts(home).contains(title), 20000));
    }
}
