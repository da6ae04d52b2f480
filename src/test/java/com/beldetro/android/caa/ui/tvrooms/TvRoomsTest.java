/*
 * Exercises a TV room as a visitor sees it, with each test creating its own rooms and posts
 * through the backend's REST API as another user, then driving the screens against the test
 * backend started once for the class. Screens are opened by building activities from the intents
 * the previous screen started. An ActivityController is kept wherever a test must pause, resume or
 * hand a new intent to a screen. Join state is read from the application's TvRCurrentRoomManager,
 * and connectivity is switched through the application's connection callbacks; stopApp runs after
 * every test.
 */
package com.beldetro.android.caa.ui.tvrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.models.TvRDialoggedJoinedActionModel;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * A room another user made is listed, opened, posted in and replied to; a member sees its details, members and shows, and who liked a comment;
 * a tablet shows the room's schedule beside it; a join dialog the system recreates closes; a reply that can't go out stays in its box;
 * the details screen on top shows the next room opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class TvRoomsTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void aRoomIsListedOpenedAndTalkedIn() throws Exception {
        SocialTests.signUp("Room Visitor");
        String[] ann = SocialTests.otherUser("Ann Host");
        // Rooms are made by the other user, whose token is ann[1], so the signed-in user starts as
        // a visitor who has not joined.
        JsonObject made = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1],
                "{\"name\":\"Lantern Watchers\",\"description\":\"All about the lighthouse\",\"privacy\":\"public\","
                        + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"101\"}]}");
        String roomId = made.get("room_id").getAsString();
        // A first post from the host gives the room something to show and, later, a comment to
        // reply to.
        SocialTests.call("POST", "/connector/1/feeds/tv_room/" + roomId + "/content", ann[1], "{\"content\":\"Who saw the storm?\"}");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new RoomsListActivity.IntentBuilder(from).startActivity();
        Activity list = AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.texts(list).toString(), SocialTests.shows(list, "Lantern Watchers", 10000));
        SocialTests.tapRow(list, "Lantern Watchers");
        // The room is built from the intent the list started, and its controller is kept so it can
        // be paused and resumed after posting.
        ActivityController<?> room = Robolectric.buildActivity(TvRoomsRoomActivity.class, AppDriver.awaitStarted(list, 5000)).setup();
        Activity opened = (Activity) room.get();
        assertTrue(AppDriver.texts(opened).toString(), SocialTests.shows(opened, "Who saw the storm?", 10000));

        // a post: the floating button opens the room's post screen
        opened.findViewById(R.id.floating_post_button).performClick();
        Activity post = AppDriver.startNamed(AppDriver.awaitStarted(opened, 5000));
        ((EditText) post.findViewById(R.id.compose_activity_edittext)).setText("The keeper knew all along");
        // The Post button sits in the post screen's custom action bar view, so the tap is searched
        // for there.
        SocialTests.tap(post.getActionBar().getCustomView(), "Post");
        assertTrue(AppDriver.waitFor(post::isFinishing, 10000));
        // The room is paused and resumed as on a return from the post screen; the new post is then
        // offered through the new-posts button and is expected only after that button is clicked.
        room.pause().resume();
        View newPosts = opened.findViewById(R.id.new_posts_button);
        assertTrue("new posts are offered", AppDriver.waitFor(() -> newPosts.getVisibility() == View.VISIBLE, 10000));
        newPosts.performClick();
        assertTrue(AppDriver.texts(opened).toString(), SocialTests.shows(opened, "The keeper knew all along", 10000));

        // a reply to Ann's comment, in its replies screen
        SocialTests.rowOf(opened, "Who saw the storm?").findViewById(R.id.feed_item_comment).performClick();
        Activity replies = AppDriver.startNamed(AppDriver.awaitStarted(opened, 5000));
        ((EditText) replies.findViewById(R.id.compose_activity_edittext)).setText("Me, from the jetty");
        replies.findViewById(R.id.tvrooms_replies_sendbutton).performClick();
        assertTrue(AppDriver.texts(replies).toString(), SocialTests.shows(replies, "Me, from the jetty", 10000));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void aTabletShowsTheRoomsScheduleBesideIt() throws Exception {
        SocialTests.signUp("Tablet Visitor");
        String[] ann = SocialTests.otherUser("Ann Host");
        String roomId = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1], "{\"name\":\"Keepers Club\",\"privacy\":\"public\","
                + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"101\"}]}").get("room_id").getAsString();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new TvRoomsRoomActivity.IntentBuilder(from, roomId, TvRoomsRoomActivity.Ref.FEED).startActivity();
        Activity room = AppDriver.startNamed(AppDriver.nextStarted(from));
        View schedule = room.findViewById(R.id.col2);
        assertTrue(AppDriver.texts(room).toString(),
                AppDriver.waitFor(() -> SocialTests.findText(schedule, "The Lighthouse Keepers") != null, 10000));
    }

    @Test
    public void aMemberSeesItsDetailsMembersAndShows() throws Exception {
        SocialTests.signUp("Room Joiner");
        String[] ann = SocialTests.otherUser("Ann Host");
        String roomId = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1],
                "{\"name\":\"Mystery Hour\",\"description\":\"Whodunnits, weekly\",\"privacy\":\"public\","
                        + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"101\"},{\"brand_id\":\"105\"}]}").get("room_id").getAsString();
        SocialTests.call("POST", "/connector/1/feeds/tv_room/" + roomId + "/content", ann[1], "{\"content\":\"Who did it?\"}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new TvRoomsRoomActivity.IntentBuilder(from, roomId, TvRoomsRoomActivity.Ref.FEED).startActivity();
        Activity room = AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.texts(room).toString(), SocialTests.shows(room, "Mystery Hour", 10000));

        // joining makes the user a member
        room.findViewById(R.id.tvrooms_room_button_join).performClick();
        TvRCurrentRoomManager current = BeldetroApplication.get(TvRCurrentRoomManager.class);
        // The user status may be null at first, so the wait checks for null before asking
        // isJoined.
        assertTrue(AppDriver.waitFor(() -> current.getUserStatus() != null && current.getUserStatus().isJoined(), 10000));
        room.findViewById(R.id.tvrooms_room_members).performClick();
        Activity members = AppDriver.startNamed(AppDriver.awaitStarted(room, 5000));
        assertTrue(AppDriver.texts(members).toString(), SocialTests.shows(members, "Room Joiner", 10000));
        // The members list must name both the joiner and the room's creator.
        assertTrue(AppDriver.texts(members).contains("Ann Host"));

        room.findViewById(R.id.tvrooms_room_shows).performClick();
        Activity shows = AppDriver.startNamed(AppDriver.awaitStarted(room, 5000));
        assertTrue(AppDriver.texts(shows).toString(), SocialTests.shows(shows, "Harbour Bridge Mysteries", 5000));
        assertTrue(AppDriver.texts(shows).contains("The Lighthouse Keepers"));

        room.findViewById(R.id.tvrooms_room_details_btn).performClick();
        Activity details = AppDriver.startNamed(AppDriver.awaitStarted(room, 5000));
        assertTrue(AppDriver.texts(details).toString(), SocialTests.shows(details, "Whodunnits, weekly", 10000));

        // a like on Ann's comment, and who liked it
        View comment = SocialTests.rowOf(room, "Who did it?");
        // After the like, the likes link on the same row is awaited as visible before it is
        // clicked; the likers screen must then name the signed-in user.
        comment.findViewById(R.id.feed_item_like).performClick();
        View likes = comment.findViewById(R.id.feed_item_likes);
        assertTrue(AppDriver.waitFor(() -> likes.getVisibility() == View.VISIBLE, 10000));
        likes.performClick();
        Activity likers = AppDriver.startNamed(AppDriver.awaitStarted(room, 5000));
        assertTrue(AppDriver.texts(likers).toString(), SocialTests.shows(likers, "Room Joiner", 10000));
    }

    @Test
    public void aJoinDialogTheSystemRecreatesCloses() {
        // A bare FragmentActivity hosts the dialog, so no backend or sign-up is needed.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        TvRJoinedActionDialogFragment dialog = new TvRJoinedActionDialogFragment();
        // The no-op action and the texts reach only this instance, through setDialog; a dialog
        // that the framework recreates by itself gets no such call.
        dialog.setDialog(screen.get(), new TvRDialoggedJoinedActionModel(() -> { }, "Join the room?", "Members post here", "Cancel", "Join"));
        dialog.show(screen.get().getSupportFragmentManager(), "join");
        // settle lets the show transaction commit, so the dialog exists before the activity is
        // recreated.
        AppDriver.settle(100);

        // rotated: the new dialog has no action to run, so it goes
        screen.recreate();
        AppDriver.settle(100);
        // After recreation no fragment may remain under the join tag.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("join"));
    }

    @Test
    public void aReplyThatCantGoOutStaysInItsBox() throws Exception {
        String me = SocialTests.signUp("Reply Keeper");
        String[] ann = SocialTests.otherUser("Ann Host");
        String roomId = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1], "{\"name\":\"Harbour Talk\",\"privacy\":\"public\","
                + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"101\"}]}").get("room_id").getAsString();
        // The post's id is taken from the first item of the content array in the reply to the post
        // request.
        String postId = SocialTests.call("POST", "/connector/1/feeds/tv_room/" + roomId + "/content", ann[1], "{\"content\":\"Any news from the harbour?\"}")
                .getAsJsonArray("content").get(0).getAsJsonObject().get("content_id").getAsString();

        // a link to Ann's post opens its replies for a user who hasn't joined the room
        Intent link = BeldetroApplication.get(BeldetroURIRouter.class).getIntentForAction(RuntimeEnvironment.getApplication(),
                "beldetro://tv/rooms/" + roomId + "/post/" + postId, false, BeldetroURIRouter.DefaultIntentType.NULL);
        Activity replies = AppDriver.startNamed(link);
        TvRCurrentRoomManager current = BeldetroApplication.get(TvRCurrentRoomManager.class);
        // Both the post and a non-null user status are awaited, so the sends below start from
        // loaded membership state.
        assertTrue(AppDriver.texts(replies).toString(), SocialTests.shows(replies, "Any news from the harbour?", 10000)
                && AppDriver.waitFor(() -> current.getUserStatus() != null, 10000));
        EditText box = (EditText) replies.findViewById(R.id.compose_activity_edittext);
        View send = replies.findViewById(R.id.tvrooms_replies_sendbutton);
        box.setText("The ferry is late");

        // offline: nothing goes, and the button stays for when the connection is back
        BeldetroApplication.getInstance().onConnectionLost();
        send.performClick();
        assertTrue("send stays enabled offline", send.isEnabled());
        // The connection comes back before the next send, so the failure below comes from the
        // block and not from being offline.
        BeldetroApplication.getInstance().onConnectionIsBack();

        // Ann blocks the user before the join that the reply needs: the reply stays in the box
        SocialTests.call("POST", "/connector/1/feeds/tv_room/" + roomId + "/user/" + me + "/block", ann[1], "{}");
        send.performClick();
        // The toast text is read from the app's resources, so the match follows the strings in use
        // rather than a fixed literal.
        String joinFailed = replies.getString(R.string.toast_tv_room_join_fail);
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(joinFailed), 10000));
        // After the failed join, both the typed text and an enabled send button must remain.
        assertEquals("The ferry is late", box.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void theDetailsScreenOnTopShowsTheNextRoomOpened() throws Exception {
        SocialTests.signUp("Details Reader");
        String[] ann = SocialTests.otherUser("Ann Host");
        String first = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1], "{\"name\":\"Morning Club\",\"description\":\"Breakfast telly\","
                + "\"privacy\":\"public\",\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"101\"}]}").get("room_id").getAsString();
        String second = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", ann[1], "{\"name\":\"Night Owls\",\"description\":\"Late films\","
                + "\"privacy\":\"public\",\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"105\"}]}").get("room_id").getAsString();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TvRoomsRoomDetailsActivity.startActivity(from, first);
        // The details screen is built from the intent that the static startActivity started, and
        // its controller is kept for the single-top step below.
        ActivityController<TvRoomsRoomDetailsActivity> details = Robolectric.buildActivity(TvRoomsRoomDetailsActivity.class,
                AppDriver.nextStarted(from)).setup();
        assertTrue(AppDriver.texts(details.get()).toString(), SocialTests.shows(details.get(), "Breakfast telly", 10000));

        // single top: Android pauses the screen on top, hands it the next room's intent and resumes it
        TvRoomsRoomDetailsActivity.startActivity(details.get(), second);
        // nextStarted takes the intent the details screen just started for the second room;
        // passing it to the same controller keeps one activity instance, so the check below shows
        // that same instance now displays the second room.
        details.pause().newIntent(AppDriver.nextStarted(details.get())).resume();
        assertTrue(AppDriver.texts(details.get()).toString(), SocialTests.shows(details.get(), "Late films", 10000));
    }
}
