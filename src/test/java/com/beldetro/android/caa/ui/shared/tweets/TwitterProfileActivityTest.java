/*
 * Opens TwitterProfileActivity for a screen name and waits for the asynchronous load of the header
 * and the user's tweets. The first test then checks the newest tweet's link entity and toggles the
 * follow button both ways. The second keeps the activity in an ActivityController and hands it a
 * second profile's intent through newIntent. The list must then hold only the second user's
 * tweets.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A Twitter profile, opened from a screen name in a tweet, with the user's tweets, followed and unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class TwitterProfileActivityTest {

    @Test
    public void aProfileShowsTheUsersTweetsAndFollowsThem() throws Exception {
        TwitterTests.signUpWithTwitter("casey_watches");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen name is passed with its leading @, as it appears in a tweet.
        TwitterProfileActivity.startForTwitterScreenName(from, "@lighthouse_lou");
        TwitterProfileActivity profile = (TwitterProfileActivity) AppDriver.startNamed(AppDriver.nextStarted(from));

        // The header text appears only once the profile has loaded, so the test polls for it
        // before reading any other text.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(profile).contains("@lighthouse_lou"), 15000));
        assertTrue(AppDriver.texts(profile).contains("Lou Brennan"));
        ListView tweets = (ListView) profile.findViewById(R.id.twitter_profile_list);
        assertTrue("her tweets", AppDriver.waitFor(() -> tweets.getAdapter().getCount() == 2, 15000));
        Tweet newest = (Tweet) tweets.getAdapter().getItem(0);
        // Tweet text shows the link without its scheme, while the URL entity checked next holds
        // the full address.
        assertTrue(newest.getText().startsWith("Behind the scenes of #TheLighthouseKeepers 127.0.0.1:18080/cwa/"));
        assertEquals("http://127.0.0.1:18080/cwa/episode/50101", newest.getUrls().get(0).getUrl());

        // The button's label shows the current follow state: follow when not following and
        // unfollow when following.
        Button follow = (Button) profile.findViewById(R.id.twitter_profile_follow_button);
        assertEquals(profile.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // Each tap sends a request, and the label changes only when the request completes, hence
        // the polling.
        assertTrue(AppDriver.waitFor(() -> follow.getText().toString().equals(profile.getString(R.string.unfollow)), 15000));
        follow.performClick();
        assertTrue(AppDriver.waitFor(() -> follow.getText().toString().equals(profile.getString(R.string.follow)), 15000));
    }

    @Test
    public void aProfileOnTopShowsTheNextUserOpenedFromIt() throws Exception {
        TwitterTests.signUpWithTwitter("casey_watches");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterProfileActivity.startForTwitterScreenName(from, "@lighthouse_lou");
        // A controller is kept, rather than AppDriver.startNamed, so a new intent can be delivered
        // to the same activity instance.
        ActivityController<TwitterProfileActivity> screen = Robolectric.buildActivity(TwitterProfileActivity.class, AppDriver.nextStarted(from)).setup();
        TwitterProfileActivity profile = screen.get();
        ListView tweets = (ListView) profile.findViewById(R.id.twitter_profile_list);
        assertTrue(AppDriver.waitFor(() -> tweets.getAdapter().getCount() == 2, 15000));

        // the profile is on top, so Android hands it the next profile's intent
        TwitterProfileActivity.startForTwitterScreenName(profile, "@reefwatcher");
        // newIntent hands the next profile's intent to the existing activity, as Android does for
        // an activity already on top.
        screen.newIntent(AppDriver.nextStarted(profile));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(profile).contains("@reefwatcher") && tweets.getAdapter().getCount() > 0, 15000));
        // Every row must belong to the new user, which shows the previous user's tweets were
        // cleared, not merged.
        for (int i = 0; i < tweets.getAdapter().getCount(); i++) {
            assertEquals("only the new user's tweets", "reefwatcher", ((Tweet) tweets.getAdapter().getItem(i)).getScreenName());
        }
    }
}
