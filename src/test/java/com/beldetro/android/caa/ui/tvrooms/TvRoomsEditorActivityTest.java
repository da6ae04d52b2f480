/*
 * Drives the room editor end to end against the test backend: a fresh user with no rooms opens it
 * from the Me panel, picks a show from the search suggestions, a picture and private privacy, and
 * saves once the name is not blank. Saving starts the invite screen and the new room. The room is
 * checked on screen and through the public API, then reopened in the editor through its menu,
 * renamed and shown with the new name after it resumes. A second test, with no backend, serialises
 * a create request with Gson under a Turkish default locale.
 */
package com.beldetro.android.caa.ui.tvrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsCreateRequestPostData;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.invite.InviteFriendsActivity;
import com.beldetro.android.caa.ui.shared.ChipMultiAutoCompleteTextView;
import com.beldetro.android.caa.ui.shared.HorizontalListView;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Locale;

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

/** A private TV room created for a show from my empty rooms list (a blank name can't be saved), opened, then edited by its admin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class TvRoomsEditorActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void createARoomForAShowThenOpenIt() throws Exception {
        SocialTests.signUp("Room Maker");
        // my profile's rooms, still empty, offer to create one
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        home.getCurrentPanel().getFragment().getView().findViewById(R.id.rooms).performClick();
        Activity myRooms = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        assertTrue(AppDriver.waitFor(() -> SocialTests.findText(myRooms, "Create room") != null, 10000));
        SocialTests.tap(myRooms.getWindow().getDecorView(), "Create room");
        // The editor is cast to ZeeActivityBase for its two-button action bar, whose right button
        // saves.
        final ZeeActivityBase editor = (ZeeActivityBase) AppDriver.startNamed(AppDriver.awaitStarted(myRooms, 5000));
        ChipMultiAutoCompleteTextView shows = editor.findViewById(R.id.tvrooms_room_editor_autocomplete_tvshows);
        shows.requestFocus();
        shows.getText().append("Lighthouse");
        // More than one suggestion must be loaded because setListSelection(1) below takes the
        // second entry, which the chip check expects to be The Lighthouse Keepers.
        assertTrue("the show is suggested", AppDriver.waitFor(() -> shows.getAdapter().getCount() > 1, 10000));
        shows.showDropDown();
        assertTrue("suggestions shown", AppDriver.waitFor(shows::isPopupShowing, 5000));
        shows.setListSelection(1);
        // performCompletion turns the selected suggestion into a chip; the chip list must then
        // hold exactly that one show.
        shows.performCompletion();
        assertTrue(shows.getChipList().toString(), AppDriver.waitFor(() -> shows.getChipList().equals(Arrays.asList("The Lighthouse Keepers")), 5000));
        HorizontalListView picker = editor.findViewById(R.id.tvrooms_room_editor_imagepicker);
        assertTrue("room pictures offered", AppDriver.waitFor(() -> picker.getAdapter().getCount() > 0, 10000));
        // A null view with position 0 picks the first offered picture.
        picker.performItemClick(null, 0, 0);

        editor.findViewById(R.id.tvrooms_room_editor_radioprivacy_private).performClick();
        EditText name = editor.findViewById(R.id.tvrooms_room_editor_room_title);
        View save = editor.getTwoButtonCAB().findViewById(R.id.actionbar_cab_right);
        // A name of only spaces must leave save disabled, so the check looks past whitespace and
        // not just at length.
        name.setText("   ");
        assertFalse("a blank name can't be saved", save.isEnabled());
        name.setText("Keepers' Night");
        assertTrue(save.isEnabled());
        save.performClick();

        // the new room opens, with the screen to invite friends to it on top
        Intent invite = AppDriver.awaitStarted(editor, 10000);
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(TvRoomsRoomActivity.class.getName(), AppDriver.nextStarted(editor).getComponent().getClassName());
        // The room is built from the invite intent retargeted to TvRoomsRoomActivity, reusing its
        // extras, which carry the room_id read below.
        ActivityController<TvRoomsRoomActivity> room = Robolectric.buildActivity(TvRoomsRoomActivity.class,
                new Intent(invite).setClass(editor, TvRoomsRoomActivity.class)).setup();
        Activity opened = room.get();
        assertTrue(AppDriver.texts(opened).toString(), SocialTests.shows(opened, "Keepers' Night", 10000));
        String roomId = invite.getStringExtra("room_id");
        // Read without a token from the public API, the saved room must have invite_only privacy.
        assertEquals("invite_only", SocialTests.call("GET", "/connectorPublic/2/feeds/tv_room/" + roomId, null, null).get("privacy").getAsString());

        // its admin edits it: the editor comes filled in, and the new name shows in the room
        assertTrue(shadowOf(opened).clickMenuItem(R.id.edit_room));
        Intent editing = AppDriver.awaitStarted(opened, 5000);
        // The room is paused while the editor is in front and resumed only after the editor
        // finishes, so the renamed title is checked after a return to the room.
        room.pause();
        ZeeActivityBase edit = (ZeeActivityBase) AppDriver.startNamed(editing);
        EditText title = edit.findViewById(R.id.tvrooms_room_editor_room_title);
        // The editor fills in the room's values after it opens, so the old title is awaited before
        // being replaced.
        assertTrue(AppDriver.waitFor(() -> title.getText().toString().equals("Keepers' Night"), 10000));
        title.setText("Keepers' Late Night");
        View saveEdit = edit.getTwoButtonCAB().findViewById(R.id.actionbar_cab_right);
        assertTrue(AppDriver.waitFor(saveEdit::isEnabled, 5000));
        saveEdit.performClick();
        // The editor finishing is taken as the edit having been saved.
        assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
        room.resume();
        assertTrue(AppDriver.texts(opened).toString(), SocialTests.shows(opened, "Keepers' Late Night", 10000));
    }

    @Test
    public void aPrivateRoomMadeOnATurkishPhoneIsSentAsInviteOnly() {
        // The default locale is global to the JVM, so it is restored in finally for the tests that
        // follow.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            String sent = new Gson().toJson(new TvRoomsCreateRequestPostData("Keepers' Night", "", TvRoomsRoom.TvRoomPrivacyType.INVITE_ONLY,
                    null, null, TvRoomsRoom.TvRoomState.LOCKED_ALLOW_REPLIES));
            // Both enum values contain I, so both wire strings must come out in plain lowercase
            // ASCII.
            assertTrue(sent, sent.contains("\"privacy\":\"invite_only\"") && sent.contains("\"room_state\":\"locked_allow_replies\""));
        } finally {
            Locale.setDefault(before);
        }
    }
}
