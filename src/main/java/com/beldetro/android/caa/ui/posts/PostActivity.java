/*
 * Base compose screen for posting to a feed, or for crossposting shared feed content, with an
 * optional copy to Twitter. onCreate injects dependencies and builds the close/post bar and the
 * views, then reads a share intent: a parcelled FeedContent becomes a crosspost preview, plain
 * text fills the editor with its hashtags resolved to mentions, and images go to the upload
 * controller. postAsync sends a crosspost when both content and a subclass endpoint exist, and the
 * inherited post otherwise. Both paths end in onPostComplete or onPostError, and a checked Twitter
 * box makes completion tweet the returned content before finishing.
 */
package com.beldetro.android.caa.ui.posts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.tvrooms.models.data.CrosspostPostData;
import com.beldetro.android.caa.tvrooms.models.data.TVRoomContentPostData;
import com.beldetro.android.caa.ui.shared.StylingSpannableFactory;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarTwoButtonCabView;
import com.beldetro.android.caa.ui.shared.links.LinkEnabledCommentEditTextView;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker.GaEvent;
import tracking.easytracker.beldetro.EasyTracker.GaParams;
import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;
import tracking.swrve.SwrveEvent;

/**
 * Activity for Posts (Comments / Replies)
 * 
 * Extends the normal ComposeActivity
 * 
 */
public abstract class PostActivity extends ComposeActivity {

    /**
     * Used both as the log tag and as the tag of the crosspost request.
     */
    private static final String TAG = PostActivity.class.getSimpleName();

    /**
     * Holds the parcelled FeedContent to crosspost; it is read only from ACTION_SEND intents that
     * carry a MIME type.
     */
    public static final String EXTRA_CROSSPOST = "crosspost";
    /**
     * getFeedId checks this extra third, after entity_id and room_id.
     */
    public static final String EXTRA_USER_ID = "user_id";
    /**
     * When a shared plain-text intent carries this link, its preview is fetched and the text is
     * set without gathering links.
     */
    public static final String EXTRA_URL = "url";
    
    /** id and type names sent to Ga */
    public static final String ORIGINAL_CONTENT_ID = "-1";
    /**
     * ACTION value of the event sent when a crosspost request starts.
     */
    public static final String SHARE_TO_WALL = "share-to-wall";

    @Inject
    AppPreferences mAppPreferences;
    @Inject
    BlabberApi mBlabberApi;
    
    /** Custom CAB for this activity (has close & post) */
    private ActionBarTwoButtonCabView mCab;
    /**
     * Set once postAsync has started a post; onDestroy then skips the close event.
     */
    private boolean mPosted;
    /** The Id of the feed this post is made in (entity, room, user or the current user) */
    private String mFeedId;
    /**
     * The Feed Content the user wants to crosspost (if the PostActivity is being launched from a Share Intent coming from another Beldetro activity). If null, no crossposting is going to
     * happen, and this is a regular Beldetro comment/reply activity.
     */
    private FeedContent mCrosspostedContent;

    protected String mOrigin;

    /** The twitter checkbox and statics for this form */
    private CheckBox mTwitterChk;
    
    /** This is text to show user name and tags, only for twitter */
    private TextView mUserInfo;
    private TextView mTextCount;
    
	/**
	 * Mentions taken from the editor when a post starts; onPostComplete reads them again for the
	 * social-comment event.
	 */
	private MentionSpan[] userMentions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills mAppPreferences and mBlabberApi; this must run before replaceHashMentions below
        // uses mBlabberApi.
        BeldetroApplication.inject(this);
        // Runs before the intent is read, so mCrosspostedContent is still null here.
        initActionBar();
        setContentView(R.layout.post_activity);
        // Also runs before the intent is read, so the isUgcAllowed check inside initViews sees no
        // crosspost yet.
        initViews();
        
        //disable android home as an up affordance to get back
        actionBar.setDisplayHomeAsUpEnabled(false);

