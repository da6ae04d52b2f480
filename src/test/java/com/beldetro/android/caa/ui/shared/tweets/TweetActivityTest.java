/*
 * Follows a topic's tweets from the topic page to a single tweet, then retweets and replies to it
 * with a Twitter-signed-up account. The topic helper builds a CastAndCrewTopic and fills it from
 * the JSON served at the topic's address, then TopicActivity opens on its tweets panel. Clicking
 * the newest row opens TweetActivity, a second retweet is expected to fail, and the reply composed
 * in SocialPostActivity is checked by reading the user's timeline through the Twitter API with the
 * account returned at sign-up.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewTopic;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.topic.TopicActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A topic's tweet timeline, a tweet opened from it, retweeted (once only) and replied to. */
@RunWith(RobolectricTestRunner.class)
public class TweetActivityTest {

    /** A person's topic, as the cast and crew list opens it once it has read the topic's details. */
    private static CastAndCrewTopic topic(String id) throws Exception {
        // The topic is built from its address first; fillTopic then reads its details from the
        // same address.
        CastAndCrewTopic topic = CastAndCrewTopic.makeTopic("http://127.0.0.1:18080/tee/topics/" + id, null);
        // try-with-resources closes the reader, and with it the URL stream, even when the
        // assertion fails.
        try (JsonReader reader = new JsonReader(new InputStreamReader(
                new URL("http://127.0.0.1:18080/tee/topics/" + id).openStream(), StandardCharsets.UTF_8))) {
            // fillTopic has to report success, or the topic page would open with unfilled details.
            assertTrue(topic.fillTopic(reader));
        }
        return topic;
    }

    @Test
    public void aTopicsTweetIsOpenedRetweetedAndRepliedTo() throws Exception {
        // The returned account is kept so the timeline can be read later with the same
        // credentials.
        String[] account = TwitterTests.signUpWithTwitter("casey_watches");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicActivity.startForTopic(from, topic("t3001"));
        // startTopic queues an intent on from; nextStarted takes that intent and startNamed starts
        // the activity it names.
        TopicActivity page = (TopicActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        page.focusPanel(TopicActivity.TopicPanelType.TWEETS.ordinal());
        // The tweet list is searched for under TweetsView in the page's view tree, since the page
        // holds several panels.
        ListView list = (ListView) FeedTests.find(page.getWindow().getDecorView(), TweetsView.class).findViewById(R.id.tweets_tweetslist);
        // the topic's search: the two tweets that name Sam Okafor, newest first
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        // Item 0 is the newest tweet, per the order checked above. It is the one opened, retweeted
        // and replied to.
        Tweet newest = (Tweet) list.getAdapter().getItem(0);
        assertEquals("kitchen_kate", newest.getScreenName());

        // getView builds the row for position 0, and clicking it is what asks the page to open the
        // tweet.
        list.getAdapter().getView(0, null, list).performClick();
        // The tweet screen starts asynchronously after the click, so the test waits up to 5
        // seconds for the intent.
        Intent opened = AppDriver.awaitStarted(page, 5000);
        assertEquals(TweetActivity.class.getName(), opened.getComponent().getClassName());
        TweetActivity tweet = AppDriver.start(TweetActivity.class, opened);
        assertTrue(AppDriver.texts(tweet).contains("@kitchen_kate"));
        assertTrue(AppDriver.texts(tweet).contains(newest.getText()));

        tweet.findViewById(R.id.tweet_activity_retweet).performClick();
        assertTrue(AppDriver.waitFor(() -> tweet.getString(R.string.toast_twitter_retweet_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Twitter takes a tweet's retweet from a user once
        tweet.findViewById(R.id.tweet_activity_retweet).performClick();
        assertTrue(AppDriver.waitFor(() -> tweet.getString(R.string.toast_twitter_retweet_fail).equals(ShadowToast.getTextOfLatestToast()), 15000));

        tweet.findViewById(R.id.tweet_activity_reply).performClick();
        Intent reply = shadowOf(tweet).getNextStartedActivity();
        assertNotNull(reply);
        assertEquals(SocialPostActivity.class.getName(), reply.getComponent().getClassName());
        SocialPostActivity compose = AppDriver.start(SocialPostActivity.class, reply);
        EditText message = (EditText) compose.findViewById(R.id.comment_post_activity_text);
        // The reply box starts with the author's handle and a trailing space, so appended text
        // follows it directly.
        assertEquals("@kitchen_kate ", message.getText().toString());
        message.append("Which one next?");
        // Posting is a menu action on this screen, not a button.
        shadowOf(compose).clickMenuItem(R.id.post);
        assertTrue(AppDriver.waitFor(compose::isFinishing, 15000));
        String mine = TwitterTests.get(account, "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=casey_watches");
        // The reply must appear on the user's own timeline with its text and with
        // in_reply_to_status_id equal to the opened tweet's id, which shows it was posted as a
        // threaded reply.
        assertTrue(mine, mine.contains("\"text\":\"@kitchen_kate Which one next?\"") && mine.contains("\"in_reply_to_status_id\":" + newest.getId()));
    }
}
