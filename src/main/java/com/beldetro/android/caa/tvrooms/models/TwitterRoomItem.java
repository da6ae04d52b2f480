/*
 * Holds one Twitter row for a room: its source, a special type fixed at construction, and a
 * growing list of tweets with the newest batch at the front. setTweets adds batches and getTweet
 * reads the first tweet.
 */
package com.beldetro.android.caa.tvrooms.models;

import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class TwitterRoomItem {

    private TweetSource mTweetSource;
    private int mNumTweets;
    private List<Tweet> mTweets;

    /**
     * Set only in the constructor; there is no setter.
     */
    private TwitterRoomItemType mSpecialRoomType;

    public TwitterRoomItem(TweetSource tweetSource, TwitterRoomItemType specialRoomType) {
        mTweetSource = tweetSource;
        mSpecialRoomType = specialRoomType;
        mTweets = Lists.newArrayList();
    }

    public TweetSource getTweetSource() {
        return mTweetSource;
    }

    public void setTweetSource(TweetSource tweetSource) {
        mTweetSource = tweetSource;
    }

    public int getNumTweets() {
        return mNumTweets;
    }

    public void setNumTweets(int numTweets) {
        mNumTweets = numTweets;
    }

    public TwitterRoomItemType getSpecialRoomType() {
        return mSpecialRoomType;
    }

    public void setTweets(List<Tweet> tweets) {
        if (tweets != null) {
            // New tweets go before the ones already held, so older batches are kept behind them.
            mTweets.addAll(0, tweets);
            // Counts only this batch: after batches of 3 and then 2, the list holds 5 but the
            // count is 2. A null list changes nothing.
            mNumTweets = tweets.size();
        }
    }

    public Tweet getTweet() {
        // Returns the first tweet of the latest batch; on an empty list this throws
        // IndexOutOfBoundsException.
        return mTweets.get(0);
    }

    public static enum TwitterRoomItemType {
        TWITTER, STAR, OTHER
    }
}
