/*
 * Adapts a list of tweets for a list view, building on ListAdapterGradualAdd, whose delay comes
 * from the social speed preference. Each row is a TweetView that is reused when the list hands
 * back a recycled row and refilled with the tweet at that position. One keyword span factory is
 * shared by every row. stop calls the base stop, then drops the tweet click listener and the
 * factory's keyword listener.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.ui.shared.ListAdapterGradualAdd;

public class TweetAdapter extends ListAdapterGradualAdd<Tweet> {

    private Context                        context;
    private TweetKeywordSpannableFactory   tweetKeywordSpannableFactory;
    private TweetClickListener				tweetClickListener;

    public TweetAdapter(Activity context, TweetKeywordSpannableFactory.TweetKeywordClickListener tweetKeywordClickListener,
            TweetClickListener tweetClickListener) {
        // The delay given to the base class is read from the user's social speed setting when the
        // adapter is built.
        super(BeldetroApplication.get(AppPreferences.class).getSocialSpeed().getDelay(), context);
        this.context = context;
        this.tweetClickListener = tweetClickListener;
        this.tweetKeywordSpannableFactory = new TweetKeywordSpannableFactory(context, tweetKeywordClickListener);
        this.setDropPendingOnNewAddtions(true);
    }
    
    public Tweet getTweet(final int position) {
        return (Tweet) getItem(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
		// The cast relies on every row this adapter returns being a TweetView.
		TweetView tweetView = (row == null ? 
				new TweetView(context, tweetKeywordSpannableFactory, tweetClickListener) : (TweetView)row);
			
		tweetView.setTweet(getTweet(position));
        return tweetView;
    }

    @Override
    public void start() {
        start("Tweets");
    }

    @Override
    public void stop() {
    	// The factory's stop clears its keyword listener, so spans already shown in rows ignore
    	// later taps.
    	super.stop();
        tweetClickListener = null;
        tweetKeywordSpannableFactory.stop();
    }

}
