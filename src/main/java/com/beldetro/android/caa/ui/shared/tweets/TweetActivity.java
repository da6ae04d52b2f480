/*
 * Shows one tweet passed in the launching intent and lets the user reply, retweet or favourite it,
 * open the author's profile, or jump to a programme. onCreate wires the buttons once, and onStart
 * reads the tweet extra on every start and fills the views through setTweet, finishing the screen
 * when the extra is missing. Reply, retweet and favourite first go through the login checker and
 * act only when the user has a Twitter connection. Tapping a screen name or hashtag in the text
 * ends the screen with a result code and the keyword in an extra. Tapping a link opens it through
 * the URI router.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import images.ZeeNetworkImageView;

public class TweetActivity extends ZeeActivityBase implements TweetKeywordSpannableFactory.TweetKeywordClickListener {
	
	/**
	 * Passed to setResult by onScreennameClicked and onHashtagClicked; the caller reads the
	 * keyword from SCREENNAME_INTENTKEY or HASHTAG_INTENTKEY in the returned intent.
	 */
	public static final int SCREENNAME_RESULT_CODE = 1;
	public static final int HASHTAG_RESULT_CODE = 2;
	
	public static final String TWEET_INTENTKEY = "tweet";
	public static final String HASHTAG_INTENTKEY = "hashtag";
	public static final String SCREENNAME_INTENTKEY = "screenname";
	/**
	 * Read only in onWatchWith and passed unchanged to ProgrammeActivity.startForProgramme; if the
	 * extra is absent, getStringExtra gives null.
	 */
	public static final String BROADCASTEVENTID_INTENTKEY = "broadcastEventId";
	
	public static final int CLICKABLE_REQUEST_CODE = 0;
	
	/**
	 * Set by setTweet from onStart; the header and button handlers dereference it, so they depend
	 * on onStart having found a tweet.
	 */
	private Tweet tweet;
	private Button bWatchWith;
	/**
	 * The button's text as it came from the layout, kept so setTweet can rebuild the label from it
	 * rather than appending to an already extended label.
	 */
	private CharSequence watchWithLabel;
	private BeldetroURIRouter beldetroURIRouter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
		
		setContentView(R.layout.tweet_activity); 					
		 
		ImageButton btnReply = (ImageButton) findViewById(R.id.tweet_activity_reply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onReply();
			}

		});

		ImageButton btnRetweet = (ImageButton) findViewById(R.id.tweet_activity_retweet);
		btnRetweet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRetweet();
			}
		});
		
		ImageButton btnFavourite = (ImageButton) findViewById(R.id.tweet_activity_favourite);
		btnFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFavourite();
			}

		});
		
		TextView txtMessage = (TextView) findViewById(R.id.tweet_activity_msg);
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance()); // make the links clickable and allow scrolling

		bWatchWith = (Button) findViewById(R.id.tweet_activity_watch_with);
		watchWithLabel = bWatchWith.getText();
		// Hidden at creation; setTweet changes its label but not its visibility.
		bWatchWith.setVisibility(View.GONE);
		bWatchWith.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onWatchWith();
			}
		});
		
		findViewById(R.id.tweet_activity_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the author's profile by the numeric user id, converted to a string.
				TwitterProfileActivity.startForTwitterId(v.getContext(), Long.toString(tweet.getUserId()));
			}
		});
		
		// set fonts
		TypefaceUtil.setRobotoMedium(((TextView)(findViewById(R.id.tweet_activity_screenname))));
		TypefaceUtil.setRobotoMedium(((TextView)(findViewById(R.id.tweet_activity_username))));
		TypefaceUtil.setRobotoItalic(((TextView)(findViewById(R.id.tweet_activity_created))));
	}
	
	private void onFavourite() {
		// The Twitter call is made only inside onUserHasConnections; onUserDoesNotHaveConnections
		// is empty, so without a connection nothing more happens here.
		mLoginChecker.checkUserHasTwitter(TweetActivity.this,
				new LoginChecker.LoginCheckerCallback() {

					@Override
					public void onUserHasConnections() {
						TwitterPoster twitterPoster = BeldetroApplication.get(TwitterPoster.class);
						// Success, no connection, failure and unauthorized each map to a toast,
						// and cancellation is silent; in every case the screen stays open.
						twitterPoster.favourite(tweet.getId(), new TwitterPoster.TwitterPostCallback() {
							
							@Override
							public void onTwitterPostSuccess(
									final Tweet postedTweet) {
								toastManager.showTwitterFavouriteSuccess();
								
							}
							
							@Override
							public void onTwitterPostNoInternetConnectionError() {
								toastManager.showNoInternetConnectionError();
							}
							
							@Override
							public void onTwitterPostFailed(int statusCode, final String message) {
								toastManager.showTwitterFavouriteFail();							
							}

							@Override
							public void onTwitterPostUnauthorized() {
								toastManager.showTwitterFavouriteFail();												
							}

							@Override
							public void onTwitterPostCancelled() {
							}
						});
					}

					@Override
					public void onUserDoesNotHaveConnections() {
					}
				});
	}

	protected void onRetweet() {
		mLoginChecker.checkUserHasTwitter(TweetActivity.this,
				new LoginChecker.LoginCheckerCallback() {

					@Override
					public void onUserHasConnections() {
						TwitterPoster twitterPoster = BeldetroApplication.get(TwitterPoster.class);
						// Same flow as onFavourite, with retweet toasts and retweet instead of
						// favourite.
						twitterPoster.retweet(tweet.getId(), new TwitterPoster.TwitterPostCallback() {
							
							@Override
							public void onTwitterPostSuccess(
									final Tweet postedTweet) {
								toastManager.showTwitterRetweetSuccess();
								
							}
							
							@Override
							public void onTwitterPostNoInternetConnectionError() {
								toastManager.showNoInternetConnectionError();
							}
							
							@Override
							public void onTwitterPostFailed(int statusCode, final String message) {
								toastManager.showTwitterRetweetFail();							
							}

							@Override
							public void onTwitterPostUnauthorized() {
								toastManager.showTwitterRetweetFail();												
							}

							@Override
							public void onTwitterPostCancelled() {
							}
						});					
					}

					@Override
					public void onUserDoesNotHaveConnections() {
					}
				});
					
	}
	
	protected void onReply() {
		mLoginChecker.checkUserHasTwitter(TweetActivity.this,
				new LoginChecker.LoginCheckerCallback() {

					@Override
					public void onUserHasConnections() {
						// The reply is composed in SocialPostActivity, which receives mode 2 and
						// this tweet as extras; this screen stays on the back stack.
						Intent postTweet = new Intent(TweetActivity.this,
								SocialPostActivity.class);
						postTweet.putExtra("mode", 2);
						postTweet
								.putExtra("tweet", tweet);
						startActivity(postTweet);
					}

					@Override
					public void onUserDoesNotHaveConnections() {
					}
				});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Retrieve parameters from Intent
		Tweet tweet = getIntent().getParcelableExtra(TWEET_INTENTKEY);
		// Read again on every start, so the views follow the current intent; without a tweet the
		// screen closes instead of showing empty views.
		if (tweet != null) {
			setTweet(tweet);
		} else {
			finish();
		}
	}
	
	private void setTweet(Tweet tweet) {
		this.tweet = tweet;
		actionBar.setTitle(R.string.tweet_activity_title);
		// The {n} placeholder in the subtitle resource is replaced with the author's display name.
		actionBar.setSubtitle(getResources().getString(R.string.tweet_activity_subtitle).replace("{n}", tweet.getName()));
		
		// Style the tweet
		TweetKeywordSpannableFactory tweetKeywordSpannableFactory = new TweetKeywordSpannableFactory(this, this);
		((TextView)findViewById(R.id.tweet_activity_msg)).setText(tweetKeywordSpannableFactory.newSpannable(tweet));
		((TextView)findViewById(R.id.tweet_activity_screenname)).setText(tweet.getName());
		((TextView)findViewById(R.id.tweet_activity_username)).setText("@" + tweet.getScreenName());
		((TextView)findViewById(R.id.tweet_activity_created)).setText(DateFormatter.getInstance().formatCreatedDate(tweet.getCreatedAt(), DateFormatter.DateFormat.TWEETLARGE));
		((ZeeNetworkImageView)findViewById(R.id.tweet_activity_userphoto)).setImageUrl(tweet.getProfileImageUrl());
		
		// dynamically append the tweeter's name to the watch with button
		bWatchWith.setText(watchWithLabel + " " + tweet.getName());
	}

	@Override
	public void onScreennameClicked(String screenname) {
		Intent intent = new Intent();
		intent.putExtra(SCREENNAME_INTENTKEY, screenname);
		// Finishes with the screen name so the caller decides what to show next.
		setResult(SCREENNAME_RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onHashtagClicked(String hashtag) {
		Intent intent = new Intent();
		intent.putExtra(HASHTAG_INTENTKEY, hashtag);
		setResult(HASHTAG_RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onUrlClicked(String url) {
		if (url != null) {
			// Any exception from startActivity, such as no activity able to handle the intent, is
			// printed and ignored so the tap does not crash the screen.
			Intent webIntent = beldetroURIRouter.getIntentForAction(this, url, false, BeldetroURIRouter.DefaultIntentType.WEBVIEW);
			try{
				startActivity(webIntent);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	public void onWatchWith() {
		ProgrammeActivity.startForProgramme(this, getIntent().getStringExtra(BROADCASTEVENTID_INTENTKEY), ProgrammeActivity.ShowPageOrigin.UNKNOWN);
		
		// The programme screen is started first, then this screen finishes with a plain RESULT_OK
		// and no data.
		setResult(RESULT_OK);
		
		finish();
	}

}
