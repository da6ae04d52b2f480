/*
 * A compose-and-post screen. onStart reads the mode, broadcast event id, reply tweet and optional
 * showtime comment from the intent, restores a draft kept per broadcast in app preferences, and
 * decides which destination rows are shown. The programme arrives later through the Epg listener
 * and fills in titles, hashtags and the generated share text. Every edit or checkbox change
 * recomputes the Twitter character count and the Post menu state. doPost sends the Twitter,
 * Facebook and connector share requests, and pendingActions together with checkProgress decide
 * when to hand back a result.
 */
package com.beldetro.android.caa.ui.programme.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.facebook.FBPostParams;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.showtime.model.ShowtimeComment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.popup.ProgressPopup;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import epg.Epg;
import epg.EpgProgramme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Composes one message and posts it to Twitter, Facebook or Beldetro according to mode and the
 * visible, checked boxes. The screen closes once every outstanding post has reported back.
 */
public class SocialPostActivity extends ZeeActivityBase implements Epg.LoadProgrammeListener {
	/**
	 * Values for the mode extra; onStart uses MODE_TWITTER when the extra is absent. CHECKIN and
	 * BOOKING are the share modes: they prefill a generated message and send a connector share
	 * request instead of a plain comment.
	 */
	public static final int MODE_COMMENT = 0;
    public static final int MODE_TWITTER = 1;
    public static final int MODE_TWITTER_REPLY = 2;
    public static final int MODE_CHECKIN = 3;
    public static final int MODE_BOOKING = 4;
    
	public static final String MODE_INTENTKEY = "mode";
	public static final String BROADCASTEVENTID_INTENTKEY = "broadcastEventId";
	public static final String TWEET_INTENTKEY = "tweet";
	public static final String ORIGIN_INTENTKEY = "origin";
	public static final String SHOWTIME_COMMENT_INTENTKEY = "showtimeComment";
    public static final String IS_BRAND_BOOKING_INTENTKEY = "isBrandBooking";

    /**
     * Character budget used for counting; getTwitterLimit takes TWEET_LINK_LENGTH off it when the
     * link box is checked, so 140 - 23 = 117 characters remain for the text.
     */
    public static final int TWEET_LENGTH_LIMIT = 140;
	public static final String ACTION_TWITTER = "twitter";
	public static final String ACTION_FACEBOOK = "facebook";

	public static final int ORIGIN_PROGRAMME = 0;
	public static final int ORIGIN_NOT_PROGRAMME = 1;
	
	/**
	 * Passed to setResult by checkProgress along with the posted tweet under TWEET_INTENTKEY.
	 */
	public static final int POSTTWEET_RESULT_CODE = 555;
    
    private static final int TWEET_LINK_LENGTH = 23;

	private CheckBox mChkLink;
	private CheckBox mChkBeldetro;
	private CheckBox mChkTwitter;
	private CheckBox mChkFacebook;

	private View twitterWrapper;
	private View beldetroWrapper;
	private View facebookWrapper;
	private View twitterLinkWrapper;
	
	private TextView countText;
	private EditText mMessage;
	
	/**
	 * Both fields are overwritten from the intent in onStart; these defaults only matter before
	 * that runs.
	 */
	private int mode = MODE_TWITTER;
	private int origin = ORIGIN_PROGRAMME;
	
	/**
	 * False while the text equals generatedMessage and true after any other change; doPost passes
	 * it to shareAction.
	 */
	private boolean textChangedByUser;
	private String generatedMessage;
	
	private String mBroadcastEventId;
	private EpgProgramme programme;

	private ProgressPopup progressPopup;
	
	/**
	 * Set by doPost and reset to false in onStart; while it is true, onPause does not overwrite
	 * the stored draft.
	 */
	private boolean posted;
	/**
	 * tweet is the tweet being replied to, taken from the intent; postedTweet is the tweet Twitter
	 * returned on success and goes back in the result intent.
	 */
	private Tweet tweet;
	private Tweet postedTweet;
	private boolean mIsBrandBooking;

