package com.beldetro.android.caa.ui.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.profile.wall.MyWallPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A post from the news feed mentioning a show (an empty one can't be sent), a reply with text and one with a
 * sticker from the stickers keyboard, and a vote in a poll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkerThreadFilterShadow.class)
public class PostActivityTest {

    @Test
    public void postReplyWithTextAndStickerAndVote() throws Exception {
        FeedTests.signUp();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        View feed = home.getCurrentPanel().getFragment().getView();
        ListView list = (ListView) feed.findViewById(R.id.list);
        assertTrue(FeedTests.await(() -> list.getAdapter().getCount() > 5, 10000));

        // compose: the floating button opens the post screen; blank text can't be posted
        feed.findViewById(R.id.floating_post_button).performClick();
        PostActivity post = (PostActivity) AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        View postButton = clickable(FeedTests.findText(post.getActionBar().getCustomView(), "Post"));
        CommentEditTextView text = (CommentEditTextView) post.findViewById(R.id.compose_activity_edittext);
        text.setText("   ");
        assertFalse(postButton.isEnabled());
        assertFalse(AppDriver.texts(post).toString(), AppDriver.texts(post).toString().contains("%1$s"));

        // a show mentioned: typing its start offers it from the back end, and picking it embeds it
        text.setText("Watching ");
        text.setSelection(text.length());
        text.getText().append("har");
        assertTrue(FeedTests.await(() -> text.getAdapter().getCount() > 0, 10000));
        text.showDropDown();
        ListView suggestions = text.isPopupShowing() ? ((ListPopupWindow) ReflectionHelpers.getField(text, "mPopup")).getListView() : null;
        assertTrue(FeedTests.await(() -> suggestions.getChildCount() > 0, 5000));
        assertEquals("Harbour Street", ((TextView) suggestions.getChildAt(0).findViewById(R.id.mention_autocomplete_name)).getText().toString());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Watching Harbour Street", text.getText().toString());
        assertEquals(1, text.getMentions().length);
        text.append(" with the family");
        assertTrue(postButton.isEnabled());
        postButton.performClick();
        assertTrue(FeedTests.await(post::isFinishing, 10000));

        // back on the feed, which refreshes: the post is on top
        controller.pause().resume();
        assertTrue(FeedTests.await(() -> {
            list.setSelection(0);
            return FeedTests.findText(list.getChildAt(0), "Watching Harbour Street with the family") != null;
        }, 10000));

        // reply: a story's Reply opens its replies, where a reply is sent
        View story = row(list, "Tonight on Harbour Street: the ferry finally arrives.");
        story.findViewById(R.id.feed_item_comment).performClick();
        FeedItemRepliesActivity replies = (FeedItemRepliesActivity) AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        ListView thread = (ListView) replies.findViewById(R.id.tvrooms_replies_listview);
        assertTrue(FeedTests.await(() -> atEnd(thread) && FeedTests.findText(thread, "About time that ferry showed up.") != null, 10000));
        ((EditText) replies.findViewById(R.id.compose_activity_edittext)).setText("Best episode yet");
        replies.findViewById(R.id.tvrooms_replies_sendbutton).performClick();
        assertTrue(FeedTests.await(() -> atEnd(thread) && FeedTests.findText(thread, "Best episode yet") != null, 10000));

        // a sticker: the stickers button opens the default sets; a tap plays its sound and posts it as a reply
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(replies, Uri.parse(BeldetroApplication.get(AppPreferences.class)
                .getSoundsStickerPost())), new ShadowMediaPlayer.MediaInfo(100, 0));
        replies.findViewById(R.id.feed_item_replies_stickers_button).performClick();
        GridView[] grid = new GridView[1];
        assertTrue(FeedTests.await(() -> (grid[0] = FeedTests.find(replies.findViewById(R.id.stickers_wrapper), GridView.class)) != null
                && grid[0].getChildCount() == 3, 10000));
        grid[0].getChildAt(0).performClick();
        assertTrue(FeedTests.await(() -> atEnd(thread) && stickerShown(thread), 10000));

        // a poll: a vote shows the results, the chosen answer with its share
        View poll = row(list, "Which show had the best finale this week?");
        clickable(FeedTests.findText(poll, "Quiz Night Live")).performClick();
        assertTrue(FeedTests.await(() -> FeedTests.findText(poll, "50%") != null, 10000));
        assertNotNull(FeedTests.findText(poll, "25%"));
        assertEquals(View.VISIBLE, poll.findViewById(R.id.feed_item_text_poll_answers_container).getVisibility());
    }

    @Test
    public void postLinkWithoutMessageOpensEmptyPost() throws Exception {
        // an openbox launch-post link with neither message nor url: a text share with no text
        FeedTests.signUp();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), MyWallPostActivity.class);
        PostActivity post = Robolectric.buildActivity(MyWallPostActivity.class, share).setup().get();
        assertFalse(post.isFinishing());
        assertEquals("", ((EditText) post.findViewById(R.id.compose_activity_edittext)).getText().toString());
    }

    /** The list's row that shows this text, brought on screen. */
    private static View row(ListView list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            FeedTests.await(() -> true, 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (FeedTests.findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the list to its end; always true. */
    private static boolean atEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        return true;
    }

    /** The view that takes the click for this one (itself or the nearest parent with a click listener). */
    private static View clickable(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static boolean stickerShown(ViewGroup thread) {
        for (int i = 0; i < thread.getChildCount(); i++) {
            View sticker = thread.getChildAt(i).findViewById(R.id.feed_item_sticker);
            if (sticker != null && sticker.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
