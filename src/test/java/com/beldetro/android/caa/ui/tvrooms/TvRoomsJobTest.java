package com.beldetro.android.caa.ui.tvrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.invite.InviteFriendsActivity;
import com.beldetro.android.caa.ui.shared.HorizontalListView;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 14: TV rooms created from a show, opened, listed, edited; members, nodes, posts and replies. */
@RunWith(RobolectricTestRunner.class)
public class TvRoomsJobTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void createARoomForAShowThenOpenIt() throws Exception {
        SocialTests.signUp("Room Maker");
        Activity show = Robolectric.buildActivity(Activity.class).setup().get();
        // as a show's rooms page offers it
        TvRoomsEditorActivity.start(show, "101", "The Lighthouse Keepers");
        final ZeeActivityBase editor = (ZeeActivityBase) AppDriver.startNamed(AppDriver.awaitStarted(show, 5000));
        HorizontalListView picker = editor.findViewById(R.id.tvrooms_room_editor_imagepicker);
        assertTrue("room pictures offered", AppDriver.waitFor(() -> picker.getAdapter().getCount() > 0, 10000));
        picker.performItemClick(null, 0, 0);

        EditText name = editor.findViewById(R.id.tvrooms_room_editor_room_title);
        View save = editor.getTwoButtonCAB().findViewById(R.id.actionbar_cab_right);
        name.setText("   ");
        assertFalse("a blank name can't be saved", save.isEnabled());
        name.setText("Keepers' Night");
        assertTrue(save.isEnabled());
        save.performClick();

        Intent room = AppDriver.awaitStarted(editor, 10000);
        assertNotNull("the new room opens", room);
        assertEquals(TvRoomsRoomActivity.class.getName(), room.getComponent().getClassName());
        Intent invite = AppDriver.nextStarted(editor);
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        Activity opened = AppDriver.startNamed(room);
        assertTrue(AppDriver.texts(opened).toString(), SocialTests.shows(opened, "Keepers' Night", 10000));
    }
}
