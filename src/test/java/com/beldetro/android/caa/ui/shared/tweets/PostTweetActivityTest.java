/*
 * Drives PostTweetActivity with an account signed up with Twitter. The character counter starts at
 * 140, loses LINK's length while the include-link box is checked, and loses the length of the
 * typed text. Three tests cover these: which tweets can be sent and what the finished screen
 * returns, typed text surviving a stop and restart, and an over-long default text being trimmed to
 * the room the link leaves. Posting runs asynchronously, so results are polled with
 * AppDriver.waitFor for up to 15 seconds.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Composing a tweet: an empty one can't be sent, Twitter refuses a blank one, a tweet with its link is posted, and
 * what is typed stays when the user leaves the screen and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTweetActivityTest {

    /**
     * LINK is 40 characters long, so it leaves 100 of the 140 while the link box is checked.
     */
    private static final String LINK = "http://127.0.0.1:18080/cwa/episode/50102";

    @Test
    public void aTweetWithItsLinkIsPostedButAnEmptyOneIsNot() throws Exception {
        // A signed-in Twitter account is needed before the send button can post anything.
        TwitterTests.signUpWithTwitter("casey_watches");
        Intent intent = new Intent(BeldetroApplication.getInstance(), PostTweetActivity.class)
                .putExtra(PostTweetActivity.DEFAULTTEXT_KEY, "").putExtra(PostTweetActivity.LINK_KEY, LINK);
        PostTweetActivity post = AppDriver.start(PostTweetActivity.class, intent);
        EditText text = (EditText) post.findViewById(R.id.posttweet_text);
        Button send = (Button) post.findViewById(R.id.posttweet_btnpost);
        CheckBox includeLink = (CheckBox) post.findViewById(R.id.posttweet_chklink);

        // nothing typed: nothing to send; the link takes its length off the 140 characters
        assertFalse(send.isEnabled());
        // With nothing typed and the link checked, the counter reads 140 − 40 = 100.
        assertEquals(Integer.toString(140 - LINK.length()), ((TextView) post.findViewById(R.id.posttweet_count)).getText().toString());

        // only blanks and no link: Twitter refuses it and the text stays to be mended
        includeLink.setChecked(false);
        text.setText("   ");
        // Three spaces are enough to enable the button: the screen does not treat blank text as
        // empty.
        assertTrue(send.isEnabled());
        send.performClick();
        // The failure toast is the signal that Twitter refused the post. Polling is needed because
        // the send finishes off the main thread.
        assertTrue(AppDriver.waitFor(() -> post.getString(R.string.toast_twitter_post_fail).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The screen stays open, so the user can still fix the text.
        assertFalse(post.isFinishing());

        includeLink.setChecked(true);
        text.setText("Lantern Oil tonight #TheLighthouseKeepers");
        send.performClick();
        // On success the activity finishes itself, which is what the poll waits for.
        assertTrue(AppDriver.waitFor(post::isFinishing, 15000));
        assertEquals(PostTweetActivity.POSTTWEET_RESULT_CODE, shadowOf(post).getResultCode());
        Tweet posted = shadowOf(post).getResultIntent().getParcelableExtra(PostTweetActivity.TWEET_KEY);
        assertTrue(posted.getText(), posted.getText().startsWith("Lantern Oil tonight #TheLighthouseKeepers 127.0.0.1:18080/cwa/"));
        // The first URL entity still holds the full LINK, even though the text shows a shortened
        // form.
        assertEquals(LINK, posted.getUrls().get(0).getUrl());
        assertEquals("#TheLighthouseKeepers", posted.getHashtags().get(0).getText());
        assertEquals(post.getString(R.string.toast_twitter_post_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTypedTextStaysWhenTheUserComesBackToTheScreen() {
        Intent intent = new Intent(BeldetroApplication.getInstance(), PostTweetActivity.class)
                .putExtra(PostTweetActivity.DEFAULTTEXT_KEY, "Watching").putExtra(PostTweetActivity.LINK_KEY, LINK);
        // An ActivityController is used so the test can walk the activity through its lifecycle
        // steps itself.
        ActivityController<PostTweetActivity> controller = Robolectric.buildActivity(PostTweetActivity.class, intent).setup();
        EditText text = (EditText) controller.get().findViewById(R.id.posttweet_text);
        assertEquals("Watching", text.getText().toString());
        text.setText("Watching the finale");
        // another app comes to the front, then the user returns
        controller.pause().stop().restart().start().resume();
        // The same EditText instance is read again, so this checks the text survived stop and
        // restart, not that it was rebuilt from the default.
        assertEquals("Watching the finale", text.getText().toString());
    }

    @Test
    public void aDefaultTextLongerThanTheLinkLeavesRoomForIsCut() throws Exception {
        // A char array starts as all '\0', so replacing that character gives 130 'a' characters.
        String longText = new String(new char[130]).replace('\0', 'a');
        Intent intent = new Intent(BeldetroApplication.getInstance(), PostTweetActivity.class)
                .putExtra(PostTweetActivity.DEFAULTTEXT_KEY, longText).putExtra(PostTweetActivity.LINK_KEY, LINK);
        PostTweetActivity post = AppDriver.start(PostTweetActivity.class, intent);
        EditText text = (EditText) post.findViewById(R.id.posttweet_text);
        // 130 characters exceed the 100 left beside the link, so the default text is cut to 100.
        assertEquals(140 - LINK.length(), text.getText().length());
        assertEquals("0", ((TextView) post.findViewById(R.id.posttweet_count)).getText().toString());
        // without the link the whole 140 characters are free again
        ((CheckBox) post.findViewById(R.id.posttweet_chklink)).setChecked(false);
        // The text stays at 100 characters, so the counter reads 140 − 100 = 40, which is the same
        // number as LINK's length.
        assertEquals(Integer.toString(LINK.length()), ((TextView) post.findViewById(R.id.posttweet_count)).getText().toString());
    }
}
