/*
 * Checks that the backend and the rooms screens enforce who may enter and post in a room, against
 * a test backend started once for the whole class. Rooms are made straight through the backend's
 * REST API with another user's token via room, so the signed-in user meets them as an outsider.
 * The user then either calls the join endpoint directly or works through the invites, rooms list
 * and room screens. After each test stopApp hands over to SocialTests.stopApp, and every test
 * signs up its own user.
 */
package com.beldetro.android.caa.ui.tvrooms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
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

/**
 * The rules that keep rooms: invites to private rooms are joined or ignored from the profile's invites; a closed room
 * isn't opened; nobody but its admins posts in a locked room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class TvRoomsAccessTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    /**
     * Posts a new room tied to brand 101 as the owner of token and returns the room_id from the
     * reply. privacy and state are written into the JSON as given, so they must be the backend's
     * wire values such as invite_only or locked. name is pasted in unescaped, so it may hold no
     * quote marks.
     */
    private static String room(String token, String name, String privacy, String state) throws Exception {
        return SocialTests.call("POST", "/connector/1/feeds/tv_rooms", token, "{\"name\":\"" + name + "\",\"privacy\":\"" + privacy
                + "\",\"room_state\":\"" + state + "\",\"nodes\":[{\"brand_id\":\"101\"}]}").get("room_id").getAsString();
    }

    @Test
    public void invitesArePrivateRoomsKeys() throws Exception {
        String me = SocialTests.signUp("Kim Invited");
        String[] ann = SocialTests.otherUser("Ann Keeper");
        // ann[1] is passed where room expects a token, so all three rooms belong to the other
        // user; me is the id that the invite body lists under beldetro_ids.
        String attic = room(ann[1], "The Attic", "invite_only", "open");
        String cellar = room(ann[1], "The Cellar", "invite_only", "open");
        String shed = room(ann[1], "The Shed", "invite_only", "open");
        // Only two of the three rooms get invites; the third stays uninvited for the refused join
        // below.
        for (String roomId : new String[] {attic, cellar}) {
            SocialTests.call("POST", "/connector/1/me/invite/tv_room", ann[1], "{\"room_id\":\"" + roomId + "\",\"to\":{\"beldetro_ids\":[\"" + me + "\"]}}");
        }
        // no invite: no way in
        try {
            // A normal return means an uninvited join went through, so it fails the test; the
            // refusal is expected as an IOException whose message carries the 403 status.
            SocialTests.call("PUT", "/connector/1/feeds/tv_room/" + shed, com.beldetro.android.caa.authentication.AuthenticationFacade.getAccessToken(), null);
            throw new AssertionError("joined a private room uninvited");
        } catch (java.io.IOException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains(": 403 "));
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        // The rooms button lives in the Me panel's fragment view, so the tap on Me must come
        // first.
        home.getCurrentPanel().getFragment().getView().findViewById(R.id.rooms).performClick();
        Activity rooms = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        SocialTests.tap(rooms.getWindow().getDecorView(), "Invites");
        assertTrue(AppDriver.texts(rooms).toString(), SocialTests.shows(rooms, "Ann Keeper invited you to The Attic", 10000));
        SocialTests.rowOf(rooms, "Ann Keeper invited you to The Attic").findViewById(R.id.tvrooms_invite_accept).performClick();
        View cellarRow = SocialTests.rowOf(rooms, "Ann Keeper invited you to The Cellar");
        cellarRow.findViewById(R.id.tvrooms_invite_ignore).performClick();
        // Waiting for both row labels means the accept and the ignore have both completed before
        // the backend is queried below.
        assertTrue(AppDriver.waitFor(() -> SocialTests.findText(rooms, "Joined") != null && SocialTests.findText(rooms, "Ignored") != null, 10000));

        String invites = SocialTests.text("GET", "/connector/1/me/feeds/tv_rooms/invites",
                com.beldetro.android.caa.authentication.AuthenticationFacade.getAccessToken(), null);
        // Once accepted or ignored, neither room may still be listed as a pending invite.
        assertFalse(invites, invites.contains(attic) || invites.contains(cellar));
        assertTrue(SocialTests.text("GET", "/connector/1/feeds/tv_room/" + attic + "/users/joined", null, null).contains("Kim Invited"));
    }

    @Test
    public void closedRoomsDontOpenAndLockedRoomsTakeNoPosts() throws Exception {
        SocialTests.signUp("Lee Locked Out");
        String[] ann = SocialTests.otherUser("Ann Keeper");
        // Both rooms are public, so it is room_state alone that must turn the user away.
        room(ann[1], "Shut Room", "public", "closed");
        String locked = room(ann[1], "Quiet Room", "public", "locked");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new RoomsListActivity.IntentBuilder(from).startActivity();
        FragmentActivity list = (FragmentActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.texts(list).toString(), SocialTests.shows(list, "Shut Room", 10000));
        SocialTests.tapRow(list, "Shut Room");
        // settle lets the tap's handling finish, so a null from nextStarted means no screen was
        // started; the refusal is expected as the warning dialog found under its class's simple
        // name.
        AppDriver.settle(300);
        assertNull(AppDriver.nextStarted(list));
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()));

        new TvRoomsRoomActivity.IntentBuilder(from, locked, TvRoomsRoomActivity.Ref.FEED).startActivity();
        FragmentActivity room = (FragmentActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.texts(room).toString(), SocialTests.shows(room, "Quiet Room", 10000));
        // The user is not the locked room's admin, so the post button must show the same warning
        // instead of a compose screen.
        room.findViewById(R.id.floating_post_button).performClick();
        AppDriver.settle(300);
        assertNull(AppDriver.nextStarted(room));
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()));
    }
}
