package com.beldetro.android.caa.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;

import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary.FeedContentSentiment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

/** Likes show at once; the count follows the service's answer, and a like it refuses is taken back. */
@RunWith(RobolectricTestRunner.class)
public class LikeManagerTest {

    @Test
    public void refusedLikeIsTakenBackAndUnlikeStopsAtZero() throws Exception {
        FeedTests.signUp();
        LikeManager likes = new LikeManager(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0),
                FeedContentType.NEWS_FEED);

        // the service knows no such story: the like shows, then is undone, the count untouched
        FeedContentSentiment refused = new FeedContentSentiment(4, false);
        likes.likeContent("no-such-story", "news_feed", refused, GaLikeType.FEED_ITEM, GaLocation.MY_TV);
        assertTrue(refused.hasUserExpressed());
        assertTrue(FeedTests.await(() -> !refused.hasUserExpressed(), 10000));
        assertEquals(4, refused.getCount());

        // a story it knows: liked (count up), then unliked twice, never below zero
        FeedContentSentiment liked = new FeedContentSentiment(0, false);
        likes.likeContent("c1", "news_feed", liked, GaLikeType.FEED_ITEM, GaLocation.MY_TV);
        assertTrue(FeedTests.await(() -> liked.getCount() == 1, 10000));
        likes.unlikeContent("c1", "news_feed", liked, GaLocation.MY_TV);
        assertFalse(liked.hasUserExpressed());
        assertTrue(FeedTests.await(() -> liked.getCount() == 0, 10000));
        likes.unlikeContent("c1", "news_feed", liked, GaLocation.MY_TV);
        FeedTests.await(() -> false, 500);
        assertEquals(0, liked.getCount());
    }
}
