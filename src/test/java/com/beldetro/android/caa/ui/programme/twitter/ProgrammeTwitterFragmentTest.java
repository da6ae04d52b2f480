/*
 * Robolectric test of a show page's Twitter tab, run against the local back end with a user signed
 * up through Twitter. The test opens the page for a brand, waits for its programme, then focuses
 * the third panel and finds its TweetsView. It first expects a replayed tweet and the HTS header,
 * then picks the second entry of the replay popup and expects the live hashtag tweets.
 */
package com.beldetro.android.caa.ui.programme.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.shared.tweets.TweetsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import epg.GuideFixture;

/**
 * A show's tweets. The show was on before, so its page first replays the tweets of the first showing (HTS)
 * at this point of the show; switched to live, it shows the tweets with the show's hashtag (FTS).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTwitterFragmentTest {

    /** Up before the app starts, so that its start-up requests load the guide. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    /**
     * Collects each row's tweet text. A list with no adapter yet gives an empty list, so waits can
     * poll it before the adapter is set; every item is cast to Tweet.
     */
    private static List<String> tweets(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((Tweet) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    @Test
    public void aShowsTweetsReplayItsFirstShowingThenGoLive() throws Exception {
        // Signs up with Twitter before the guide is loaded, so the Twitter tab has an account to
        // use.
        TwitterTests.signUpWithTwitter("casey_watches");
        GuideFixture.loadGuide();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, "101", ProgrammeActivity.ShowPageOrigin.BRAND);
        ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        // Waits for the programme before switching panels, since the tweets are looked up for that
        // show.
        assertTrue(AppDriver.waitFor(() -> page.getProgramme() != null, 20000));
        page.focusPanel(2); // the Twitter tab
        TweetsView view = FeedTests.find(page.getWindow().getDecorView(), TweetsView.class);
        ListView list = (ListView) view.findViewById(R.id.tweets_tweetslist);

        assertTrue(tweets(list).toString(), AppDriver.waitFor(() -> tweets(list).contains("First episode of #TheLighthouseKeepers starting!"), 20000));
        assertTrue(view.findViewById(R.id.tweets_hts_header).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.tweets_hts_replay_selector).performClick();
        // The replay selector opens a popup window, whose list is read from the latest popup
        // Robolectric recorded.
        ListView choices = (ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_container);
        // Builds the popup's second row directly; its label must be the replay-off string, and
        // clicking it switches the list to live tweets.
        View live = choices.getAdapter().getView(1, null, choices);
        assertEquals(page.getString(R.string.tweets_replay_off), FeedTests.find(live, TextView.class).getText().toString());
        live.performClick();
        assertTrue(tweets(list).toString(), AppDriver.waitFor(() -> tweets(list).contains("Lantern Oil is on now. Join the chat #TheLighthouseKeepers"), 20000));
        // No wait is needed here, because the list was already refilled by the time the previous
        // wait passed.
        assertTrue(tweets(list).contains("Storm's rolling in on #TheLighthouseKeepers tonight, can't wait"));
    }
}