        Intent in = getIntent();
        String action = in.getAction();
        String type = in.getType();
        // Coming from a share Intent
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            mCrosspostedContent = in.getParcelableExtra(EXTRA_CROSSPOST);
            if (mCrosspostedContent != null) { // Crossposting
                showPreviewOfCrosspost(mCrosspostedContent);
                mText.addContentAuthorsToAutoComplete(mCrosspostedContent);
            } else {
                // Post standard text; the intent may carry a link to preview in its url extra
                if ("text/plain".equals(type)) {
                    String textToShow = in.getStringExtra(Intent.EXTRA_TEXT);
                    String ugcUrl = in.getStringExtra(EXTRA_URL);
                    // With a link, the text is set as-is and the link is previewed. Without one,
                    // links are gathered from the text and the cursor moves to its end. If both
                    // extras are null, nothing is set.
                    if(ugcUrl != null){
                    	mText.setText(textToShow);
                    	getPreviewForUrl(ugcUrl);
                    }else if (textToShow != null){
                    	mText.setTextAndGatherLinks(textToShow);
                    	mText.setSelection(textToShow.length()); // put the cursor at the end of the text
						
                    }
                    // Runs for every text/plain share; each word that starts with # triggers its
                    // own asynchronous mention lookup.
                    replaceHashMentions(mText);
                } else if (type.startsWith("image/")) {
                    // Post image in intent.
                    mUGCUploadController.onReceivedSharedImage(in);
                }
            }
        }

        // Sent later as the LOCATION of the crosspost event and may be null.
        mOrigin = in.getStringExtra("origin");
        mFeedId = getFeedId(in);

        // Paired with the close event in onDestroy, which is sent only when nothing was posted.
        trackFeatureClick("start");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restoring the box from preferences can fire its listener, which repeats the Twitter
        // account check and writes the preference back.
        setTwitterCheckbox();
        updateUserAccountInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Close is tracked only for sessions where postAsync never ran, whatever the reason the
        // activity is destroyed.
        if (!mPosted) {
            trackFeatureClick("close");
        }
    }

    @Override
    protected boolean isReply() {
        return false;
    }

    @Override
    public boolean isUgcAllowed() {
        // UGC attachments are allowed only for regular posts; a crosspost carries the shared
        // content instead.
        return mCrosspostedContent == null;
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView destinationTextView = (TextView) findViewById(R.id.post_activity_destination);
        populateDestinationTextView(destinationTextView);

        mUserInfo = (TextView) findViewById(R.id.post_activity_user_info);
       
        // Twitter chk
        mTwitterChk = (CheckBox) findViewById(R.id.post_activity_chktwitter);
        // Unchecked before the listener is attached, so this call never fires it; onStart applies
        // the saved choice later.
        mTwitterChk.setChecked(false);
        // Twitter chk listener
        mTwitterChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking needs a connected Twitter account. Without one, the callback unchecks
                // the box, which runs this listener again with false and hides the account info.
                if (isChecked) {
                    mLoginChecker.checkUserHasTwitter(PostActivity.this, new LoginChecker.LoginCheckerCallback() {

                        @Override
                        public void onUserHasConnections() {
                            mUserInfo.setVisibility(View.VISIBLE);
                            updateUserAccountInfo();
                        }

                        @Override
                        public void onUserDoesNotHaveConnections() {
                            mTwitterChk.setChecked(false);
                        }
                    });
                } else {
                    mUserInfo.setVisibility(View.INVISIBLE);
                }
                // Saves the choice as the default for later sessions, then switches the length
                // limit to 140 when checked and 1000 otherwise.
                mAppPreferences.setCommentToTwitterDefault(isChecked);
                setMaximumCharacters();
            }
        });

        // Subclasses that do not offer Twitter get neither the box nor the account line.
        if (!isTwitterCrossPostingAllowed()) {
            mTwitterChk.setVisibility(View.GONE);
            mUserInfo.setVisibility(View.GONE);
        }
        
        if (isUgcAllowed()) { // set hint
            mText.setHint(R.string.tvrooms_post_text_hint_with_ugc);
        }
        
        // show the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Focus goes to the editor together with the visible-keyboard input mode set just above.
        mText.requestFocus();
    }
    
    /**
     * Takes the first extra present in the order entity_id, room_id, user_id, and falls back to
     * the current user's id. It returns null for a null intent, or when no extra and no current
     * user exist. Example: an intent with both room_id and user_id gives the room id.
     */
    private String getFeedId(Intent in){
    	String id = null;
    	if(in !=null){
    		CurrentUser user = currentUserManager.getCurrentUser();
	    	if(in.hasExtra("entity_id")){
	    		id = in.getStringExtra("entity_id");
	    	}else if(in.hasExtra("room_id")){
	    		id = in.getStringExtra("room_id");
	    	}else if(in.hasExtra(EXTRA_USER_ID)){
	    		id = in.getStringExtra(EXTRA_USER_ID);
	    	}else if(user !=null){
				id = user.getId();
	    	}
    	}
    	return id;
    }

    private void populateDestinationTextView(TextView destinationTextView) {
        String destinationName = getDestinationName();
        // The destination name is formatted into the string resource and styled before it is
        // shown.
        String formattedString = getString(R.string.post_activity_to, destinationName);
        Spannable spannableText = StylingSpannableFactory.getInstance().newSpannable(formattedString);
        destinationTextView.setText(spannableText);
    }

    /** Return the NAME of the destination of this post: room name, tv show name, user name... */
    protected abstract String getDestinationName();

    /**
     * A null URL turns crossposting off: crosspostAsync then returns false and postAsync falls
     * back to a regular post.
     */
    protected abstract String getCrosspostEndpointUrl();

    protected abstract boolean isTwitterCrossPostingAllowed();

    @Override
    protected void setPostButtonEnabled(boolean enabled, boolean doNotOverride) {
        // A crosspost can be posted even without text, unless told not to override
        boolean buttonEnabled = !doNotOverride ? enabled | mCrosspostedContent != null : enabled;
        // The right CAB button is the post button.
        mCab.getCabRight().setEnabled(buttonEnabled);
    }

    private void initActionBar() {
        mCab = getTwoButtonCAB();

        // Configure left and right button (post and close)
        mCab.setLeft(R.string.cab_left_close, R.drawable.ic_menu_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCab.setRight(R.string.tvrooms_replies_cab_right, R.drawable.ic_post_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPost();
            }
        });

        // Starts disabled, because mCrosspostedContent is still null at this point and cannot
        // force the button on.
        setPostButtonEnabled(false, false);
        setTwoButtonCabActive(true);

    }

    private void setTwitterCheckbox() {
        // The saved default is applied only when Twitter is offered and the user is logged in to
        // Twitter; otherwise the box keeps its current state.
        if (isTwitterCrossPostingAllowed() && currentUserManager != null && currentUserManager.isLoggedInToTwitter()) {
            // Set the twitter check of "post to twitter" according to twitter
            // preferences
            mTwitterChk.setChecked(mAppPreferences.getCommentToTwitterDefault());
        }
        setMaximumCharacters();
    }

    private void setMaximumCharacters() {
        // validateMessageLength then checks the current text against the new limit, so switching
        // Twitter on can make existing text too long.
        mMaxCharaters = mTwitterChk.isChecked() ? 140 : 1000;
        this.validateMessageLength();
    }

    private void updateUserAccountInfo() {
        // The account line shows @ plus the screen name, and only while the user is logged in to
        // Twitter.
        if (currentUserManager != null && currentUserManager.isLoggedInToTwitter()) {
            String twitterScreenName = currentUserManager.getCurrentUser().getTwitterScreenName();
            mUserInfo.setText(getResources().getString(R.string.tvrooms_post_share_to_twitter, "@" + twitterScreenName));
        }
    }

    private void showPreviewOfCrosspost(FeedContent crosspostedContent) {
        // When the shared item is itself a crosspost, the inner content is previewed instead.
        FeedContent preview = selectMostSpecificContentForPreview(crosspostedContent);

        FeedAuthor author = preview.getAuthor();
        String previewText = findBestAbstractText(preview);
        setUGCPreviewText(author.getName(), previewText);

        // When there is no UGC to preview, the author's image is shown instead and the video
        // duration is hidden.
        boolean thereIsUGCPreview = setUgcImagePreview(preview.getUGC());

        if (!thereIsUGCPreview) {
            setUGCImageUrlAndShape(author.getImageUrl(), true);
            mPreviewVideoDuration.setVisibility(View.GONE);
        }

        // Do not show the bottom part of the ugc post activity visualization,
        // as we are crossposting, and we do not need that bottom part to decide
        // how to post
        View tvRoomPostBottom = findViewById(R.id.post_content_bottom);
        // Hidden rather than removed, and its height is cut to one padding so its space mostly
        // disappears.
        tvRoomPostBottom.setVisibility(View.INVISIBLE);

        // Shrink the hidden bottom part down to a padding
        tvRoomPostBottom.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.padding);

        // Shows the crosspost preview right away with a delay of 0.
        displayPreview(true, 0);
    }

    private FeedContent selectMostSpecificContentForPreview(FeedContent crosspostedContent) {
        return crosspostedContent.hasCrosspostContent() ? crosspostedContent.getCrosspostContent() : crosspostedContent;
    }

    /**
     * The UGC title wins; the content text is used when there is no UGC or its title is null. The
     * result can still be null.
     */
    private String findBestAbstractText(FeedContent feedContent) {
        String ret = null;

        if (feedContent.getUGC() != null) {
            ret = feedContent.getUGC().getTitle();
        }
        if (ret == null) {
            ret = feedContent.getContent();
        }

        return ret;
    }

    @Override
    protected void postAsync(String text) {
        // The crosspost path is tried first; both branches store the editor's mentions in
        // userMentions.
        boolean crosspostAsync = crosspostAsync(text);
        if (crosspostAsync) {
            trackCrosspostCompletion();
        } else {
            userMentions = mText.getMentions();
            super.postAsync(text);
        }
        // Set as soon as a request starts, whether or not it later succeeds, so closing after a
        // failed post sends no close event.
        mPosted = true;
    }


    @Override
    protected TVRoomContentPostData createPostData(String text, MentionSpan[] mentions) {
        TVRoomContentPostData postData = super.createPostData(text, mentions);
        // Tells the server whether this post should also be linked for Twitter, based on the
        // checkbox.
        postData.setTweetLink(mTwitterChk.isChecked());
        return postData;
    }

    private void trackCrosspostCompletion() {
        Map<String, Object> params = Maps.newHashMap();
        params.put(GaParams.FEATURE.getLabel(), GaFeature.SOCIAL.getLabel());
        params.put(GaParams.ACTION.getLabel(), SHARE_TO_WALL);
        params.put(GaParams.LOCATION.getLabel(), mOrigin);
        // Content id and type are added only when a crosspost exists.
        if (mCrosspostedContent != null) {
            params.put(GaParams.ID.getLabel(), mCrosspostedContent.getContentId());
            params.put(GaParams.TOKEN.getLabel(), mCrosspostedContent.getContentType());
        }

        mEasyTracker.trackEvent(GaEvent.FEATURE_CLICK, params);
    }

    @Override
    protected void onPostComplete(FeedContentChronologicalResponse response) {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	// A null response comes from the crosspost path and finishes at once, with no comment
    	// tracking and no tweet.
    	if(response != null){
    		// Tracking needs a first returned item with a content id; the Twitter step below runs
    		// either way.
    		if(response.getContent() !=null && !response.getContent().isEmpty() && response.getContent().get(0)!=null && response.getContent().get(0).getContentId() !=null){
    			trackSocialComment(userMentions, response.getContent().get(0).getContentId(), ORIGINAL_CONTENT_ID, mFeedId, false);
    		}else{
    			Log.e(TAG, "onPostComplete: wanted to log but couldn't find content in repsonse");
    		}
    	
	        if (mTwitterChk.isChecked()) {
	            // Twitter post, then activity finish calling postToTwitter
	            postToTwitter(response);
	        } else {
	            // Finish activity directly.
	            finish();
	        }
    	}else{
    		finish();
    	}
    }

    @Override
    protected void onPostError(VolleyError error) {
        // The activity stays open after an error: the keyboard is hidden, the post button is
        // enabled again for a retry, and the toast depends on the error type.
        hideKeyboard();
        setPostButtonEnabled(true, false);
        if (error instanceof NoConnectionError) {
            toastManager.showNoInternetConnectionError();
        } else {
            toastManager.showGenericServerError();
        }
    }

    private void postToTwitter(FeedContentChronologicalResponse response) {
        // Nothing to tweet without returned content, so the activity just finishes.
        if (response.getContent() == null || response.getContent().isEmpty()) {
            finish();
        } else {
            final FeedContent content = response.getContent().get(0);
            // Only the Twitter text that the server returns for the first item is tweeted; empty
            // text skips Twitter.
            if (TextUtils.isEmpty(content.getTwitterContent())) {
                finish();
            } else {
                TwitterPoster twitterPoster = BeldetroApplication.get(TwitterPoster.class);
                // Without a poster, the user is told the Twitter post failed but the room post
                // succeeded.
                if (twitterPoster == null) {
                    toastManager.showTwitterPostFailButRoomPostSucceeded();
                    finish();
                } else {
                    // Every callback finishes the activity; only success shows the success toast
                    // and tracks the share event.
                    twitterPoster.tweet(content.getTwitterContent(), new TwitterPoster.TwitterPostCallback() {

                        @Override
                        public void onTwitterPostSuccess(Tweet tweet) {
                            toastManager.showTwitterPostSuccess();
                            mEasyTracker.trackEvent(GaEvent.SOCIAL_SHARE, getGaSocialShareMap(content));
                            finish();
                        }

                        @Override
                        public void onTwitterPostCancelled() {
                            finish();
                        }

                        @Override
                        public void onTwitterPostUnauthorized() {
                            toastManager.showTwitterPostFailButRoomPostSucceeded();
                            finish();
                        }

                        @Override
                        public void onTwitterPostNoInternetConnectionError() {
                            toastManager.showTwitterPostFailButRoomPostSucceeded();
                            finish();
                        }

                        @Override
                        public void onTwitterPostFailed(int statusCode, String twitterErrorMessage) {
                            toastManager.showTwitterPostFailButRoomPostSucceeded();
                            finish();
                        }
                    }, false);
                }
            }
        }
    }

    private boolean crosspostAsync(String text) {
        // Both the shared content and a subclass endpoint are needed; otherwise it returns false
        // and sends nothing.
        if (mCrosspostedContent != null && getCrosspostEndpointUrl() != null) {
            CrosspostPostData postData = new CrosspostPostData(text, mCrosspostedContent);
            // The subclass adds its own destination fields to the crosspost body.
            addDestinationToCrosspost(postData);
            userMentions = mText.getMentions();
            addMentions(postData, userMentions);
            
            RhetoricalZeeRequest.RhetoricalListener crosspostPosterCompletionCallback = new RhetoricalZeeRequest.RhetoricalListener() {

                @Override
                public void onResponse() {
                    // The response carries no body, so onPostComplete gets null and finishes
                    // directly.
                    onPostComplete(null);
                }
            };
            Response.ErrorListener crosspostPosterErrorCallback = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onPostError(error);
                }
            };

            // An immediate-priority POST to the subclass endpoint, with the body set just below
            // before it is queued.
            RhetoricalZeeRequest crosspostPoster = new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, Request.Method.POST, getCrosspostEndpointUrl(), crosspostPosterCompletionCallback, crosspostPosterErrorCallback);
            crosspostPoster.setBody(postData);

            mVolleyRequestQueue.add(crosspostPoster);
            return true;
        }
        return false;
    }

    protected abstract void addDestinationToCrosspost(CrosspostPostData postData);

    private void hideKeyboard() {
        // The keyboard is hidden only when it is showing.
        if (isKeyboardShowing()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
        }
    }

    /**
     * Feature and type come from ComposeActivity getters; the location is added only when it is
     * non-null.
     */
    private void trackFeatureClick(String action) {
        Map<String, Object> params = Maps.newHashMap();
        params.put(GaParams.FEATURE.getLabel(), getGaFeatureClickFeature());
        params.put(GaParams.TYPE.getLabel(), getGaFeatureClickTyp());
        params.put(GaParams.ACTION.getLabel(), action);
        GaLocation gaLocation = getGaLocation();
        if (gaLocation != null) {
            params.put(GaParams.LOCATION.getLabel(), gaLocation.getLabel());
        }
        mEasyTracker.trackEvent(GaEvent.FEATURE_CLICK, params);
    }

    @Override
    protected void trackSocialComment(MentionSpan[] mentions, String contentId, String originalContentId, String feedId, boolean isSticker) {
        // The map is built with the checkbox state and the constant ORIGINAL_CONTENT_ID; the reply
        // flag, content id and feed id are added on top. A Swrve post-complete event is also sent.
        Map<String, Object> params = getGaSocialCommentMap(mentions, mTwitterChk.isChecked(), ORIGINAL_CONTENT_ID);
        params.put(GaParams.REPLY.getLabel(), isReply());
        params.put(GaParams.CONTENT_ID.getLabel(), contentId);
        params.put(GaParams.FEED_ID.getLabel(), feedId);
        mEasyTracker.trackEvent(GaEvent.SOCIAL_COMMENT, params);
        mSwrveManager.trackEvent(SwrveEvent.COMPOSE_BTN_POST_COMPLETE);
    }

    /**
     * Built only after a successful tweet. Twitter is the only platform, with the share id from
     * getTwitterSid. Location and UGC type are added when present.
     */
    protected Map<String, Object> getGaSocialShareMap(FeedContent content) {
        Map<String, Object> map = Maps.newHashMap();
        map.put(GaParams.ACTION.getLabel(), "feedItem");
        map.put(GaParams.ENTITY_ID.getLabel(), content.getContentId());
        map.put(GaParams.TYPE.getLabel(), content.getContentType());
        map.put(GaParams.TOKEN.getLabel(), content.getContentType());
        map.put(GaParams.USER_OWNED.getLabel(), true);
        final GaLocation gaLocation = getGaLocation();
        if (gaLocation != null) {
            map.put(GaParams.LOCATION.getLabel(), gaLocation.getLabel());
        }

        List<String> platforms = Lists.newArrayList();
        platforms.add("twitter");
        map.put(GaParams.PLATFORMS.getLabel(), platforms);

        Map<String, String> share = Maps.newHashMap();
        share.put(GaParams.PLATFORM.getLabel(), "twitter");
        share.put(GaParams.SHARE_ID.getLabel(), content.getTwitterSid());
        map.put(GaParams.SHARES.getLabel(), Lists.newArrayList(share));

        // The UGC type is reported only when a preview response with UGC was loaded.
        if (mUGCPreviewResponse != null && mUGCPreviewResponse.getUGC() != null) {
        	map.put(GaParams.UGC.getLabel(), mUGCPreviewResponse.getUGC().getGaType());
        }
        return map;
    }

    @Override
    protected void removeUGC() {
        // Crossposted content cannot be removed; only regular posts pass removal on to
        // ComposeActivity.
        if (mCrosspostedContent == null) {
            super.removeUGC();
        }
    }
	
	private void replaceHashMentions(LinkEnabledCommentEditTextView commentEditText){
		String text = commentEditText.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			// The text is split only on single spaces, so a tag followed by a newline or
			// punctuation reaches the lookup with those characters. Example: "hi #news" triggers
			// one lookup for "#news".
			String[] split = text.split(" ");
			for (String word : split) {
				if (word.startsWith("#")) { // hash tag, look up a mention for it
					replaceMentionWithBlabberRecommendation(word, commentEditText);
				}
			}
		}
    }
	
	private void replaceMentionWithBlabberRecommendation(final String entry, final LinkEnabledCommentEditTextView commentEditText){
		
		// Asks BlabberApi for mentions that match the tag and replaces the tag in the editor with
		// the first result.
		mBlabberApi.getMentions(entry, null,new Response.Listener<MentionsResponse>() {

			@Override
			public void onResponse(MentionsResponse response) {
				// Empty or null results leave the text unchanged, and so do errors, which are
				// ignored.
				if(response!=null && response.getMentions()!=null && response.getMentions().size()>0){
					MentionsResponse.MentionResponse mentionResponse = response.getMentions().get(0);
					MentionModel mentionForResponse = BlabberApi.getMentionsModelForResponse(mentionResponse);
					commentEditText.replaceTextWithMention(entry ,mentionForResponse);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				 // do nothing
			}
		});
	}
	
	
}
