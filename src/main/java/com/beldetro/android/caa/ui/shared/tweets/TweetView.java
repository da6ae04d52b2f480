/*
 * Renders one tweet as a row. The four-argument constructor inflates the layout and wires the
 * listeners. setTweet binds a Tweet to the child views and can be called again to rebind the same
 * view. Taps on the photo, display name or screen name open the author's profile through
 * TwitterProfileActivity. Taps on the message or on the row go to the TweetClickListener with the
 * bound tweet.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.utils.DateFormatter;

import images.ZeeNetworkImageView;

public class TweetView extends RelativeLayout implements View.OnClickListener {

	private TweetKeywordSpannableFactory tweetKeywordSpannableFactory;
	private TweetClickListener tweetClickListener;
	
	private TextView txtCreated, txtMessage, txtUserName, txtScreenname;
	private ZeeNetworkImageView imgUserPhoto;
	private View icon;
	
	private Tweet tweet;
	
	/**
	 * Reads the tweet field at click time, so it reports whichever tweet was bound last. With a
	 * null TweetClickListener the tap does nothing.
	 */
	private OnClickListener onTweetClickedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(tweetClickListener != null) {
				tweetClickListener.onTweetClick(tweet);
			}
		}
	};
	
    public TweetView(Context context) {
        super(context);
    }

    public TweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TweetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Only this constructor stores the factory and listener and calls init. setTweet later uses
     * both the factory and the child views that init finds.
     */
    public TweetView(Context context, TweetKeywordSpannableFactory tweetKeywordSpannableFactory, TweetClickListener tweetClickListener) {
    	super(context);
    	this.tweetKeywordSpannableFactory = tweetKeywordSpannableFactory;
    	this.tweetClickListener = tweetClickListener;
    	init();
    }
    
    private void init() {
    	inflate(getContext(), R.layout.tweets_tweet, this);
    	imgUserPhoto = (ZeeNetworkImageView) findViewById(R.id.tweets_tweet_userphoto);
    	txtCreated = (TextView) findViewById(R.id.tweets_tweet_created);
    	txtScreenname = (TextView) findViewById(R.id.tweets_tweet_screenname);
    	txtUserName = (TextView) findViewById(R.id.tweets_tweet_username);
    	txtMessage = (TextView) findViewById(R.id.tweets_tweet_msg);
    	icon = findViewById(R.id.tweets_tweet_icon);
    	
    	// LinkMovementMethod lets the link spans made by the keyword factory respond to taps
    	// inside the message text.
    	txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        imgUserPhoto.setOnClickListener(this);
        txtScreenname.setOnClickListener(this);
        txtUserName.setOnClickListener(this);
        
        txtMessage.setOnClickListener(onTweetClickedListener);
        this.setOnClickListener(onTweetClickedListener);
    }
    
    public void setTweet(Tweet tweet) {
    	this.tweet = tweet;
    	
    	imgUserPhoto.setImageUrl(null);
    	imgUserPhoto.setImageUrl(tweet.getProfileImageUrl());
    	
    	updateCreatedAt();
    	
    	// txtScreenname gets the display name and txtUserName gets the screen name with an @ in
    	// front, e.g. "@example".
    	txtScreenname.setText(tweet.getName());
    	txtUserName.setText("@" + tweet.getScreenName());
    	
    	CharSequence span = tweetKeywordSpannableFactory.newSpannable(tweet);
    	txtMessage.setText(span);
  
    	icon.setBackgroundResource(tweet.isStar() ? R.drawable.star_grey_icon : R.drawable.twitter_grey_icon);

    	// The grey colour is reset on every call because the view may be rebound. Without the
    	// reset, the profane-tweet colour from one tweet would carry over to the next.
    	txtMessage.setTextColor(getResources().getColor(R.color.text_grey));
    	if (BeldetroApplication.get(AppPreferences.class).isFamilyModeDebug() && tweet.isProfane())
    		txtMessage.setTextColor(getResources().getColor(R.color.text_profanetweet));
    }
    
    /**
     * Reads the tweet field, so setTweet must run first. It can be called on its own to refresh
     * only the date text.
     */
    public void updateCreatedAt() {
    	txtCreated.setText(DateFormatter.getInstance().formatCreatedDate(tweet.getCreatedAt(), DateFormatter.DateFormat.SHORT));
    }

	@Override
	public void onClick(View v) {
		// Opening the profile is skipped when the user id is zero or negative.
		if(tweet.getUserId() > 0) {
			String twitterId = Long.toString(tweet.getUserId());
			TwitterProfileActivity.startForTwitterId(v.getContext(), twitterId);
		}
	}
}
