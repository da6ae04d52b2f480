/*
 * Checks that when another account follows the signed-in user through the back end, the home
 * screen's action bar badge shows one unread item and the alert text appears. It then opens the
 * notifications list from the menu and taps that row, which must start the follower's profile and
 * turn the notification read on the back end. The back end is started once for the class, and the
 * app is stopped after each test. Waits poll with timeouts because the badge, the alert text and
 * the read state all arrive asynchronously.
 */
package com.beldetro.android.caa.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.profile.ProfileActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * A new follower reaches the user as an alert and in the notifications list (opened from the action bar's
 * badge), where a tap marks it read and opens the follower's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class NotificationsActivityTest {

    /**
     * Runs once before any test, so every test in the class shares one back end; nothing here
     * stops it.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void aNewFollowerIsAlertedListedAndOpened() throws Exception {
        String me = SocialTests.signUp("Nora Notified");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        String[] ann = SocialTests.otherUser("Ann Follower");
        // Ann follows me: the path carries my id from signUp, and ann[1] is passed as the caller's
        // token.
        SocialTests.call("PUT", "/connector/1/me/follows/" + me, ann[1], null);

        // the event stream brings the alert and the unread count
        assertTrue(AppDriver.waitFor(() -> badge(home).equals("1"), 15000));
        // Home is paused and resumed so that its resume path runs again after the event has
        // arrived, before the alert text is looked for.
        controller.pause().resume();
        assertTrue(AppDriver.texts(home).toString(), SocialTests.shows(home, "Ann Follower started following you", 5000));

        // The assertion requires the menu item with that id to be handled, not merely present.
        assertTrue(shadowOf(home).clickMenuItem(R.id.notifications));
        // awaitStarted yields the intent home fired, and startNamed launches the activity that the
        // intent names.
        Activity list = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        assertTrue(AppDriver.texts(list).toString(), SocialTests.shows(list, "Ann Follower started following you", 5000));
        SocialTests.tapRow(list, "Ann Follower started following you");
        Intent profile = AppDriver.awaitStarted(list, 5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // ann[0] must be the id that the profile screen is asked to show.
        assertEquals(ann[0], profile.getStringExtra(ProfileActivity.INTENT_EXTRA_USER_ID));
        // The read state is checked on the back end, polling for up to 5000 ms, because nothing
        // else waits for the tap to reach the server.
        assertTrue(AppDriver.waitFor(() -> inbox().contains("\"state\":\"read\""), 5000));
    }

    /**
     * Returns "" when the badge view is not in the hierarchy yet, so waitFor keeps polling instead
     * of failing on null.
     */
    private static String badge(HomeActivity home) {
        TextView count = home.getWindow().getDecorView().findViewById(R.id.actionbar_notification_textview);
        return count == null ? "" : count.getText().toString();
    }

    /**
     * Uses the signed-in user's current access token; an IOException yields "", which never
     * contains the read marker, so the wait simply retries.
     */
    private static String inbox() {
        try {
            return SocialTests.text("GET", "/connector/1/me/notifications/inbox", AuthenticationFacade.getAccessToken(), null);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
