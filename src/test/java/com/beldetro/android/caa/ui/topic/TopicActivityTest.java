package com.beldetro.android.caa.ui.topic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewTopic;

import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import epg.GuideFixture;

import tracking.easytracker.beldetro.GaLocation;

/** A credit with no feed of its own, picked from a show's cast and crew, opens its topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    private static TextView text(Activity activity, String text) {
        return FeedTests.findText(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void creditFromTheCastListOpensItsTopicWithDownloads() throws Exception {
        // the app's services restart once it has its guide: sign up after that
        GuideFixture.loadGuide();
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new EntityMasterDetailActivity.IntentBuilder(from, EntityType.BRAND, "101", GaLocation.SHOW).startActivity();
        Activity page = AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("12.8k followers"), 20000));
        shadowOf(page).clickMenuItem(R.id.entity_info);
        final Activity info = AppDriver.startNamed(AppDriver.nextStarted(page));

        // the cast section's header shows two of three credits and opens the whole list
        assertTrue(AppDriver.waitFor(() -> text(info, "Cast and crew") != null, 20000));
        ((View) text(info, "Cast and crew").getParent()).performClick();
        final Activity cast = AppDriver.startNamed(AppDriver.nextStarted(info));
        assertTrue(AppDriver.waitFor(() -> text(cast, "Nell Harding") != null, 20000));

        // the credit's topic is looked up in the background; a tap opens it once it is known
        final Intent[] topic = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> {
            View row = text(cast, "Nell Harding");
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            return (topic[0] = AppDriver.nextStarted(cast)) != null;
        }, 20000));
        assertNotNull(topic[0].getParcelableExtra(TopicActivity.TOPIC_INTENT_KEY));
        final Activity topicPage = AppDriver.startNamed(topic[0]);

        // its title, its tabs, and a Downloads tab once the topic's downloads arrive
        assertTrue(AppDriver.texts(topicPage).toString(), AppDriver.waitFor(
                () -> AppDriver.texts(topicPage).contains("Lighthouses of Australia") && AppDriver.texts(topicPage).contains("Downloads"), 20000));
    }

    @Test
    @Config(qualifiers = SocialTests.TALL_SCREEN)
    public void topicsNewsTabListsItsNews() throws Exception {
        GuideFixture.loadGuide();
        TopicActivity nell = openNews("t3001", "Nell Harding");
        assertTrue(AppDriver.texts(nell).toString(), SocialTests.shows(nell, "Nell Harding on the lamp that never goes out", 20000));
        // another credit's topic lists its own news, not the first one's
        TopicActivity ivo = openNews("t3002", "Ivo Petrov");
        assertTrue(AppDriver.texts(ivo).toString(), SocialTests.shows(ivo, "A new case for Ivo Petrov", 20000));
        assertFalse(AppDriver.texts(ivo).toString(), AppDriver.texts(ivo).contains("Nell Harding on the lamp that never goes out"));
    }

    /** A credit's topic, as the cast list makes it from the credit's name and the topic's details, open on its News tab. */
    private static TopicActivity openNews(String topicId, String name) throws Exception {
        CastAndCrewTopic topic = CastAndCrewTopic.makeTopic(SocialTests.BASE + "/tee/topics/" + topicId, name);
        try (JsonReader reader = new JsonReader(new InputStreamReader(
                new URL(SocialTests.BASE + "/tee/topics/" + topicId).openStream(), StandardCharsets.UTF_8))) {
            assertTrue(topic.fillTopic(reader));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicActivity.startForTopic(from, topic);
        TopicActivity page = (TopicActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        page.focusPanel(TopicActivity.TopicPanelType.NEWS.ordinal());
        return page;
    }
}
