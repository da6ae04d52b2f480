/*
 * Tests Tweet.parse by building a one-tweet search answer as JSON, reading it with Gson into
 * TwSearchResponse and parsing its first status. The span helper cuts each keyword's start and end
 * indices out of the parsed text. This shows the indices still point at the keyword after the text
 * has been rewritten (escapes decoded, t.co links replaced, characters stripped). The last test
 * feeds parsed tweets to TwitterPoller.matchesClientFilter.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeyword;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterUrlKeyword;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchResponse;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a tweet from Twitter's JSON is read by: its date, HTML escapes, links, hashtags and mentions. */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

    /** A search answer as Twitter gives it, read the way the search poller reads it; null entities leaves the key out. */
    private static Tweet parse(String createdAt, String text, String entities) {
        String json = "{\"statuses\":[{\"id\":42,\"created_at\":\"" + createdAt + "\",\"text\":\"" + text + "\",\"source\":\"web\","
                + "\"user\":{\"id\":7,\"screen_name\":\"lou\",\"name\":\"Lou\"}" + (entities == null ? "" : ",\"entities\":{" + entities + "}") + "}],"
                + "\"search_metadata\":{\"max_id\":42}}";
        // Dates are read only through TwitterDateDeserializer; a date it cannot read leads
        // Tweet.parse to return null, as aTweetWhoseDateCannotBeReadIsDropped shows.
        TwSearchResponse response = new GsonBuilder().registerTypeAdapter(Date.class, new TwitterDateDeserializer())
                .create().fromJson(json, TwSearchResponse.class);
        return Tweet.parse(response.getTweets().get(0));
    }

    private static String span(Tweet tweet, TwitterKeyword keyword) {
        // substring takes end as exclusive and throws if an index lies outside the text, so a
        // shifted index fails as an exception or as a wrong string.
        return tweet.getText().substring(keyword.getStartIndex(), keyword.getEndIndex());
    }

    @Test
    public void aTweetKeepsItsDateDecodesEscapesAndUnpacksLinks() {
        Tweet tweet = parse("Wed Aug 27 13:08:45 +0000 2008", "Tom &amp; Jerry #Show https://t.co/abc",
                "\"hashtags\":[{\"text\":\"Show\"}],\"user_mentions\":[],\"urls\":[{\"url\":\"https://t.co/abc\","
                        + "\"expanded_url\":\"http://example.com/show/1\",\"display_url\":\"example.com/show/1\"}]");
        // 2008-08-27 13:08:45 UTC is 1199145600 (start of 2008) + 239 days × 86400 + 47325 s =
        // 1219842525 s; the +0000 offset keeps this independent of the default time zone.
        assertEquals(1219842525000L, tweet.getCreatedAt().getTime());
        // Decoding "&amp;" removes four characters, so #Show moves from 16–21 in the raw text to
        // 12–17 here; the 18-character display_url fills 18–36 in place of the t.co link.
        assertEquals("Tom & Jerry #Show example.com/show/1", tweet.getText());
        TwitterUrlKeyword link = tweet.getUrls().get(0);
        assertEquals("example.com/show/1", span(tweet, link));
        // The keyword spans the display_url in the text, but getUrl gives the expanded_url.
        assertEquals("http://example.com/show/1", link.getUrl());
        assertEquals("#Show", span(tweet, tweet.getHashtags().get(0)));
        // One link keyword, even though the text now holds the display URL where the t.co link
        // was.
        assertEquals(1, tweet.getUrls().size());
    }

    @Test
    public void aTweetWhoseDateCannotBeReadIsDropped() {
        // The first date has a different layout and the second lacks the zone offset; both give
        // null rather than a tweet.
        assertNull(parse("27/08/2008 13:08", "hello", "\"hashtags\":[],\"user_mentions\":[],\"urls\":[]"));
        assertNull(parse("Wed Aug 27 13:08:45 2008", "hello", "\"hashtags\":[],\"user_mentions\":[],\"urls\":[]"));
    }

    @Test
    public void aLinkTheEntitiesDoNotListIsStillALink() {
        Tweet tweet = parse("Wed Aug 27 13:08:45 +0000 2008", "see http://example.org/a now",
                "\"hashtags\":[],\"user_mentions\":[],\"urls\":[]");
        assertEquals("http://example.org/a", tweet.getUrls().get(0).getUrl());
        assertEquals("http://example.org/a", span(tweet, tweet.getUrls().get(0)));
    }

    @Test
    public void aLinkInATweetWithoutEntitiesIsStillALink() {
        // Same text, but with the entities key left out entirely.
        Tweet tweet = parse("Wed Aug 27 13:08:45 +0000 2008", "see http://example.org/a now", null);
        assertEquals("http://example.org/a", tweet.getUrls().get(0).getUrl());
    }

    @Test
    public void charactersStrippedNextToKeywordsLeaveTheirSpansWhole() {
        // an emoji right before a hashtag and right after a mention: both are stripped from the text
        Tweet tweet = parse("Wed Aug 27 13:08:45 +0000 2008", "Go \\ud83d\\ude0d#Show with @lou\\u2713 \\u2713 #Two",
                "\"hashtags\":[{\"text\":\"Show\"},{\"text\":\"Two\"}],\"user_mentions\":[{\"screen_name\":\"lou\"}],\"urls\":[]");
        // The emoji before #Show and both check marks are removed. The two spaces around the
        // second check mark remain, giving #Show at 3–8, @lou at 14–18 and #Two at 20–24.
        assertEquals("Go #Show with @lou  #Two", tweet.getText());
        assertEquals("#Show", span(tweet, tweet.getHashtags().get(0)));
        assertEquals("#Two", span(tweet, tweet.getHashtags().get(1)));
        assertEquals("@lou", span(tweet, tweet.getUsermentions().get(0)));
    }

    @Test
    public void retweetsAreLeftOutOfTimelines() {
        Tweet plain = parse("Wed Aug 27 13:08:45 +0000 2008", "hello", "\"hashtags\":[],\"user_mentions\":[],\"urls\":[]");
        Tweet retweet = parse("Wed Aug 27 13:08:45 +0000 2008", "RT @lou: hello", "\"hashtags\":[],\"user_mentions\":[],\"urls\":[]");
        // The two tweets differ only by the leading "RT @lou: ", which is enough for the filter to
        // reject the second.
        assertTrue(TwitterPoller.matchesClientFilter(plain));
        assertFalse(TwitterPoller.matchesClientFilter(retweet));
    }
}
