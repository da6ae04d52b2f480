package com.beldetro.android.caa.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.entity.ui.ondemand.EntityOnDemandActivity;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import epg.GuideFixture;

import tracking.easytracker.beldetro.GaLocation;

/**
 * A brand's page, opened as a similar show opens it: a post to its feed, its info screen, and the screens
 * the info opens (all similar shows, all related links, the brand's TV rooms, where to watch it on demand), from the
 * back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class EntityPagesTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void brandPageTakesAPostAndItsInfoShowsSummaryCastAndSimilarShows() throws Exception {
        // the app's services restart once it has its guide: sign up after that
        GuideFixture.loadGuide();
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new EntityMasterDetailActivity.IntentBuilder(from, EntityType.BRAND, "101", GaLocation.SHOW)
                .setName("The Lighthouse Keepers").startActivity();
        ActivityController<EntityMasterDetailActivity> controller =
                Robolectric.buildActivity(EntityMasterDetailActivity.class, AppDriver.nextStarted(from)).setup();
        final Activity page = controller.get();
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.floating_post_button).isShown(), 20000));

        // the post button writes to the brand's feed, which shows the post when the page is back
        page.findViewById(R.id.floating_post_button).performClick();
        Intent posting = AppDriver.nextStarted(page);
        controller.pause();
        Activity post = AppDriver.startNamed(posting);
        ((EditText) post.findViewById(R.id.compose_activity_edittext)).setText("Loved the storm scene!");
        SocialTests.tap(post.getActionBar().getCustomView(), "Post");
        assertTrue(AppDriver.waitFor(post::isFinishing, 10000));
        controller.resume();
        assertTrue(AppDriver.texts(page).toString(), SocialTests.shows(page, "Loved the storm scene!", 10000));

        // the Info item opens the brand's info screen
        shadowOf(page).clickMenuItem(R.id.entity_info);
        final Activity info = AppDriver.startNamed(AppDriver.nextStarted(page));
        final List<String> expected = Arrays.asList("Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(info).containsAll(expected), 20000);
        assertTrue(AppDriver.texts(info).toString(), shown);
    }

    @Test
    public void brandInfoOpensAllItsSimilarShowsRelatedLinksAndTvRooms() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        SocialTests.call("POST", "/connector/1/feeds/tv_rooms", AuthenticationFacade.getAccessToken(),
                "{\"name\":\"Breakfast Club\",\"privacy\":\"public\",\"nodes\":[{\"brand_id\":\"104\"}]}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new EntityMasterDetailActivity.IntentBuilder(from, EntityType.BRAND, "104", GaLocation.SHOW)
                .setName("Bluegum Morning").startActivity();
        final Activity page = AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.floating_post_button).isShown(), 20000));
        shadowOf(page).clickMenuItem(R.id.entity_info);
        final Activity info = AppDriver.startNamed(AppDriver.nextStarted(page));
        assertTrue(AppDriver.texts(info).toString(), SocialTests.shows(info, "Similar shows", 20000));

        // the info shows two of three similar shows and two of four links: their headers open them all
        SocialTests.tap(info.getWindow().getDecorView(), "Similar shows");
        Activity similar = AppDriver.startNamed(AppDriver.nextStarted(info));
        assertTrue(AppDriver.texts(similar).toString(), SocialTests.shows(similar, "Garden Rescue", 10000));
        SocialTests.tap(info.getWindow().getDecorView(), "Related links");
        Activity links = AppDriver.startNamed(AppDriver.nextStarted(info));
        SocialTests.tap(links.getWindow().getDecorView(), "Breakfast recipes");
        assertEquals(SocialTests.BASE + "/feed/web/bluegum-morning-recipes",
                AppDriver.nextStarted(links).getStringExtra(WebViewActivity.URL_INTENTKEY));

        // the TV rooms row lists the brand's rooms
        SocialTests.tap(info.getWindow().getDecorView(), "TV ROOMS");
        Activity rooms = AppDriver.startNamed(AppDriver.nextStarted(info));
        assertTrue(AppDriver.texts(rooms).toString(), SocialTests.shows(rooms, "Breakfast Club", 10000));

        // the on-demand row lists the services that offer the brand; a tap opens the service's address
        SocialTests.tap(info.getWindow().getDecorView(), "ON DEMAND");
        Activity onDemand = AppDriver.startNamed(AppDriver.nextStarted(info));
        assertEquals(EntityOnDemandActivity.class, onDemand.getClass());
        assertTrue(AppDriver.texts(onDemand).toString(), SocialTests.shows(onDemand, "Watch on Netflix", 10000));
        ListView offers = FeedTests.find(onDemand.getWindow().getDecorView(), ListView.class);
        offers.performItemClick(offers.getChildAt(0), 0, 0);
        assertEquals(SocialTests.BASE + "/feed/web/bluegum-morning-netflix", AppDriver.nextStarted(onDemand).getDataString());
    }
}
