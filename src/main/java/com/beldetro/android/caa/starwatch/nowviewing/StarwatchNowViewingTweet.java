package com.beldetro.android.caa.starwatch.nowviewing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Not to be confused with com.beldetro.android.caa.externalnetworks.twitter.Tweet
 */
public class StarwatchNowViewingTweet implements Comparable<StarwatchNowViewingTweet> {

    /**
     * Builds a tweet locally for a single broadcast event; entities stays null on this path.
     */
    public StarwatchNowViewingTweet(String tweetText, long tweetTimestamp, String broadcastEventId) {
        text = tweetText;
        // The timestamp is in milliseconds since the epoch, as Date(long) expects.
        created_at = new Date(tweetTimestamp);
        broadcastevents = new ArrayList<>();
        broadcastevents.add(broadcastEventId);
    }

    private String text;

    private Date created_at;

    private List<String> broadcastevents;

    private StarwatchNowViewingTweetEntities entities;

    public List<String> getBroadcastEventIds() {
        return broadcastevents;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public StarwatchNowViewingTweetEntities getEntities() {
        return entities;
    }

    /** Newest tweets first. */
    @Override
    public int compareTo(StarwatchNowViewingTweet another) {
        // Negating the Date comparison puts later tweets first. A tweet whose date is null
        // sorts after any dated tweet, and two undated tweets compare as equal.
        Date otherDate = another.getCreatedAt();
        if (created_at == null) {
            return otherDate == null ? 0 : 1;
        }
        if (otherDate == null) {
            return -1;
        }
        return created_at.compareTo(otherDate) * -1;
    }

}
