/*
 * Holds the shared behaviour of screens where the user writes a post or a reply. The edit text is
 * recounted on every change, and the count enables or disables the post button. The first link
 * typed in the text, or an upload from the picker, becomes an attached content preview. doPost
 * builds a post body from the text, that attachment, the mentions and any sticker, and queues it
 * on the request queue. Shared fields such as mUGCRawJson, mQueryingPossibleUGC and
 * mCharactersUsed decide both the button state and what is sent. Subclasses supply the endpoint,
 * analytics values and button drawing through the abstract methods, and must call initViews after
 * their layout is set, because it looks up views by id.
 */
package com.beldetro.android.caa.ui.posts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.tvrooms.models.UserGeneratedContentPreviewJsonRequest;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.tvrooms.models.data.PostWithMentions;
import com.beldetro.android.caa.tvrooms.models.data.TVRoomContentPostData;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContentPreviewResponse;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.links.Hyperlink;
import com.beldetro.android.caa.ui.shared.links.HyperlinkListener;
import com.beldetro.android.caa.ui.shared.links.LinkEnabledCommentEditTextView;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.JsonRequest;

import images.UploadController;
import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;
import tracking.swrve.SwrveEvent;
import tracking.swrve.SwrveManager;

/**
 * Base activity for composing messages - posting and commenting
 */