    /**
     * Names of posts still awaiting a callback. doPost clears it first, each post adds its name
     * before sending, and each of its callbacks removes the name before calling checkProgress.
     */
    private List<String> pendingActions = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_post_activity);

		mMessage = (EditText) findViewById(R.id.comment_post_activity_text);
		countText = (TextView) findViewById(R.id.comment_post_activity_count);

		mMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
				InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// Posts only when there is text and the key is Send or Done; returning true consumes every
		// editor action, including ignored ones.
		mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(v.getEditableText().length() > 0 && (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE )) {
					doPost();
				}
				return true;
			}
		});
		// Shows the keyboard on entry and resizes the window so the field and count stay above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setPostEnabledState runs first and updateCount second, so a negative count can
				// still switch Post off after the general checks pass.
				setPostEnabledState();
				updateCount();
				// Programmatic setText calls also pass through here, which is how
				// setChickenProgramme resets this flag to false.
				textChangedByUser = !TextUtils.equals(s, generatedMessage);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mChkTwitter = (CheckBox) findViewById(R.id.comment_post_activity_chktwitter);
		mChkTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Checking only sticks if the login checker finds a Twitter connection; otherwise
				// the box is unchecked again, which re-enters this listener with false and removes
				// the hashtag.
				if (isChecked) {
					mLoginChecker.checkUserHasTwitter(SocialPostActivity.this, new LoginChecker.LoginCheckerCallback() {
						@Override
						public void onUserHasConnections() {
							updateTwitterContent(isChecked);
						}

						@Override
						public void onUserDoesNotHaveConnections() {
							mChkTwitter.setChecked(false);
						}

					});
				} else {
					updateTwitterContent(isChecked);
				}

				// The preference is written with the new state straight away, before the login
				// check answers.
				mAppPreferences.setCommentToTwitterDefault(isChecked);
				setPostEnabledState();
			}
		});

		mChkLink = (CheckBox) findViewById(R.id.comment_post_activity_chktwitterlink);
		mChkLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the link changes the limit by TWEET_LINK_LENGTH, so only the count
				// needs recomputing.
				updateCount();
			};
		});

		mChkFacebook = (CheckBox) findViewById(R.id.comment_post_activity_chkfb);
		mChkFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// No action is needed on success; without a Facebook connection the box is
				// unchecked again, re-entering this listener with false.
				if (isChecked) {
					mLoginChecker.checkUserHasFacebook(SocialPostActivity.this, new LoginChecker.LoginCheckerCallback() {
						@Override
						public void onUserHasConnections() {
						}

						@Override
						public void onUserDoesNotHaveConnections() {
							mChkFacebook.setChecked(false);
						}
					});
				}

				mAppPreferences.setCommentToFacebookDefault(isChecked);
				setPostEnabledState();
			}
		});

		mChkBeldetro = (CheckBox) findViewById(R.id.comment_post_activity_chkzb);
		mChkBeldetro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAppPreferences.setCommentToBeldetroDefault(isChecked);
				setPostEnabledState();
			}
		});
		
		beldetroWrapper = findViewById(R.id.comment_post_activity_chkzbwrapper);
		twitterWrapper = findViewById(R.id.comment_post_activity_chktwitterwrapper);
		facebookWrapper = findViewById(R.id.comment_post_activity_chkfbwrapper);
		twitterLinkWrapper = findViewById(R.id.comment_post_activity_chktwitterlinkwrapper);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The screen needs a signed-in user for the token checks in setMode, so it closes without
		// one.
		if (currentUserManager.getCurrentUser() == null) {
			finish();
		} else {
			// The stored draft belongs to one broadcast event id. If the ids match
			// (TextUtils.equals also counts two nulls as equal) the draft is restored; otherwise
			// it is discarded and the new id recorded.
			mBroadcastEventId = getIntent().getStringExtra(BROADCASTEVENTID_INTENTKEY);
			posted = false;
			//Setup the text on the comment field
			if (TextUtils.equals(mBroadcastEventId, mAppPreferences.getCommentBroadcastEventId())) {
				mMessage.setText(mAppPreferences.getUnpostedComment());
			} else {
				mAppPreferences.setUnpostedComment("");
				mAppPreferences.setCommentBroadcastEventId(mBroadcastEventId);
			}
			// A showtime comment passed in replaces any restored draft.
			ShowtimeComment showtimeComment = getIntent().getParcelableExtra(SHOWTIME_COMMENT_INTENTKEY);
			if (showtimeComment != null && showtimeComment.getText() != null){
				mMessage.setText(showtimeComment.getText());
			}
			// Places the cursor after any restored or prefilled text.
			mMessage.setSelection(mMessage.getText().length());

			origin = getIntent().getIntExtra(ORIGIN_INTENTKEY, ORIGIN_PROGRAMME);
			mode = getIntent().getIntExtra(MODE_INTENTKEY, MODE_TWITTER);
			tweet = getIntent().getParcelableExtra(TWEET_INTENTKEY);

			mIsBrandBooking = getIntent().getBooleanExtra(IS_BRAND_BOOKING_INTENTKEY, false);

			// setMode needs mode, tweet and mBroadcastEventId, so it runs only after all extras
			// are read.
			setMode();

			if (mBroadcastEventId != null) {
				// The programme is delivered to onProgrammeLoaded; until then programme stays null
				// and posting is disabled outside the two Twitter modes.
				epg.bindProgramme(mBroadcastEventId, this, true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bus events reach onUserStatusChangedEvent only between onResume and onPause.
		mBus.register(this);
	};

	@Override
	public void onPause() {
		mBus.unregister(this);
		// The hashtag is removed before the draft is saved, so the stored draft is plain text;
		// setMode or onProgrammeLoaded adds it again on return.
		removeTwitterContent();
		String s;
		// The share modes show generated text, which is rebuilt each time, so it is not saved as a
		// draft.
		if (!(mode == MODE_BOOKING || mode == MODE_CHECKIN)) {
			// After a post the draft is left to doPost and the post callbacks, which clear it or
			// store the failed message.
			if (!posted) {
				s = mMessage.getEditableText().toString();
				mAppPreferences.setUnpostedComment(s);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the bindProgramme call in onStart.
		epg.unbindProgramme(this);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comment_post_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Assumes the post action is the first item of comment_post_menu; its enabled state
		// mirrors mPostEnabled, which setPostEnabled and setPostEnabledState keep current by
		// invalidating the menu.
		MenuItem item = menu.getItem(0);
		if(item != null && item.getItemId() == R.id.post) {
			item.setEnabled(mPostEnabled);
		}
		// The share modes relabel the post action with the share title.
		if (mode == MODE_CHECKIN || mode == MODE_BOOKING){
			item.setTitle(R.string.watch_button_share);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, even for items this screen does not handle.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.post:
			doPost();
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Removes the programme's primary hashtag when it ends the text after at least one whitespace
	 * character, then refreshes the count. With no programme or no hashtag the text is left as it
	 * is.
	 */
	protected void removeTwitterContent() {
		if(programme != null && programme.getPrimaryHashtag() != null) {
			String msg = mMessage.getEditableText().toString();
			msg = msg.replaceAll("\\s+" + programme.getPrimaryHashtag() + "$", "");
			mMessage.setText(msg);
			updateCount();
		}
	}
	
	/**
	 * Removes any trailing hashtag first and skips appending when the formatted tag already
	 * appears, so repeated calls never stack tags. Does nothing in the share modes or before the
	 * programme is known.
	 */
	protected void addTwitterContent() {
		removeTwitterContent();
		if(programme != null && programme.getPrimaryHashtag() != null &&
        		mode != MODE_CHECKIN && mode != MODE_BOOKING) {
        	
    		// The comment_hashtag string gives the format, with "{n}" replaced by the primary
    		// hashtag.
    		String hashTag = getResources().getString(R.string.comment_hashtag).replace("{n}",programme.getPrimaryHashtag());
    		
    		String msg = mMessage.getEditableText().toString();
    		if(!TextUtils.isEmpty(programme.getPrimaryHashtag()) && msg != null && !msg.contains(hashTag)) {
    			msg = msg + " " + hashTag;
    		}
    		
    		this.mMessage.setText(msg);
    		updateCount();
    	}
	}

    /**
     * Shows the remaining character count only while posting to Twitter; it can go negative, and a
     * negative count disables Post.
     */
    protected void updateCount() {

        if (postingToTwitter()) {

            int additionalChars = 0;

            // In the share modes postTweet appends the share hashtag, so its length is counted in
            // advance.
            if (mode == MODE_BOOKING || mode == MODE_CHECKIN)
            {
                additionalChars = getResources().getString(R.string.watch_twitter_share_hashtag).length();
            }

            String msg = mMessage.getEditableText().toString();
            // Example: with the link checked and a 100-character message in comment mode, count =
            // 117 - 100 - 0 = 17.
            int count = (getTwitterLimit() - msg.length()) - additionalChars;

            setPostEnabled(count >= 0 && isPostEnabled());

            countText.setText(String.format("%d", count));
            countText.setVisibility(View.VISIBLE);
        }
        else
        {
            countText.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Checking Twitter adds the hashtag, unchecking removes it. The link option is offered only
	 * outside the share modes.
	 */
	public void updateTwitterContent(boolean checked) {
		if (checked) {
			addTwitterContent();
		} else {
			removeTwitterContent();
		}
		if (checked && mode != MODE_BOOKING && mode != MODE_CHECKIN){
			twitterLinkWrapper.setVisibility(View.VISIBLE);
		}
		else{
			twitterLinkWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns 140 without the link and 117 with it.
	 */
	private int getTwitterLimit() {
		return TWEET_LENGTH_LIMIT - (mChkLink.isChecked() ? TWEET_LINK_LENGTH : 0);
	}
	
	private void setTweet(Tweet tweet) {
		this.tweet = tweet;
		if (tweet != null) {
			actionBar.setTitle(R.string.comment_post_activity_reply_twitter_title);
			actionBar.setSubtitle(getResources().getString(R.string.comment_post_activity_reply_twitter_subtitle).replace("{n}","@" + tweet.getScreenName()));		
			if (mode == MODE_TWITTER_REPLY){
				mMessage.setText("@" + tweet.getScreenName() + " ");
				mMessage.setSelection(mMessage.getText().length(),mMessage.getText().length());
			}
		}
	}
	
	/**
	 * Sets the initial checks and row visibility for the mode. Setting a check here runs that
	 * box's listener when its state changes, which writes the preference back and may trigger a
	 * login check.
	 */
	private void setMode() {
		mChkBeldetro.setChecked(mAppPreferences.getCommentToBeldetroDefault());
		// Facebook starts checked only when the saved default is on and the user's Facebook token
		// is valid.
		mChkFacebook.setChecked(currentUserManager.getCurrentUser().isConnectedToFacebookWithValidToken() && mAppPreferences.getCommentToFacebookDefault());
		
		// The Twitter modes hide the Beldetro row. The Facebook visibility set in either branch is
		// decided again just below.
		if (mode == MODE_TWITTER || mode == MODE_TWITTER_REPLY ){
			beldetroWrapper.setVisibility(View.GONE);
			facebookWrapper.setVisibility(View.VISIBLE);
			
			setTweet(tweet);
			addTwitterContent();
		}
		else{
			beldetroWrapper.setVisibility(View.VISIBLE);
			facebookWrapper.setVisibility(View.VISIBLE);
		}
		
		// After this block the Facebook row is visible only in comment mode with a valid Facebook
		// token; setChickenMode shows it again for the share modes.
		if (mode == MODE_COMMENT){
			if (currentUserManager.getCurrentUser().isConnectedToFacebookWithValidToken()){
				facebookWrapper.setVisibility(View.VISIBLE);
			}
			else{
				facebookWrapper.setVisibility(View.GONE);
			}
		}
		else{
			facebookWrapper.setVisibility(View.GONE);
		}

		// The Twitter row needs a valid Twitter token. The Twitter modes force the box on, the
		// other modes take the saved default.
		if (currentUserManager.getCurrentUser().isConnectedToTwitterWithValidToken()){
			twitterWrapper.setVisibility(View.VISIBLE);
            if(mode == MODE_TWITTER || mode == MODE_TWITTER_REPLY){
                mChkTwitter.setChecked(true);
            }
            else {
                mChkTwitter.setChecked(mAppPreferences.getCommentToTwitterDefault());
            }
		}
		else{
			twitterWrapper.setVisibility(View.GONE);
		}
		
		// The link option needs a broadcast event and a visible, checked Twitter box; otherwise it
		// is unchecked so getTwitterLimit stops reserving link space.
		if (mBroadcastEventId != null && twitterWrapper.getVisibility() == View.VISIBLE && mChkTwitter.isChecked()){
			twitterLinkWrapper.setVisibility(View.VISIBLE);
		}
		else{
			mChkLink.setChecked(false);
			twitterLinkWrapper.setVisibility(View.GONE);
		}
		
		// Runs last so that its visibility choices override the ones above.
		if (mode == MODE_CHECKIN || mode == MODE_BOOKING){
			setChickenMode();
		}
		
		// Recomputes the count for the final checkbox states.
		updateCount();
	}
	
	/**
	 * Sends to every chosen destination; each Twitter or Facebook post adds an entry to
	 * pendingActions, and the screen closes when the last one reports back.
	 */
	private void doPost(){

        // Starts a fresh round so names left from an earlier attempt cannot block checkProgress.
        pendingActions.clear();
        if (!(mode == MODE_BOOKING || mode == MODE_CHECKIN)) {
            // The draft is cleared optimistically; failure callbacks store the message again.
            mAppPreferences.setUnpostedComment("");
        }
		// Called before any request so the popup message reflects the checkbox states at the
		// moment of posting.
		showProgress();
		
		// Reply mode always replies, whatever the Twitter checkbox says.
		if(mode == MODE_TWITTER_REPLY)
		{
			postTwitterReply();
		}
		else if (postingToTwitter()) {
			postTweet();
		}

		if (postingToFacebook()) {
            postFacebook();
		}

        final RhetoricalZeeRequest.RhetoricalListener listener = new RhetoricalZeeRequest.RhetoricalListener()
        {
            @Override
            public void onResponse()
            {
                checkProgress();
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                Log.e(TAG, "doPost onErrorResponse(): " + error);
                checkProgress();
            }
        };

        // The share request is not listed in pendingActions; its success and error listeners both
        // call checkProgress, which closes the screen once no tweet or Facebook post is still
        // pending.
        if (mode == MODE_CHECKIN || mode == MODE_BOOKING) {

            // Requires programme to be loaded, which isPostEnabled checks in these modes. The
            // Beldetro and Facebook flags are read from the boxes directly, without the visibility
            // check used by the postingTo helpers.
            BeldetroApplication.get(ConnectorManager.class).shareAction(
                    mMessage.getText().toString(),
                    programme.getBroadcastEventId(),
                    programme.getChannel().getMasterbrandId(),
                    mChkBeldetro.isChecked(),
                    mChkFacebook.isChecked(),
                    textChangedByUser,
                    mode == MODE_BOOKING,
                    listener,
                    errorListener);

            mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_SHARE, getGaShareMap());
        }
        else {
            mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_COMMENT, getGaPostMap());
            // No request is sent for the Beldetro box, so with no tweet or Facebook post
            // outstanding the screen closes here.
            checkProgress();
        }

        // This is set before any callback arrives, so onPause leaves the draft to the post
        // callbacks.
        posted = true;
	}

    /**
     * In the share modes the tweet gets the share hashtag and episode link appended. Every
     * callback removes the Twitter entry and calls checkProgress, so the screen can finish after
     * success or failure.
     */
    private void postTweet() {

        pendingActions.add(ACTION_TWITTER);

        // Outside the share modes only a single space is appended, so "Hello  " becomes "Hello ".
        String aditionalInfo = " ";
        if (mode == MODE_CHECKIN || mode == MODE_BOOKING) {
            String hashtag = getResources().getString(R.string.watch_twitter_share_hashtag);
            String link = "";
            if (this.programme != null) {
                // With no programme the link stays empty and only the hashtag is appended.
                link = mServiceUrls.getCWAEpisodeUrl(programme);
            }
            aditionalInfo = String.format(" %s %s", hashtag, link);
        }

        // Example: message "Great show " with hashtag H and link L gives "Great show H L".
        final String content = mMessage.getEditableText().toString().trim().concat(aditionalInfo);

        BeldetroApplication.get(TwitterPoster.class).tweet(content, new TwitterPoster.TwitterPostCallback() {

            @Override
            public void onTwitterPostSuccess(final Tweet tweet) {
                // Kept so checkProgress can return the tweet to the caller.
                postedTweet = tweet;
                mAppPreferences.setUnpostedComment("");

                if (mode == MODE_CHECKIN || mode == MODE_BOOKING) {
                    Toast.makeText(BeldetroApplication.getInstance(), BeldetroApplication.getInstance().getResources().getString(R.string.toast_share_watching_succeeded), Toast.LENGTH_SHORT).show();
                } else {
                    toastManager.showTwitterPostSuccess();
                }

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostCancelled() {
                // Each failure stores the exact text that was sent, appended hashtag and link
                // included, as the new draft. In the share modes failures show no toast.
                mAppPreferences.setUnpostedComment(content);

                if (mode != MODE_CHECKIN && mode != MODE_BOOKING) {
                    toastManager.showTwitterPostFail();
                }

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostUnauthorized() {
                mAppPreferences.setUnpostedComment(content);

                if (mode != MODE_CHECKIN && mode != MODE_BOOKING) {
                    toastManager.showTwitterPostFail();
                }

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostNoInternetConnectionError() {
                mAppPreferences.setUnpostedComment(content);

                if (mode != MODE_CHECKIN && mode != MODE_BOOKING) {
                    toastManager.showTwitterPostFail();
                }

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostFailed(final int statusCode, final String errorMessage) {
                mAppPreferences.setUnpostedComment(content);

                if (mode != MODE_CHECKIN && mode != MODE_BOOKING) {
                    toastManager.showTwitterPostFail();
                }

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }
        }, false);
    }

    /**
     * Replies to the intent's tweet with the trimmed message and nothing appended. Callbacks keep
     * the same pendingActions contract as postTweet, but toasts are shown in every case.
     */
    private void postTwitterReply() {

        final String content = mMessage.getEditableText().toString().trim();

        pendingActions.add(ACTION_TWITTER);

        // Locale.US keeps the id in ASCII digits whatever the device locale.
        String inReplyToId = String.format(Locale.US, "%d", tweet.getId());

        BeldetroApplication.get(TwitterPoster.class).reply(content, inReplyToId, new TwitterPoster.TwitterPostCallback() {

            @Override
            public void onTwitterPostSuccess(final Tweet tweet) {
                postedTweet = tweet;
                mAppPreferences.setUnpostedComment("");
                toastManager.showTwitterPostSuccess();

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostCancelled() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showTwitterPostFail();

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostUnauthorized() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showTwitterPostFail();

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostNoInternetConnectionError() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showTwitterPostFail();

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }

            @Override
            public void onTwitterPostFailed(final int statusCode, final String errorMessage) {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showTwitterPostFail();

                pendingActions.remove(ACTION_TWITTER);
                checkProgress();
            }
        }, false);

    }

    /**
     * Posts the trimmed message with a link card built from the programme, which must be loaded.
     * Each callback removes the Facebook entry and calls checkProgress, and failures store the
     * message as the draft.
     */
    private void postFacebook() {

        pendingActions.add(ACTION_FACEBOOK);

        // The card links to the programme's episode page and uses its title, description and image
        // template.
        final String url = mServiceUrls.getCWAEpisodeUrl(programme);
        final String content = mMessage.getEditableText().toString().trim();
        final String linkDescription = programme.getDescription();
        final String linkName = programme.getTitle();

        FBPostParams params = new FBPostParams();
        params.setMessage(content);
        params.setPictureUrl(programme.getImageTemplate());
        params.setLink(url);
        params.setLinkName(linkName);
        params.setLinkDescription(linkDescription);

        BeldetroApplication.get(FacebookAccountController.class).postMessage(params, new FacebookAccountController.FBPostCallback() {

            @Override
            public void onFBPostSuccess() {
                mAppPreferences.setUnpostedComment("");
                toastManager.showFacebookPostSuccess();

                pendingActions.remove(ACTION_FACEBOOK);
                checkProgress();
            }

            @Override
            public void onFBPostCancelled() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showFacebookPostFail();

                pendingActions.remove(ACTION_FACEBOOK);
                checkProgress();
            }

            @Override
            public void onFBPostUnauthorized() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showFacebookPostFail();

                pendingActions.remove(ACTION_FACEBOOK);
                checkProgress();
            }

            @Override
            public void onFBPostNoInternetConnectionError() {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showFacebookPostFail();

                pendingActions.remove(ACTION_FACEBOOK);
                checkProgress();
            }

            @Override
            public void onFBPostFailed(final int responseCode, final String errorMessage) {
                mAppPreferences.setUnpostedComment(content);
                toastManager.showFacebookPostFail();

                pendingActions.remove(ACTION_FACEBOOK);
                checkProgress();
            }
        });
    }

    /**
     * Does nothing while a post is still pending. Once the list is empty it sets the result if a
     * tweet applies, hides the popup and finishes.
     */
    private void checkProgress() {

        if (pendingActions.size() == 0) {

            Intent intent = new Intent();

            // In reply mode the result is set even after a failure, with a null tweet. Otherwise
            // it is set only after a successful tweet, and the activity's default result stays in
            // place.
            if (mode == MODE_TWITTER_REPLY || isAValidTweet()) {
                intent.putExtra(TWEET_INTENTKEY, postedTweet);
                setResult(POSTTWEET_RESULT_CODE, intent);
            }

            hideProgress();
            finish();
        }
    }

    private boolean isAValidTweet() {
        return postedTweet != null;
    }

    /**
     * Reuses one popup and picks the message for the most specific combination of destinations;
     * for example, Beldetro and Twitter without Facebook uses comment_progress_comment_twitter.
     */
    private void showProgress() {
        if (progressPopup == null) {
            progressPopup = new ProgressPopup(this);
        }
        
        // If no destination is active none of these branches runs and the popup keeps its previous
        // message.
        if (postingToBeldetro() && postingToTwitter() && postingToFacebook()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_comment_twitter_facebook));
        } else if (postingToBeldetro() && postingToTwitter()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_comment_twitter));
        } else if (postingToBeldetro() && postingToFacebook()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_comment_facebook));
        } else if (postingToTwitter() && postingToFacebook()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_twitter_facebook));
        } else if (postingToBeldetro()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_comment));
        } else if (postingToTwitter()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_twitter));
        } else if (postingToFacebook()) {
        	progressPopup.setMessage(getResources().getString(R.string.comment_progress_facebook));
        }
        
        if (!progressPopup.isShowing()) {
            progressPopup.show();
        }
    }
    
    /**
     * A destination counts only when its row is visible and its box checked, so a checked box in a
     * hidden row is ignored.
     */
    private boolean postingToFacebook() {
    	return facebookWrapper.getVisibility() == View.VISIBLE && mChkFacebook.isChecked();
    }
    
    private boolean postingToTwitter() {
    	return twitterWrapper.getVisibility() == View.VISIBLE && mChkTwitter.isChecked();
    }

    private boolean postingToBeldetro() {
    	return beldetroWrapper.getVisibility() == View.VISIBLE && mChkBeldetro.isChecked();
    }

    private void hideProgress() {
        if (progressPopup != null && progressPopup.isShowing()) {
            progressPopup.dismiss();
        }
    }

	/**
	 * Closes the screen on any status other than CONNECTED.
	 */
	@Subscribe
	public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
		CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
		if (newStatus != CurrentUserManager.UserStatus.CONNECTED) {
			finish();
		}
	}

	/**
	 * Lowers or raises the flag to the given value, for use after the general check; the menu is
	 * refreshed only on a real change.
	 */
	private void setPostEnabled(boolean enabled)
	{
		if(enabled != mPostEnabled) {
			mPostEnabled = enabled;
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Recomputes the flag from isPostEnabled and refreshes the menu only if it changed.
	 */
	private void setPostEnabledState()
	{
		boolean wasEnabled = mPostEnabled;
		mPostEnabled = isPostEnabled();
		if(mPostEnabled != wasEnabled) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Read by onPrepareOptionsMenu to enable or disable the post action.
	 */
	private boolean mPostEnabled ;

    /**
     * Combines four checks: an active destination, non-empty text, a Twitter length limit, and a
     * loaded programme outside the Twitter modes. It does not count the share-mode hashtag;
     * updateCount does that.
     */
    private boolean isPostEnabled() {
    	/**
    	 * Enable if one of service is enabled
    	 */
    	boolean shareEnabled = postingToBeldetro() || postingToFacebook() || postingToTwitter(); 
    	
    	/**
    	 * Enable only id there is a message to post.
    	 */
    	boolean messageEnabled = mMessage.getEditableText().length() > 0;
    	
    	/**
    	 * Enable if not posting to twitter or the message fits the twitter limit
    	 */
        boolean twitterEnabled = true;
        if(postingToTwitter())
        {
            int limit = getTwitterLimit();
            twitterEnabled = mMessage.getEditableText().length() <= limit;
        }
        
        /**
         * Enable if message posted to correct activity 
         */
        boolean activityEnabled = mode == MODE_TWITTER || mode == MODE_TWITTER_REPLY || programme != null;
        
    	// All four checks must pass.
    	return  shareEnabled && activityEnabled && messageEnabled && twitterEnabled;
    }

	/**
	 * Share-mode layout: the Twitter row is always shown, and its box is checked only with the
	 * saved default and a valid token. The link row is hidden and the menu rebuilt so the share
	 * title appears.
	 */
	private void setChickenMode(){

		mChkTwitter.setChecked(mAppPreferences.getCommentToTwitterDefault() && currentUserManager.getCurrentUser().isConnectedToTwitterWithValidToken());
		twitterWrapper.setVisibility(View.VISIBLE);
		twitterLinkWrapper.setVisibility(View.GONE);
		mChkFacebook.setChecked(mAppPreferences.getCommentToFacebookDefault() && currentUserManager.getCurrentUser().isConnectedToFacebookWithValidToken());
		facebookWrapper.setVisibility(View.VISIBLE);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Builds the share text from a string resource chosen by mode and, for check-ins, by whether
	 * the programme is being watched now. The {t}, {c} and {h} placeholders are then filled in.
	 */
	private void setChickenProgramme(EpgProgramme programme) {

		if (mode == MODE_CHECKIN){
			if (TimeUtils.isInTheWatchingBoundaries(programme)){
				actionBar.setTitle(R.string.watching);
				mMessage.setText(R.string.watch_share_message);
			}
			else {
				actionBar.setTitle(R.string.watched);
				mMessage.setText(R.string.watch_share_message_past);
			}
		}
		else{
			actionBar.setTitle(R.string.watch_button_Im_booked_in);
			mMessage.setText(R.string.booked_share_message);
		}
		// The template is set once and read back so the resource text can go through string
		// replacement.
		String message = mMessage.getText().toString();
		message = message.replace("{t}", programme.getTitle());
		message = message.replace("{c}", programme.getChannelName());

		// A programme starting today gets "at " plus the start time in the user's time format; any
		// other day gets "on " plus the weekday.
		if (TimeUtils.isStartingToday(programme)){
			message = message.replace("{h}","at "+DateFormatter.getFormattedTimeUsingUsersPreference(this,programme.getStartTime()));
		}
		else {
			message = message.replace("{h}","on "+DateFormatter.getFormattedDayOfWeek(programme.getStartTime(), false));
		}
 		// Setting the text fires the TextWatcher, which clears textChangedByUser because the text
 		// matches the generated message.
 		generatedMessage = message;
 		mMessage.setText(message);
	}

	/**
	 * Builds the analytics parameters for a share, with action, typ and the platforms list.
	 */
	private Map<String, Object> getGaShareMap()
	{
		Map<String, Object> gaParams = Maps.newHashMap();
		String action = null;
		String typ = "episode";
		// typ stays "episode" for check-ins. A booking is "all-series" for a brand booking and
		// "broadcast" otherwise.
		switch (mode)
		{
			case MODE_CHECKIN:
			{
				if (TimeUtils.isInTheWatchingBoundaries(programme)){
					action = "watching";
				}
				else {
					action = "watched";
				}

				break;
			}
			case MODE_BOOKING:
			{
				action = "bookToWatch";
                if (mIsBrandBooking)
                {
                    typ = "all-series";
                }
                else
                {
                    typ = "broadcast";
                }
				break;
			}
		}
		gaParams.put("action", action);
		gaParams.put("typ", typ);
		List<String> platforms = Lists.newArrayList();
		// Shares always list beldetro, whatever the Beldetro checkbox says.
		platforms.add("beldetro");
		if (postingToFacebook())
		{
			platforms.add("facebook");
		}
		if (postingToTwitter())
		{
			platforms.add("twitter");
		}
		gaParams.put("platforms", platforms);
		return gaParams;
	}

	@Override
	public void onProgrammeLoaded(EpgProgramme programme) {
		// isPostEnabled needs this reference outside the Twitter modes, and doPost and
		// postFacebook read it.
		this.programme = programme;
		actionBar.setTitle(R.string.comment_post_activity_post_title);
		actionBar.setSubtitle(getResources().getString(R.string.comment_post_activity_post_subtitle).replace("{t}",programme.getTitle()));
		if (mode == MODE_CHECKIN || mode == MODE_BOOKING){
			setChickenProgramme(programme);
		}
		// addTwitterContent returned without doing anything while programme was null, so the
		// hashtag is added now.
		if(postingToTwitter())
		{
			addTwitterContent();
		}
	}

    /**
     * Builds the analytics parameters for a comment. Unlike shares, it lists beldetro only when
     * that destination is active, and records whether the post was a reply.
     */
    private Map<String, Object> getGaPostMap() {
        Map<String, Object> gaParams = Maps.newHashMap();

        List<String> platforms = Lists.newArrayList();
        if (postingToBeldetro())
        {
            platforms.add("beldetro");
        }
        if (postingToFacebook())
        {
			platforms.add("facebook");
		}
		if (postingToTwitter())
		{
			platforms.add("twitter");
		}

		gaParams.put("platforms", platforms);
		gaParams.put("reply", mode == MODE_TWITTER_REPLY);

        return gaParams;
    }

	/**
	 * Nothing happens here, so programme stays null and isPostEnabled keeps Post off outside the
	 * two Twitter modes.
	 */
	@Override
	public void onProgrammeNotFound() {
	}
	
	/**
	 * Opens the screen in booking mode for one broadcast event. The origin extra is not set, so
	 * onStart uses ORIGIN_PROGRAMME.
	 */
	public static void startForBookingShare(Context context, String broadcastEventId, boolean isBrandBooking) {
		Intent intent = new Intent(context, SocialPostActivity.class);
		intent.putExtra(SocialPostActivity.MODE_INTENTKEY, MODE_BOOKING);
		intent.putExtra(SocialPostActivity.BROADCASTEVENTID_INTENTKEY, broadcastEventId);
        intent.putExtra(SocialPostActivity.IS_BRAND_BOOKING_INTENTKEY, isBrandBooking);
		context.startActivity(intent);
	}
}
