/*
 * Walks from the home screen's Me tab to the followed shows and opens Follow more from the menu.
 * It then follows one item on each of the four tabs and checks each follow on the backend. follow
 * taps a tab, waits for the named row and taps its button. When it has a feed id, it polls the
 * backend list where that kind of follow is kept. following makes that authenticated GET and
 * counts an I/O failure as not yet following.
 */
package com.beldetro.android.caa.ui.follow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** From my followed shows, Follow more: shows, celebrities, suggested people and genres followed, a show unfollowed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class FollowMoreActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    /**
     * Runs after every test, failing ones included, so each test starts the app afresh.
     */
    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void followShowsCelebsPeopleAndGenres() throws Exception {
        SocialTests.signUp("Finn Follower");
        // otherUser returns an id at index 0 and a token at index 1; the PUT below acts with the
        // token, and the followers check later uses the id.
        String[] ann = SocialTests.otherUser("Ann Suggested");
        SocialTests.call("PUT", "/connector/2/me/feed/f105", ann[1], null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        home.getCurrentPanel().getFragment().getView().findViewById(R.id.following).performClick();
        Activity following = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        SocialTests.tap(following.getWindow().getDecorView(), "Shows");
        AppDriver.settle(500);
        assertTrue(shadowOf(following).clickMenuItem(R.id.feed_follow));
        Activity more = AppDriver.startNamed(AppDriver.awaitStarted(following, 5000));

        follow(more, "Shows", "The Lighthouse Keepers", "f101");
        follow(more, "Celebs", "Ava Marlow", "p1");
        // A person has no feed id to look for, so null skips the poll; the follow is checked
        // instead on that person's followers list just after.
        follow(more, "People", "Ann Suggested", null);
        follow(more, "Genres", "Drama", "g-drama");
        assertTrue(following("/connector/1/user/" + ann[0] + "/followers", "Finn Follower"));

        // a second tap unfollows
        SocialTests.tap(more.getWindow().getDecorView(), "Shows");
        AppDriver.settle(300);
        SocialTests.rowOf(more, "The Lighthouse Keepers").findViewById(R.id.button).performClick();
        // Polls until the show's id is gone from the show feeds; this check matches the bare id,
        // without quotes.
        assertTrue(AppDriver.waitFor(() -> !following("/connector/2/me/feeds/news", "f101"), 10000));
    }

    private static void follow(Activity more, String tab, String name, String feedId) {
        SocialTests.tap(more.getWindow().getDecorView(), tab);
        assertTrue(AppDriver.texts(more).toString(), SocialTests.shows(more, name, 10000));
        View row = SocialTests.rowOf(more, name);
        row.findViewById(R.id.button).performClick();
        if (feedId != null) {
            // The id's prefix picks the list: ids starting with p are people, ids starting with g
            // are genres, and any other is a show feed. For example, "g-drama" is looked for under
            // the genres path.
            String path = feedId.startsWith("p") ? "/connector/2/me/following/people" : feedId.startsWith("g")
                    ? "/connector/2/me/feeds/genres" : "/connector/2/me/feeds/news";
            // The id is matched with its quotes, so it cannot match inside a longer id.
            assertTrue(name, AppDriver.waitFor(() -> following(path, "\"" + feedId + "\""), 10000));
        }
    }

    private static boolean following(String path, String text) {
        try {
            return SocialTests.call("GET", path, AuthenticationFacade.getAccessToken(), null).toString().contains(text);
        } catch (java.io.IOException e) {
            // A failed call counts as not following, so the polling callers retry rather than
            // throw.
            return false;
        }
    }
}
