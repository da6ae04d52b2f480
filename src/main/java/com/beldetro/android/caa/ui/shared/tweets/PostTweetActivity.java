package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.popup.ProgressPopup;

/**
 * Screen for composing a new tweet or a reply. Default text, link and reply id come from intent
 * extras. The default text is set once in onCreate; link and reply id are re-read on every onStart.
 */
public class PostTweetActivity extends ZeeActivityBase {
	
	public static final String LINK_KEY = "link";
	public static final String DEFAULTTEXT_KEY = "defaultText";
	public static final String INREPLYTO_KEY = "isreply";
	public static final String TWEET_KEY = "tweet";
	
	/**
	 * Set as the result only when the poster returns a non-null tweet. The posted tweet is put
	 * under TWEET_KEY.
	 */
	public static final int POSTTWEET_RESULT_CODE = 555;
	// When a link is included it is added to the post, so its length is taken from the 140 chars;
	// for example, with a link of 20 chars we have 120 chars for the user to specify.
	//in case where we dont include a link, we have 140 chars
	private int maxChars = 140;
	
	private Button btnPost;
	private EditText txtPost;
	private CheckBox chkIncludeLink;
	private TextView txtCount;
	private ProgressPopup progressPopup;
	private String link;
	private String inReplyToId;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar.setTitle(R.string.posttweet_title);
		
		setContentView(R.layout.post_tweet_activity);
		
		btnPost = (Button) findViewById(R.id.posttweet_btnpost);
		txtPost = (EditText) findViewById(R.id.posttweet_text);
		chkIncludeLink = (CheckBox) findViewById(R.id.posttweet_chklink);
		chkIncludeLink.setChecked(true); // always default to checked
		txtCount = (TextView) findViewById(R.id.posttweet_count);
		// Set once here, so returning to this screen keeps what the user typed.
		txtPost.setText(getIntent().getExtras().getString(DEFAULTTEXT_KEY));
		
		txtPost.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updatePostCount();				
			}
			
		});
		
		chkIncludeLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {		
				updateMaxChars();
				updatePostCount();
			}
		});
		
		btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {			
				doPost();
			}
		});
		
		TypefaceUtil.setRobotoMedium(txtPost);
		TypefaceUtil.setRobotoRegular(chkIncludeLink);
		TypefaceUtil.setRobotoItalic(txtCount);
		TypefaceUtil.setRobotoMedium(btnPost);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// update the contents of the screen from the provided intent
		if (currentUserManager.getCurrentUser() != null && currentUserManager.getCurrentUser().isConnectedToTwitter()) {
			actionBar.setSubtitle("@" + currentUserManager.getCurrentUser().getSocialNetworks().getTwitter().getScreenName());
		} else {
			actionBar.setSubtitle(null);
		}
		// The intent must carry extras, because getExtras() is dereferenced directly.
		link = getIntent().getExtras().getString(LINK_KEY);
		inReplyToId = getIntent().getExtras().getString(INREPLYTO_KEY);
		// Order matters: maxChars must be current before the count is computed, and the cropping
		// may change the text.
		updateMaxChars();
		updatePostCount();
	}
	
	private void updateMaxChars() {
		// re-set character limits
		if (chkIncludeLink.isChecked() && link != null) {
			maxChars = 140 - link.length();
		} else {
			maxChars = 140;
		}
		
		// setFilters replaces every filter on the field, including any maximum length set in the
		// layout.
		txtPost.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)}); // dynamically sets whatever max length we want
		// LengthFilter only blocks new input, so text that is already too long must be cropped
		// here. The setText triggers afterTextChanged, which refreshes the count.
		if (txtPost.getText().length() > maxChars) { //if the text is already over the limits, crop it.
			txtPost.setText(txtPost.getText().subSequence(0, maxChars));
		}
	}
	
	private void updatePostCount() {
		final int numChars = txtPost.getText().length();
		// Remaining characters. For example, with maxChars 120 and 30 characters typed, this shows
		// 90.
		txtCount.setText(Integer.toString(maxChars - numChars));
		// Posting needs typed text. A link on its own cannot be sent.
		btnPost.setEnabled(numChars > 0);
	}
	
	private void doPost() {
		// Every callback below hides this popup again.
		showProgress();
		String message = txtPost.getText().toString();
		if (chkIncludeLink.isChecked() && link != null) {
			message += " " + link;
		}
		final TwitterPoster.TwitterPostCallback callback = new TwitterPoster.TwitterPostCallback() {
			
			@Override
			public void onTwitterPostSuccess(final Tweet postedTweet) {
				hideProgress();
				if (postedTweet != null) {
					Intent intent = new Intent();
					intent.putExtra(TWEET_KEY, postedTweet);
					setResult(POSTTWEET_RESULT_CODE, intent);
				}
				toastManager.showTwitterPostSuccess();
				finish();
			}
			
			@Override
			public void onTwitterPostCancelled() {
				hideProgress();
				finish();
			}

			// Unauthorized and failed posts keep the screen open with the text intact. Only
			// success and cancel finish it.
			@Override
			public void onTwitterPostUnauthorized() {
				hideProgress();
				toastManager.showTwitterPostFail();
			}
			
			@Override
			public void onTwitterPostNoInternetConnectionError() {
				hideProgress();
				toastManager.showNoInternetConnectionError();				
			}
			
			@Override
			public void onTwitterPostFailed(int statusCode, final String message) {
				hideProgress();
				toastManager.showTwitterPostFail();
			}
		};
		TwitterPoster twitterPoster = BeldetroApplication.get(TwitterPoster.class);
		// Whether an id was passed decides between a reply and a new tweet.
		if (inReplyToId == null) {
			twitterPoster.tweet(message, callback, true);
		} else {
			twitterPoster.reply(message, inReplyToId, callback, true);
		}
	}
	
	private void showProgress() {
		if (progressPopup == null) {
			progressPopup = new ProgressPopup(this);
			progressPopup.setMessage(R.string.posttweet_tweeting);
		}
		if (!progressPopup.isShowing()) {
			progressPopup.show();
		}
	}
	
	private void hideProgress() {
		
		// Assumes showProgress has already created the popup. This is only reached from post
		// callbacks started after showProgress.
		if (progressPopup.isShowing()) {
			progressPopup.dismiss();
		}
	}

}
