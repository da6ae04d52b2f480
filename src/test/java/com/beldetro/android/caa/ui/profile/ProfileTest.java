/*
 * Drives profile screens against a shared back end; each test seeds its data through direct
 * back-end calls, with the seeding user's token, before any screen opens. The first test uses
 * home's Me panel: the followers, following and rooms sections each start a list screen that must
 * show the seeded name, and a post from the floating button must appear back on the panel. The
 * second opens another user's profile as a post's author link would, then follows her, checks her
 * rooms and bookings, and posts on her wall, checking the result on the server. The third
 * recreates a profile after a section was opened and checks that the recreated screen starts
 * nothing. SocialTests.stopApp runs after each test.
 */
package com.beldetro.android.caa.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** My profile from the home tabs: followers, following, rooms, a wall post; another user's profile: wall, rooms, bookings, a post on it, following the user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class ProfileTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void myProfileFromTheHomeTabs() throws Exception {
        // My id, used below in paths that name me.
        String me = SocialTests.signUp("Pat Profile");
        String[] ann = SocialTests.otherUser("Ann Follower");
        // Ann becomes my follower: the path names me, and ann[1] is passed as the caller's token.
        SocialTests.call("PUT", "/connector/1/me/follows/" + me, ann[1], null);
        String[] bob = SocialTests.otherUser("Bob Followed");
        String token = AuthenticationFacade.getAccessToken();
        SocialTests.call("PUT", "/connector/1/me/follows/" + bob[0], token, null);
        // Creates a public, open room named Pat's Den with one node for brand 103, owned by me.
        SocialTests.call("POST", "/connector/1/feeds/tv_rooms", token, "{\"name\":\"Pat's Den\",\"privacy\":\"public\","
                + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"103\"}]}");

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // Switches home to the Me tab; the current panel's fragment view is then my profile.
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        View panel = home.getCurrentPanel().getFragment().getView();
        // The panel fills asynchronously; my name appearing means the profile has loaded.
        assertTrue(AppDriver.waitFor(() -> SocialTests.findText(panel, "Pat Profile") != null, 10000));

        // the followers section lists who follows me
        panel.findViewById(R.id.followers).performClick();
        // Each section starts a new activity from home; awaitStarted yields its intent and
        // startNamed launches it for inspection.
        Activity followers = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        assertTrue(AppDriver.texts(followers).toString(), SocialTests.shows(followers, "Ann Follower", 10000));
        panel.findViewById(R.id.following).performClick();
        Activity following = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        assertTrue(AppDriver.texts(following).toString(), SocialTests.shows(following, "Bob Followed", 10000));
        panel.findViewById(R.id.rooms).performClick();
        Activity rooms = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        assertTrue(AppDriver.texts(rooms).toString(), SocialTests.shows(rooms, "Pat's Den", 10000));

        // a post on my own wall shows on my profile
        panel.findViewById(R.id.floating_post_button).performClick();
        // Home is paused before the post screen is launched and resumed after the post screen
        // finishes, mirroring the lifecycle of a real screen switch.
        Intent posting = AppDriver.awaitStarted(home, 5000);
        controller.pause();
        Activity post = AppDriver.startNamed(posting);
        ((EditText) post.findViewById(R.id.compose_activity_edittext)).setText("Settling in");
        SocialTests.tap(post.getActionBar().getCustomView(), "Post");
        assertTrue(AppDriver.waitFor(post::isFinishing, 10000));
        // The resume is expected to refresh the panel, where the new post is then polled for.
        controller.resume();
        boolean shown = AppDriver.waitFor(() -> SocialTests.findText(panel, "Settling in") != null, 10000);
        // On failure the message lists every text on home, to show what the panel held instead.
        assertTrue(AppDriver.texts(home).toString(), shown);
    }

    @Test
    public void anotherUsersProfileWallRoomsAndFollow() throws Exception {
        // My id, checked later against Ann's followers list.
        String me = SocialTests.signUp("Viv Visitor");
        String[] ann = SocialTests.otherUser("Ann Owner");
        // Seeds Ann's wall, room and booking using her token, ann[1], so that each one belongs to
        // her.
        SocialTests.call("POST", "/connector/1/me/wall/posts", ann[1], "{\"content\":\"Back from the coast\"}");
        SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1], "{\"name\":\"Ann's Couch\",\"privacy\":\"public\","
                + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"102\"}]}");
        // The booking uses version 2 of the connector path, unlike the other calls.
        SocialTests.call("POST", "/connector/2/me/cxabooking", ann[1], "{\"booking_type\":\"BRAND\",\"brand_id\":\"105\"}");

        // as a post's author name opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.startActivity(from, ann[0], "Ann Owner");
        // The profile intent is taken from what the bare activity started and then launched.
        Activity profile = AppDriver.startNamed(AppDriver.awaitStarted(from, 5000));
        assertTrue(AppDriver.texts(profile).toString(), SocialTests.shows(profile, "Back from the coast", 10000));

        profile.findViewById(R.id.follow_button).performClick();
        // Polls Ann's followers on the server until my id appears there.
        assertTrue(AppDriver.waitFor(() -> isFollowing(me, ann[0]), 10000));

        profile.findViewById(R.id.rooms).performClick();
        Activity rooms = AppDriver.startNamed(AppDriver.awaitStarted(profile, 5000));
        assertTrue(AppDriver.texts(rooms).toString(), SocialTests.shows(rooms, "Ann's Couch", 10000));

        profile.findViewById(R.id.bookings).performClick();
        Activity bookings = AppDriver.startNamed(AppDriver.awaitStarted(profile, 5000));
        // Ann's bookings list must show this title for the brand-105 booking seeded above.
        assertTrue(AppDriver.texts(bookings).toString(), SocialTests.shows(bookings, "Harbour Bridge Mysteries", 10000));

        // a post on Ann's wall
        profile.findViewById(R.id.floating_post_button).performClick();
        Activity post = AppDriver.startNamed(AppDriver.awaitStarted(profile, 5000));
        ((EditText) post.findViewById(R.id.compose_activity_edittext)).setText("Welcome back!");
        SocialTests.tap(post.getActionBar().getCustomView(), "Post");
        assertTrue(AppDriver.waitFor(post::isFinishing, 10000));
        // The first element of the content array is read, so the new post must come before Ann's
        // own Back from the coast post when the wall is read with her token.
        assertEquals("Welcome back!", SocialTests.call("GET", "/connector/1/user/" + ann[0] + "/wall/posts", ann[1], null)
                .getAsJsonArray("content").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void recreatedProfileDoesNotReopenItsSection() throws Exception {
        SocialTests.signUp("Rae Rotate");
        String[] ann = SocialTests.otherUser("Ann Rooms");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.startActivity(from, ann[0], "Ann Rooms");
        // The profile is built from the intent that startActivity produced, so the controller can
        // recreate it later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                AppDriver.awaitStarted(from, 5000)).setup();
        assertTrue(SocialTests.shows(controller.get(), "Ann Rooms", 10000));
        controller.get().findViewById(R.id.rooms).performClick();
        // Opening the rooms section must start something; this is the state the recreation happens
        // in.
        assertNotNull(AppDriver.awaitStarted(controller.get(), 5000));

        // the profile is recreated (a rotation while the rooms screen is on top), then shown again
        controller.recreate();
        // Gives the recreated profile 500 ms to start anything it would start.
        AppDriver.settle(500);
        // Null means the recreated profile did not start the rooms section again.
        assertNull(AppDriver.nextStarted(controller.get()));
    }

    /**
     * Reads the followers list without a token and looks for the user id in quotes; an IOException
     * counts as not following, so a caller polling with waitFor retries.
     */
    private static boolean isFollowing(String user, String followed) {
        try {
            return SocialTests.call("GET", "/connector/1/user/" + followed + "/followers", null, null).toString().contains("\"" + user + "\"");
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
