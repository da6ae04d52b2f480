/*
 * Wraps one FeedContentSentiment, the nested type of FeedContentSentimentsSummary, which is fixed
 * at construction and returned as the same reference by getLikeSentiment.
 */
package com.beldetro.android.caa.events.like;

import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;

public class LikeEvent {

    private final FeedContentSentimentsSummary.FeedContentSentiment mLikeSentiment;

    public LikeEvent(final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment) {
        mLikeSentiment = likeSentiment;
    }

    public FeedContentSentimentsSummary.FeedContentSentiment getLikeSentiment() {
        return mLikeSentiment;
    }
}