public abstract class ComposeActivity extends ZeeActivityBase implements
		HyperlinkListener,
		UploadController.OnCameraButtonClickListener,
		UploadController.OnUploadCompleteListener<UserGeneratedContentPreviewResponse> {

	
	public static final String PLATFORM_BELDETRO = "beldetro";
	public static final String PLATFORM_TWITTER = "twitter";
	/**
	 * Default upper bound for mMaxCharaters; counts above it disable posting in
	 * validateMessageLength.
	 */
	protected static final int POST_MAX_LENGTH = 1000;
	/**
	 * Number of over-limit updates per warning: the toast shows on every third update past the
	 * limit, for example the 3rd and the 6th.
	 */
	private static final int WARN_PER_CHARACTERS = 3;
	
	/**
	 * Set, like the two injected fields below, by the member injector during onCreate, so it is
	 * null before that call.
	 */
	@Inject
	public StickersManager mStickersManager;

	@Inject
	SwrveManager mSwrveManager;
	
	@Inject
	FollowManager mFollowManager;

	protected LinkEnabledCommentEditTextView mText;

	protected TextView mPreviewVideoDuration;

	protected ImageButton mImagePickerCheckBox;

	/**
	 * Length of the trimmed text, refreshed by updateCount on every edit.
	 */
	protected int mCharactersUsed;

	/**
	 * Limit checked against mCharactersUsed; subclasses may assign a different value.
	 */
	protected int mMaxCharaters = POST_MAX_LENGTH;

	/**
	 * Sticker for the next post; addSticker consumes it and resets it to null, so it is sent at
	 * most once.
	 */
	public Sticker mSticker;

	/**
	 * True while a link preview request is in flight; the post button stays disabled for that
	 * time.
	 */
	boolean mQueryingPossibleUGC;

	UploadController<UserGeneratedContentPreviewResponse> mUGCUploadController;
	UserGeneratedContentPreviewResponse mUGCPreviewResponse;
	/**
	 * Raw response of the preview or upload; a non-null value means content is attached, and its
	 * ugc member is what createPostData sends.
	 */
	private String mUGCRawJson;
	private View mPreviewContainer;
	private View mPreviewTextContainer;
	private ZeeNetworkImageView mPreviewImage;
	/**
	 * Top padding taken from the layout, reused on all four sides when the image should show a
	 * border.
	 */
	private int mPreviewImagePaddingForBorder;
	private View mDeleteBtnNoText;
	private View mDeleteBtnWithText;
	/**
	 * URLs whose preview was refused; the list is created on the first refusal and never cleared,
	 * so such a link is not queried again by this activity.
	 */
	private List<String> mRejectedPreviews;

	/**
	 * Counts over-limit updates and is never reset, so the every-third rhythm of warnings carries
	 * across edits.
	 */
	private int mUserWarnedCount;
	
	
	/**
	 * Views are found by id, so the layout must already be set; the upload controller and delete
	 * buttons are only set up when isUgcAllowed is true, which leaves those fields null otherwise.
	 */
	protected void initViews() {
		mText = (LinkEnabledCommentEditTextView) findViewById(R.id.compose_activity_edittext);
		mText.setHyperlinkListener(this);
		mText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recounts after each edit, which also refreshes the post button through
				// validateMessageLength.
				updateCount();
			}
		});
		
		mPreviewContainer = findViewById(R.id.compose_activity_ugc_preview_container);
		// Hidden until content is attached; displayPreview later slides it in.
		mPreviewContainer.setVisibility(View.GONE);
		mPreviewTextContainer = findViewById(R.id.compose_activity_ugc_text_container);
		mPreviewImage = (ZeeNetworkImageView) findViewById(R.id.compose_activity_ugc_image);
		mPreviewImagePaddingForBorder = mPreviewImage.getPaddingTop();
		mPreviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mPreviewVideoDuration = (TextView) findViewById(R.id.compose_activity_ugc_video_duration);
		mImagePickerCheckBox = (ImageButton) findViewById(R.id.compose_activity_image_picker_btn);
		if (!isUgcAllowed()) {
			mImagePickerCheckBox.setVisibility(View.GONE); 
		} else {
			ProgressBar uploadProgressBar = (ProgressBar) findViewById(R.id.compose_activity_upload_progress);
			// Picker uploads report back through onUploadComplete, the same path that trusted link
			// previews take.
			mUGCUploadController = new UploadController<UserGeneratedContentPreviewResponse>(this, UploadController.ImageType.UGC, UserGeneratedContentPreviewResponse.class, mBus);
			mUGCUploadController.initViews(mImagePickerCheckBox, uploadProgressBar);
			mUGCUploadController.setOnCameraButtonClickListener(this);
			mUGCUploadController.setOnUploadCompleteListener(this);
			
			mDeleteBtnNoText = mPreviewContainer.findViewById(R.id.compose_activity_ugc_remove_no_text);
			mDeleteBtnWithText = mPreviewContainer.findViewById(R.id.compose_activity_ugc_remove_with_text);
			// Both delete buttons share one listener; setUGCPreviewText shows only one of them at
			// a time.
			View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeUGC();
				}
			};
			mDeleteBtnNoText.setOnClickListener(onRemoveClickListener);
			mDeleteBtnWithText.setOnClickListener(onRemoveClickListener);
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//make sure dagger can do its thing
		BeldetroApplication.inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The bus listener is registered only while the activity is resumed, so user status events
		// that arrive while paused are not handled.
		mBus.register(mEventBusListener);
		// Alerts are held back while the user is composing and released again in onPause.
		alertManager.pauseAlerting();
	}
	
	@Override 
	protected void onPause() {
		mBus.unregister(mEventBusListener);
		alertManager.resumeAlerting();
		super.onPause();
	}

	@Override
	public void onHyperlinkDetected(Hyperlink link, int linkPos) {
		// Asks for a preview only for the first link in the text (position 0), and only when
		// nothing is attached yet; getPreviewForUrl applies further guards.
		if (isUgcAllowed()) {
			if (linkPos == 0 && link != null && mUGCRawJson == null) {
				getPreviewForUrl(link.getUrl());
			}
		}
		// otherwise just ignore this event.
	}



	@Override
	public void onCameraButtonClicked() {
		mEasyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, getGaFeatureClickMapForCameraButton());
	}
	
	/**
	 * Builds the camera click parameters: feature label, reply or create type, a fixed token, a
	 * fixed second location, and the location only when the subclass returns one.
	 */
	protected Map<String, Object> getGaFeatureClickMapForCameraButton() {
		Map<String, Object> gaParams = Maps.newHashMap();
		gaParams.put("ft", GaFeature.SOCIAL.getLabel());
		gaParams.put("typ", isReply() ? "reply-post" : "create-post");
		gaParams.put("token", "camera");
		GaLocation location = getGaLocation();
		if (location != null) {
			gaParams.put("loc", location.getLabel());
		}
		gaParams.put("loc1", "edit-post");
		return gaParams;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller exists only when UGC is allowed, so results are forwarded only in that
		// case.
		if (mUGCUploadController != null) {
			mUGCUploadController.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onUploadComplete(UserGeneratedContentPreviewResponse ugcPreview, String rawJson) {
		mUGCPreviewResponse = ugcPreview;
		mUGCRawJson = rawJson;
		showPreviewOfUGC(mUGCPreviewResponse);
		updatePostButton();
	}
	
	/**
	 * Separate object that is registered on the bus in onResume; it forwards status events to a
	 * protected method that subclasses can override.
	 */
	private final Object mEventBusListener = new Object() {
		@Subscribe
		public void onUserStatusChangedEvent(UserStatusChangedEvent event) {
			onUserStatusChangedEventInner(event);
		}
		
	};
	
	protected void onUserStatusChangedEventInner(UserStatusChangedEvent event) {
		CurrentUserManager.UserStatus newStatus = event.getUserStatus();
		// The followed users are read when the event arrives, before the friends request starts,
		// and are merged into its result later.
		final Set<Followable> cachedFollowedUsers = mFollowManager.getCachedFollowedEntitesByType(FollowableType.USER);
		
		//load friends just once after a login
		if(newStatus == CurrentUserManager.UserStatus.CONNECTED){
			
			// Every callback outcome unregisters this listener, so it handles only one result per
			// connect event.
			mUserManager.registerBeldetroFriendsListener(new UserManager.GetAllBeldetroFriendsCallback() {
			
				@Override
				public void onGetAllBeldetroFriendsSuccess(List<User> result) {
					if(result != null){
						addCachedFollowedUsers(cachedFollowedUsers, result);
						mText.addUsersToAutoComplete(result);
					}
					mUserManager.unregisterBeldetroFriendsListener(this);
				}
				
				@Override
				public void onGetAllBeldetroFriendsNoInternetConnectionError() {
					mUserManager.unregisterBeldetroFriendsListener(this);
					Logger.e(TAG, "Failed to load friends - no connection");
				}
						
				@Override
				public void onGetAllBeldetroFriendsError() {
					mUserManager.unregisterBeldetroFriendsListener(this);
					Logger.e(TAG, "Failed to load friends - error");
				}
			});
		}
	}

	/**
	 * Appends to result, in place, a User for each cached entity that is a FeedAuthor marked as a
	 * user; entries of another class fail the cast, print a stack trace and are skipped.
	 */
	private void addCachedFollowedUsers(Set<Followable> cachedFollowedUsers, List<User> result) {
		if(!cachedFollowedUsers.isEmpty()){
			for(Followable f : cachedFollowedUsers){
				try {
					FeedAuthor author = (FeedAuthor) f;
					if(author.isUser()){
						User user = new User(author.getId(), author.getName(), author.getImageUrl(), null, author.getDescription());
						result.add(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}

	/**
	 * Over the limit, the button is disabled with true as the second flag and the warning counter
	 * moves on; at or under the limit, updatePostButton decides. For example, with a limit of 1000
	 * and 1001 characters the button is disabled, and the third such update shows the toast.
	 */
	protected void validateMessageLength() {
		boolean okForPosting;
		if (mCharactersUsed > mMaxCharaters) {
			okForPosting = false;
			setPostButtonEnabled(okForPosting, true);
			mUserWarnedCount++;
			if (mUserWarnedCount % WARN_PER_CHARACTERS == 0) {
				//warn user
				warnUser();
			}
		} else {
			updatePostButton();
		}
	}


	/**
	 * Enabled when there is text or attached content and no preview query is running. For example,
	 * empty text with attached content and no query gives enabled, while any text during a query
	 * gives disabled.
	 */
	protected void updatePostButton() {
		boolean enableButton;
		enableButton = (mCharactersUsed > 0 || mUGCRawJson != null) && !mQueryingPossibleUGC;
		setPostButtonEnabled(enableButton, mQueryingPossibleUGC);
	}
	
	/**
	 * Callers pass the query flag as the second argument, true when a post starts, and true when
	 * the text is over the limit.
	 */
	protected abstract void setPostButtonEnabled(boolean okForPosting, boolean doing);


	protected abstract String getPostEndpointUrl();
	
	protected abstract String getGaSocialCommentContentID();
	
	protected abstract String getGaSocialCommentAction();
	
	protected abstract void onPostComplete(FeedContentChronologicalResponse response);
	
	protected abstract void onPostError(VolleyError error);
	
	protected abstract GaLocation getGaLocation();
	
	protected abstract String getGaFeatureClickFeature();
	
	protected abstract String getGaFeatureClickTyp();

	protected abstract void trackSocialComment(MentionSpan[] userMentions,
			String comment, String contentId, String replyToUserId, boolean crossPost);
	
	public abstract boolean isUgcAllowed();
	
	protected abstract boolean isReply();
	
	/**
	 * Does nothing when offline or logged out, and the typed text is kept.
	 */
	public void doPost() {
		// Disables the button and sends the current text, then clears the field and shows the
		// posting hint; postAsync runs before the clear because addMentions reads mention
		// positions from the live text.
		if (currentUserManager.isNetworkConnected() && currentUserManager.isLoggedIn()) {
			setPostButtonEnabled(false, true);
			final String comment = mText.getText().toString();
			postAsync(comment);
			mText.setText("");
			mText.setHint(getResources().getString(R.string.posting));
			
		}
	}
	
	protected void postAsync(final String comment) {
		//we're going need a user context for this
		if (currentUserManager.isNetworkConnected()
				&& currentUserManager.isLoggedIn()) {
			
			// Both tracking events are sent before the request is built, so they are recorded even
			// if the request later fails.
			mSwrveManager.trackEvent(SwrveEvent.SOCIAL);
			mSwrveManager.trackEvent(SwrveEvent.SOCIAL_COMMENT);
			
			// Mentions are read here, while their spans are still in the text that has not been
			// cleared.
			final MentionSpan[] userMentions = mText.getMentions();
	
			TVRoomContentPostData postData = createPostData(comment, userMentions);
			
			// Both callbacks restore the replies hint, replacing the posting hint set when the
			// post was sent, and then hand the result to the subclass.
			final Response.Listener<FeedContentChronologicalResponse> listener = new Response.Listener<FeedContentChronologicalResponse>() {
				@Override
				public void onResponse(FeedContentChronologicalResponse response) {
					mText.setHint(getResources().getString(R.string.tvrooms_replies_hint));
					onPostComplete(response);
				}
			};

			final Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mText.setHint(getResources().getString(R.string.tvrooms_replies_hint));
					onPostError(error);
				}
			};
			

			if (postData.getUgc() != null) {
				// only one post scene presented - skip extra content if
				// sticker was added
				if (postData.hasSticker()) {
					postData.clearUgc();
				}
				// The poll URL is cut out of the text. A leftover of exactly one space, as when
				// the text was the URL followed by a space, becomes an empty body; other leftovers
				// keep their spaces.
				String url = postData.getPollURL();
				if (url != null) {
					String postBody = postData.getContent();
					postBody = postBody.replace(url, "");
					postData.setContent(postBody);
					if (postBody.equals(" ")) {
						postData.setContent("");
					}
				}
			}
			
			// The body is the post data, tagged with the subclass location and queued on the
			// shared queue; the reply arrives on one of the two listeners above.
			GsonZeeRequest<FeedContentChronologicalResponse> request = new GsonZeeRequest<FeedContentChronologicalResponse>(
					TAG, Request.Priority.IMMEDIATE, 1, getPostEndpointUrl(),
					FeedContentChronologicalResponse.class, listener, errorListener);
	
			request.setBody(postData);
			request.setLocation(getGaLocation());
			mVolleyRequestQueue.add(request);
	
			// clean up ------------------------------
	
			mText.setText("");
			mText.setHint(getResources().getString(R.string.posting));
		}
	}
	
	protected Map<String, Object> getGaSocialCommentMap(MentionSpan[] userMentions, boolean crosspostToTwitter, String originalContentId) {
		Map<String, Object> gaParams = Maps.newHashMap();
		List<String> platforms = Lists.newArrayList();
		// The own platform label is always listed, and the second label only when cross-posting.
		platforms.add(PLATFORM_BELDETRO);
		if (crosspostToTwitter) {
			platforms.add(PLATFORM_TWITTER);
		}
		gaParams.put(EasyTracker.GaParams.PLATFORMS.getLabel(), platforms);
		gaParams.put(EasyTracker.GaParams.REPLY_TO_CONTENT_ID.getLabel(), originalContentId);
		
		// Attachment type and URI are reported only while a preview response is held.
		if (mUGCPreviewResponse != null && mUGCPreviewResponse.getUGC() != null) {
			gaParams.put(EasyTracker.GaParams.UGC.getLabel(), mUGCPreviewResponse.getUGC().getGaType());
			gaParams.put(EasyTracker.GaParams.URL.getLabel(), mUGCPreviewResponse.getUGC().getUri());
		}
		
		// Mention ids are split by mention type; a group that stays empty is left out of the map.
		if (userMentions != null) {
			List<String> userMentionsList = Lists.newArrayList();
			List<String> feedMentionsList = Lists.newArrayList();
			for (MentionSpan mention : userMentions) {
				switch (mention.getType()) {
				case FEED_MENTION:
					feedMentionsList.add(mention.getId());
					break;
				case USER_MENTION:
					userMentionsList.add(mention.getId());
					break;
				default:
					break;
				}
			}
			if (!feedMentionsList.isEmpty()) {
				gaParams.put(EasyTracker.GaParams.FEED_MENTIONS.getLabel(), feedMentionsList);
			}
			if (!userMentionsList.isEmpty()) {
				gaParams.put(EasyTracker.GaParams.MENTIONS.getLabel(), userMentionsList);
			}
		}
		GaLocation location = getGaLocation();
		if (location != null) {
			gaParams.put(EasyTracker.GaParams.LOCATION.getLabel(), location.getLabel());
		}
		gaParams.put(EasyTracker.GaParams.ACTION.getLabel(), getGaSocialCommentAction());
		String gaSocialCommentContentID = getGaSocialCommentContentID();
		// The content id is added only when the subclass returns a non-empty value.
		if (!gaSocialCommentContentID.isEmpty()) {
			gaParams.put(EasyTracker.GaParams.CONTENT_ID.getLabel(), gaSocialCommentContentID);
		}

		return gaParams;
	}
	
	protected TVRoomContentPostData createPostData(final String comment,
			final MentionSpan[] userMentions) {
		// Only the ugc member of an object-shaped response is copied into the post; a response
		// that is not an object, or that lacks the member, leaves the post without an attachment.
		TVRoomContentPostData postData = new TVRoomContentPostData(comment);
		if (mUGCRawJson != null) {
			JsonElement previewServiceResponse = new JsonParser().parse(mUGCRawJson);
			if (previewServiceResponse instanceof JsonObject) {
				JsonElement previewServiceUgc = ((JsonObject) previewServiceResponse).get("ugc");
				if (previewServiceUgc != null) {
					postData.setUgc(previewServiceUgc);
				}
			}
		}

		addMentions(postData, userMentions);

		
		addSticker(postData);
		return postData;
	}

	/**
	 * Each mention is stored with its offset and length in the current text; for example, a span
	 * from 5 to 12 gives offset 5 and length 7.
	 */
	protected void addMentions(PostWithMentions post, MentionSpan[] userMentions) {
		if (userMentions != null) {
			Editable chipText = mText.getText();
			for (MentionSpan mention : userMentions) {
				int chipStart = chipText.getSpanStart(mention);
				int chipEnd = chipText.getSpanEnd(mention);
				post.addMention(mention.getType(), mention.getId(), chipStart, chipEnd - chipStart);
			}
		}
	}
	
	/**
	 * The sticker goes at offset 0 with a length two more than its name, so a four-letter name
	 * gives 6. It is then recorded as recent and cleared, so the next post has none.
	 */
	protected void addSticker(PostWithMentions post) {
		if (mSticker != null ){
			post.addSticker(EmbeddedEntity.EmbeddedEntityType.STICKER, mSticker, 0, mSticker.getName().length() + 2); //id + ::
			mStickersManager.addStickerToRecentStickers(mSticker);
			mSticker = null;
		}
		Log.i(TAG, "addSticker(): sticker added to post");
	}

	
	/**
	 * Counts the trimmed text, so leading and trailing spaces are ignored: two spaces, "hi" and
	 * two spaces count as 2, and text of only spaces counts as 0.
	 */
	private void updateCount() {
		int aditionalChars = 0;
		String msg = mText.getEditableText().toString().trim();
		mCharactersUsed = msg.length() + aditionalChars;
		validateMessageLength();
	}

	

	private void warnUser() {
		toastManager.showTvRoomPostTooLong();
	}

	/**
	 * Returns early when UGC is not allowed, when a query is already running or when the URL was
	 * refused before, so at most one preview query runs at a time.
	 */
	protected void getPreviewForUrl(final String url) {
		Logger.d(TAG, "getPreviewForUrl(" + url + ")");
		if (!isUgcAllowed()) {
			Logger.d(TAG, "getPreviewForUrl(" + url + ") Not going to look as UGC not currently allowed");
			return;
		}
		
		if (mQueryingPossibleUGC) {
			Logger.d(TAG, "getPreviewForUrl(" + url + ") Already querying for UGC");
			return;
		}
		
		if (mRejectedPreviews != null && mRejectedPreviews.contains(url)) {
			Logger.d(TAG, "getPreviewForUrl(" + url + ") Not going to look as already rejected");
			return;
		}
		
		//kick off a preview service query
		setQueryingPossibleUGC(true);
		// The query flag set just above keeps the post button disabled until one of the three
		// callbacks below clears it.
		String zuriUrl = mServiceUrls.getZuriPreviewUrl(url);
		final Class<UserGeneratedContentPreviewResponse> responseClass = UserGeneratedContentPreviewResponse.class;
		final UserGeneratedContentPreviewJsonRequest<UserGeneratedContentPreviewResponse> request = new UserGeneratedContentPreviewJsonRequest<UserGeneratedContentPreviewResponse>();
		request.getAsync(zuriUrl, responseClass, new JsonRequest.RequestCompleteCallback<UserGeneratedContentPreviewResponse>() {
			@Override
			public void onSuccess(int statusCode, UserGeneratedContentPreviewResponse response) {
				Logger.d(TAG, "Preview loaded");
				// A trusted result is handled like an upload; a missing or untrusted result puts
				// the URL on the refused list so it is not asked for again.
				if (response.getUGC() != null && response.getUGC().isTrustedHost()) {
					onUploadComplete(response, request.getRawJson());
				} else {
					Logger.d(TAG, "getPreviewForUrl(" + url + ") - rejecting preview because not trusted site");
					if (mRejectedPreviews == null) {
						mRejectedPreviews = new ArrayList<String>();
					}
					mRejectedPreviews.add(url);
				}
				// Cleared after onUploadComplete, so the button is refreshed once more, now with
				// the attachment and no running query.
				setQueryingPossibleUGC(false);
			}

			@Override
			public void onNoInternetConnectionError() {
				Logger.d(TAG, "Preview load failed - no internet");
				setQueryingPossibleUGC(false);
			}

			@Override
			public void onError(int statusCode, String error) {
				Logger.d(TAG, "Preview load failed - " + statusCode + ": " + error);
				setQueryingPossibleUGC(false);
			}
		});
	}
	
	public boolean isPreviewVisible() {
		// False during the short time that displayPreview keeps the container invisible before
		// sliding it in.
		return mPreviewContainer.getVisibility() == View.VISIBLE;
	}

	private void setQueryingPossibleUGC(boolean querying) {
		mQueryingPossibleUGC = querying;
		updatePostButton();
		
	}

	
	private void showPreviewOfUGC(UserGeneratedContentPreviewResponse ugc) {
		// Fills the image and text from the response, uses a fixed label as summary for one
		// presentation class, then disables the picker so only one item is attached until
		// removeUGC.
		Logger.d(TAG, "Got UGC :: " + ugc.toString());

		UserGeneratedContent content = ugc.getUGC();
		setUgcImagePreview(content);
		String subTitle = content.getSummary();

		if (content.getPresentationClass() == UserGeneratedContent.UGCPresentationClass.BELDETRO) {
			subTitle = "Beamly";
		}
		
		setUGCPreviewText(content.getTitle(), subTitle);

		mImagePickerCheckBox.setEnabled(false);
		animatePreviewOfUGC();
	}
	
	protected void animatePreviewOfUGC() {
		// Slides the preview in at once to its resting position 0; subclasses may override this to
		// use a delay or another target.
		displayPreview(false, 0);
	}

	/**
	 * Set the UGC image so that it populates the preview image correctly
	 * 
	 * @param ugc
	 * @return true if there is an image set
	 */
	boolean setUgcImagePreview(UserGeneratedContent ugc) {
		// Content without a presentation class uses the thumb size and a round 60 dp image.
		// Content with a class uses the small preview size, 104 dp, and a video duration when
		// present. With no image URL the image is hidden.
		boolean hasImage = false;
		if (ugc != null) {
			UserGeneratedContent.UGCPresentationClass presentationClass = ugc.getPresentationClass();
			mText.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			String imgUrl = null;

			if (presentationClass != null) {
				imgUrl = ugc.getPreferredImageUriForSize(UserGeneratedContent.UGCImageSize.PREVIEW_SMALL);
			} else {
				imgUrl = ugc.getPreferredImageUriForSize(UserGeneratedContent.UGCImageSize.THUMB);
			}

			if (imgUrl == null) {
				mPreviewImage.setVisibility(View.INVISIBLE);
				// Zero width so that the hidden image takes no horizontal space.
				mPreviewImage.getLayoutParams().width = 0;
				mPreviewVideoDuration.setVisibility(View.GONE);
			} else {
				setUGCImageUrlAndShape(imgUrl, presentationClass == null);
				// configure video
				UserGeneratedContent.UGCVideo video = null;
				if (presentationClass != null){
					video = ugc.getVideo();
				}
				if (video == null) {
					mPreviewVideoDuration.setVisibility(View.GONE);
				} else {
					mPreviewVideoDuration.setVisibility(View.VISIBLE);
					mPreviewVideoDuration.setText(video.getDurationAsString());
				}
				hasImage = true;
			}
		}
		return hasImage;
	}
	
	/**
	 * Starts the animation to show the preview bar at the bottom of this activity
	 *  
	 * @param delay true to start the animation after a delay
	 * @param destY the y position of the preview to animate to
	 */
	protected void displayPreview(boolean delay, final float destY) {
		// keep the preview hidden until it has been measured and can slide in
		mPreviewContainer.setVisibility(View.INVISIBLE);
		
		// Repeats on each animation frame until the container has a height, then shifts it down by
		// that height and slides it to destY.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mPreviewContainer.getHeight() == 0){
					// dimensions haven't been calculated, post to the next frame
					ViewCompat.postOnAnimation(mPreviewContainer, this);
				} else {
					mPreviewContainer.setTranslationY(mPreviewContainer.getHeight());
					mPreviewContainer.setVisibility(View.VISIBLE);
					mPreviewContainer
					.animate()
					.translationY(destY)
					.setInterpolator(new DecelerateInterpolator()).start();
				}
			}
		};
		if (delay) {
			// With delay the first attempt waits 500 ms; in either case the height check above
			// still applies.
			ViewCompat.postOnAnimationDelayed(mPreviewContainer, runnable, 500L);
		} else {
			ViewCompat.postOnAnimation(mPreviewContainer, runnable);
		}
	}

	/**
	 * Sets the width by shape, 60 dp when round and 104 dp otherwise, converted to pixels for the
	 * screen density; a null URL hides the image.
	 */
	void setUGCImageUrlAndShape(String src, boolean isCircle) {
		if (src != null) {
			Logger.d(TAG, "setUGCImageUrlAndShape() image URL: " + src);
			mPreviewImage.setImageUrl(src);
			if (isCircle) {
				mPreviewImage.getLayoutParams().width = (int) Utils.convertDpToPixel(this, 60);
			} else {
				mPreviewImage.getLayoutParams().width = (int) Utils.convertDpToPixel(this, 104);
			}
			mPreviewImage.setVisibility(View.VISIBLE);
		} else {
			mPreviewImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Populates the text preview that appears below comment edittext.
	 * 
	 * @param title
	 *            the title to set. Set to null to hide.
	 * @param summary
	 *            the summary to set. Set to null to hide.
	 * 
	 */
	void setUGCPreviewText(String title, String summary) {
		// The preview counts as having text when title or summary is not null; with text, the
		// image gets a border and the delete button beside the text is shown, otherwise the other
		// delete button is shown.
		boolean visible = updateTextView(R.id.compose_activity_ugc_title,
				title);
		visible |= updateTextView(R.id.compose_activity_ugc_summary, summary);

		if (visible) {
			showImageBorder(true);
			mPreviewTextContainer.setVisibility(View.VISIBLE);
			mDeleteBtnWithText.setVisibility(View.VISIBLE);
			mDeleteBtnNoText.setVisibility(View.GONE);
		} else {
			showImageBorder(false);
			mPreviewTextContainer.setVisibility(View.INVISIBLE);
			mDeleteBtnWithText.setVisibility(View.GONE);
			mDeleteBtnNoText.setVisibility(View.VISIBLE);
		}
	}

	private void showImageBorder(boolean isVisible) {
		if (isVisible) {
			//the image doesn't take up the whole width of the framelayout so the background appears as a border
			mPreviewImage.setPadding(mPreviewImagePaddingForBorder, mPreviewImagePaddingForBorder, mPreviewImagePaddingForBorder, mPreviewImagePaddingForBorder);
		} else {
			//the image should take up the whole width of the framelayout to cover the background
			mPreviewImage.setPadding(0,0,0,0);
		}
		
	}

	// Helper
	private boolean updateTextView(int resource, String text) {
		// Shows the trimmed text, or hides the view for null; an empty string still counts as
		// visible.
		boolean visible = false;
		TextView view = (TextView) findViewById(resource);
		if (text != null) {
			view.setText(text.trim());
			view.setVisibility(View.VISIBLE);
			visible = true;
		} else {
			view.setVisibility(View.GONE);
		}
		return visible;
	}

	protected void removeUGC() {
		// Clears both the parsed and the raw attachment, hides the preview and re-enables the
		// picker; the refused URL list is kept, and the next first link can start a new query.
		mUGCPreviewResponse = null;
		mUGCRawJson = null;
		mPreviewContainer.setVisibility(View.GONE);
		mImagePickerCheckBox.setEnabled(true);
		updatePostButton();
	}

}
