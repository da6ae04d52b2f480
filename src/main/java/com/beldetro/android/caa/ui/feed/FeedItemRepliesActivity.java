/*
 * Shows one feed post with its replies and lets the user reply with text, an uploaded image
 * preview or a sticker. onCreate reads the extras written by the nested IntentBuilder, then either
 * shows the post passed in or fetches it by content id over Volley; once the post is known,
 * populateMainCommentDetails wires up the header and the list. A FeedDownloadManager loads the
 * replies, and its first-download callback hides the spinner and seeds mention autocomplete.
 * Posting goes through the inherited postAsync; onPostComplete stores the reply locally, tracks
 * it, resets the compose UI and appends the reply to the adapter. onPause cancels requests tagged
 * TAG, and onResume re-issues a post fetch that was cut off.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.CommentPostEvent;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemRepliesAdapter;
import com.beldetro.android.caa.home.feed.FeedRepliesModel;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.stickers.tracking.StickerMetaData;
import com.beldetro.android.caa.stickers.ui.StickersViewHolder;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContentPreviewResponse;
import com.beldetro.android.caa.ui.posts.ComposeActivity;
import com.beldetro.android.caa.ui.posts.MentionSpan;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public class FeedItemRepliesActivity extends ComposeActivity {

    private static final String LOG_TAG = FeedItemRepliesActivity.class.getSimpleName();
    /**
     * Also the tag on every Volley request made here, so cancelAll(TAG) in onPause drops them.
     */
    private static final String TAG = FeedItemRepliesActivity.class.getSimpleName();

    /**
     * Extra keys shared by IntentBuilder.getIntent, which writes them, and onCreate, which reads
     * them.
     */
    public static final String EXTRAS_CONTENT = "content";
    public static final String EXTRAS_CONTENT_ID = "content_id";
    public static final String EXTRAS_FEED_CONTEXT = "feed_context";
    public static final String EXTRAS_WANT_TO_REPLY = "want_to_reply";
    public static final String EXTRAS_LIKE_AFTER_LAUNCH = "like_after_launch";
    public static final String EXTRAS_USER = "user";

    public static final int POST_SCROLL_TO_BOTTOM_DELAY = 500;

    /**
     * Delay in milliseconds that openSoftKeyboard waits before focusing the field and showing the
     * keyboard.
     */
    private static final int KEYBOARD_CLOSE_DELAY = 500;

    /**
     * Last successful post response; getStickerId digs the sticker id out of its first item.
     */
    private FeedContentChronologicalResponse mResponse;

    /**
     * Injected fields are set by the BeldetroApplication.inject call in onCreate, which runs
     * before anything here reads them.
     */
    @Inject
    protected CurrentUserManager mCurrentUserManager;

    @Inject
    protected VolleyRequestQueue mVolleyRequestQueue;

    @Inject
    protected FeedUrls mFeedUrls;

    @Inject
    protected ToastManager mToastManager;

    @Inject
    protected LocallyModifiedFeedContent mFeedContentStore;

    /**
     * Comes from the intent and supplies the URLs, GA values and replies activity class used
     * throughout.
     */
    protected FeedContext mFeedContext;

    private FeedItemRepliesAdapter mAdapter;
    /**
     * Identifies the post; taken from the extra, or from the post itself, and used for both the
     * fetch URL and the reply endpoint.
     */
    private String mContentId;
    /**
     * Null until a post is passed in or fetched; populateMainCommentDetails sets it.
     */
    private FeedContent mOriginalPost;
    /**
     * One-shot flag: onResume opens the keyboard once and then clears it.
     */
    private boolean mWantsToReply;
    private boolean mLikeAfterLaunch;

    private InputMethodManager mInputMethodManager;
    private View mLoadingView;
    private ImageButton postButton;
    private ImageButton stickersImageButton;
    private View stickersIconsSeparator;
    private StickersViewHolder mStickersViewHolder;

    private FeedDownloadManager mFeedDownloadManager;
    private User mProfileUser;
    /**
     * True from handleDeepLink until either of its listeners runs.
     */
    private boolean mDeepLinkInFlight;
    /**
     * Set in onPause when a fetch was cut off, so onResume fetches again.
     */
    private boolean mRetryDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Injection has to come before handleDeepLink, which needs mFeedUrls and
        // mVolleyRequestQueue.
        BeldetroApplication.inject(this);

        setContentView(R.layout.feed_item_replies_activity);

        // read intent extras
        Intent intent = getIntent();
        // Without an intent, every reference stays null and every flag stays false.
        if (intent != null) {
            mFeedContext = intent.getParcelableExtra(EXTRAS_FEED_CONTEXT);
            mContentId = intent.getStringExtra(EXTRAS_CONTENT_ID);
            mOriginalPost = intent.getParcelableExtra(EXTRAS_CONTENT);
            mWantsToReply = intent.getBooleanExtra(EXTRAS_WANT_TO_REPLY, false);
            mLikeAfterLaunch = intent.getBooleanExtra(EXTRAS_LIKE_AFTER_LAUNCH, false);
            mProfileUser = intent.getParcelableExtra(EXTRAS_USER);
        }

        // fetch content id
        if (mContentId == null && mOriginalPost != null) {
            // Covers callers that pass only the post object and no separate id.
            mContentId = mOriginalPost.getContentId();
        }

        // start setting up ui
        setTitle("");
        // initViews looks up the spinner and buttons that handleDeepLink and the listeners below
        // use, so it must run first.
        initViews();

        // start setting up the stickers view holder
        mStickersViewHolder = new StickersViewHolder(this, mFeedContext);

        // start download stream and model
        mFeedDownloadManager = FeedDownloadManager.newInstanceForReplies(this, mFeedContext, new FeedRepliesModel(), false, mContentId);
        // Runs on the first reply download: hides the spinner, then adds the reply authors and any
        // wall profile user to mention autocomplete.
        mFeedDownloadManager.addOnFirstDownloadCompletedListener(new OnFirstDownloadCompletedListener() {
            @Override
            public void onFirstDownloadCompleted() {
                // on first download
                onLoadingFinished();
                mText.addUsersToAutoComplete(mFeedDownloadManager.getModel().getAuthors().values());
                mText.addUserToAutoComplete(mProfileUser);
            }
        });
        // The adapter must exist before populateMainCommentDetails, which hands it the header
        // data.
        mAdapter = new FeedItemRepliesAdapter(this, mFeedContext, mFeedDownloadManager);
        // A passed-in post is shown at once; otherwise it is fetched by mContentId.
        if (mOriginalPost != null) {
            populateMainCommentDetails(mOriginalPost);
        } else {
            handleDeepLink();
        }


        // close stickers view when the text field gains focus
        mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus while the sticker panel is open toggles the panel shut and
                // deselects its button, so the keyboard and stickers never show together.
                if (hasFocus) {
                    Log.i(TAG, "onFocusChange: " + v.getId() + " hasFocus? " + hasFocus);
                    if (mStickersViewHolder.isAvailable() && !mStickersViewHolder.isHidden()) {
                        mStickersViewHolder.toggle(findViewById(R.id.stickers_wrapper));
                        stickersImageButton.setSelected(false);
                    }
                }
            }

        });
    }

    /**
     * Returns null until the post has been passed in or fetched.
     */
    public FeedContent getOriginalPost() {
        return mOriginalPost;
    }

    /**
     * Fetches the single post at high priority and shows the spinner until either listener runs.
     * Both listeners clear mDeepLinkInFlight so onPause does not schedule a retry. On success only
     * the first item of the response is used; an empty list hides the spinner but leaves the
     * header unset. On error the user gets the same toast as a failed reply.
     */
    private void handleDeepLink() {
        onLoading();
        mDeepLinkInFlight = true;
        String url = mFeedUrls.getIndividualContentUrl(mContentId);
        mVolleyRequestQueue.add(new GsonZeeRequest<FeedContentChronologicalResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedContentChronologicalResponse.class,
                new Response.Listener<FeedContentChronologicalResponse>() {
                    @Override
                    public void onResponse(FeedContentChronologicalResponse response) {
                        mDeepLinkInFlight = false;
                        onLoadingFinished();
                        List<FeedContent> comments = response.getContent();
                        if(comments.size() >= 1) {
                            populateMainCommentDetails(comments.get(0));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDeepLinkInFlight = false;
                onLoadingFinished();
                onPostError(error);
            }
        }));
    }

    @Override
    protected void animatePreviewOfUGC() {
        // Uses the same dimension as the list footer set in afterPopulatingMainCommentDetails.
        displayPreview(false, getResources().getDimension(R.dimen.stickers_neeple_positive_margin));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked after the download manager resumes; a fetch cut off in onPause is issued again
        // here.
        mFeedDownloadManager.onResume();
        if (mRetryDeepLink) {
            mRetryDeepLink = false;
            handleDeepLink();
        }
        // The flag is cleared so that later resumes, for example after returning from another
        // screen, do not reopen the keyboard.
        if (mWantsToReply) {
            openSoftKeyboard();
            mWantsToReply = false;
        }
    }

    @Override
    protected void onPause() {
        // Copied before cancelAll, because a cancelled Volley request delivers to neither listener
        // and the flag alone would not trigger a new fetch.
        mRetryDeepLink = mDeepLinkInFlight;
        mVolleyRequestQueue.cancelAll(TAG);
        mFeedDownloadManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The stickers holder registered itself on the app-wide bus when onCreate made it.
        mBus.unregister(mStickersViewHolder);
        super.onDestroy();
    }

    /**
     * Expected to run once per activity, from onCreate or from the fetch response: each call adds
     * another header and footer view to the list. The header menu finishes this activity when the
     * post is deleted.
     */
    protected void populateMainCommentDetails(FeedContent comment) {
        mOriginalPost = comment;
        FeedContentMenu headerCommentMenu = new FeedContentMenu(mFeedContext, null, null);
        headerCommentMenu.finishActivityOnDelete(this);
        // The launch-time like request reaches the post only if it carries a like sentiment.
        if (mLikeAfterLaunch) {
            FeedContentSentimentsSummary.FeedContentSentiment likeSentiment = comment.getLikeSentiment();
            if (likeSentiment != null) {
                likeSentiment.setLikeAfterLaunch(mLikeAfterLaunch);
            }
        }

        mAdapter.initHeaderModelData(comment, headerCommentMenu);

        mText.addContentAuthorsToAutoComplete(comment);

        afterPopulatingMainCommentDetails();
    }

    /**
     * Hook that subclasses may override; it runs last in populateMainCommentDetails, after the
     * adapter holds the header data.
     */
    protected void afterPopulatingMainCommentDetails() {
        Log.w(LOG_TAG, "afterPopulatingMainCommentDetails()");
        // open the keyboard when the header comment is clicked
        mAdapter.getCommentHeaderViewHolder().setOnCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoftKeyboard();
            }
        });

        ListView listView = (ListView) findViewById(R.id.tvrooms_replies_listview);
        LinearLayout footer = new LinearLayout(this);
        // The empty footer adds this many pixels below the last reply.
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.stickers_neeple_positive_margin);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        listView.addFooterView(footer);
        // Header and footer views are added before setAdapter, which older Android releases
        // require.
        listView.addHeaderView(mAdapter.getCommentHeaderView());
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initViews() {
        // super.initViews comes first so that mText and the image picker exist before they are
        // configured.
        super.initViews();

        // init loader
        mLoadingView = findViewById(R.id.loading_spinner);

        // send button
        postButton = (ImageButton) findViewById(R.id.tvrooms_replies_sendbutton);
        postButton.setOnClickListener(getPostImageButtonClickListener());

        // stickers button
        stickersIconsSeparator = findViewById(R.id.compose_activity_icon_separator);
        stickersImageButton = (ImageButton) findViewById(R.id.feed_item_replies_stickers_button);
        stickersImageButton.setOnClickListener(getStickersImageButtonClickListener());


        // on Enter fires send button
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(TAG, "onEditorAction : " + actionId);
                // A send needs non-empty text or a visible preview, and the send or done action.
                // The listener returns true either way, so the key never falls through to default
                // handling.
                if (v.getEditableText().length() > 0 || isPreviewVisible()) {
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {//when enter key is hit on the keyboard
                        doPost();
                    }
                }
                return true;
            }
        });
        // this is to prevent enter from inserting a newline.
        mText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The keyboard then shows a send key, which arrives in the listener above as
        // IME_ACTION_SEND.
        mText.setImeOptions(EditorInfo.IME_ACTION_SEND);
    }


    @Override
    public void onUploadComplete(UserGeneratedContentPreviewResponse response, String rawJson) {
        super.onUploadComplete(response, rawJson);
        // The camera picker and its separator stay hidden while a preview is attached; removeUGC
        // and onPostComplete show them again.
        hideCameraButton();
        // reopens the keyboard
        openSoftKeyboard();
    }

    private void hideCameraButton() {
        stickersIconsSeparator.setVisibility(View.GONE);
        mImagePickerCheckBox.setVisibility(View.GONE);
    }

    private void showCameraButton() {
        stickersIconsSeparator.setVisibility(View.VISIBLE);
        mImagePickerCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void removeUGC() {
        super.removeUGC();
        showCameraButton();
    }

    private View.OnClickListener getPostImageButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPost();
            }
        };
    }

    /**
     * The sticker panel is initialised on every click. To open it, the keyboard hide is posted
     * with no delay and the panel opens 50 ms later, so the hide runs first. To close it, the
     * keyboard is reopened.
     */
    private View.OnClickListener getStickersImageButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStickersViewHolder.init(findViewById(R.id.stickers_wrapper));
                if (mStickersViewHolder.isHidden()) {
                    Log.w(LOG_TAG, "closeSoftKeyboard");
                    closeSoftKeyboard(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStickersViewHolder.openStickers();
                            stickersImageButton.setSelected(true);
                        }
                    }, 50);
                } else {
                    Log.w(LOG_TAG, "openSoftKeyboard");
                    mStickersViewHolder.closeStickers();
                    stickersImageButton.setSelected(false);
                    openSoftKeyboard();
                }
            }
        };
    }

    /**
     * Focus and keyboard are applied after KEYBOARD_CLOSE_DELAY. requestFocus fires the focus
     * listener set in onCreate, which shuts an open sticker panel. The button is deselected at
     * once rather than after the delay.
     */
    private void openSoftKeyboard() {
        // open keyboard
        mText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mText.requestFocus(); // Call this method to force the focus on the EditText for sure
                mInputMethodManager.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, KEYBOARD_CLOSE_DELAY);
        stickersImageButton.setSelected(false);
    }

    /**
     * A delay of 0 still posts the work, so it runs after the current message finishes.
     */
    private void closeSoftKeyboard(int delay) {
        mText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.hideSoftInputFromWindow(mText.getWindowToken(), 0);
                mText.clearFocus();
            }
        }, delay);
    }

    private void onLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void onLoadingFinished() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Builds the launch intent: context, feed context and content id are given up front, and the
     * rest is optional. feedContext must be non-null because getIntent calls it. For example, new
     * IntentBuilder(ctx, fc, "abc").setStartWithKeyboardOpen(true) yields the feed_context,
     * content_id "abc" and want_to_reply extras, with no content; onCreate then fetches the post.
     */
    public static class IntentBuilder {

        private final FeedContext mFeedContext;
        private final String mContentId;
        private final Context mContext;
        private FeedContent mContent;
        private boolean mStartWithKeyboardOpen;
        private boolean mLikeContentAfterLaunch;

        public IntentBuilder(Context context, FeedContext feedContext, String contentId) {
            mContext = context;
            mFeedContext = feedContext;
            mContentId = contentId;
        }

        public IntentBuilder setContent(FeedContent content) {
            mContent = content;
            return this;
        }

        public IntentBuilder setStartWithKeyboardOpen(boolean startWithKeyboardOpen) {
            mStartWithKeyboardOpen = startWithKeyboardOpen;
            return this;
        }

        public IntentBuilder setLikeContentAfterLaunch(boolean likeContentAfterLaunch) {
            mLikeContentAfterLaunch = likeContentAfterLaunch;
            return this;
        }

        public Intent getIntent() {
            // The target class comes from the feed context, so different contexts may open
            // different replies activities.
            Intent intent = new Intent(mContext, mFeedContext.getRepliesActivityClass());
            intent.putExtra(EXTRAS_FEED_CONTEXT, mFeedContext);
            // Optional extras are written only when set, matching the null and false defaults that
            // onCreate reads back.
            if (mContentId != null) {
                intent.putExtra(EXTRAS_CONTENT_ID, mContentId);
            }
            if (mContent != null) {
                intent.putExtra(EXTRAS_CONTENT, mContent);
            }
            if (mStartWithKeyboardOpen) {
                intent.putExtra(EXTRAS_WANT_TO_REPLY, true);
            }
            if (mLikeContentAfterLaunch) {
                intent.putExtra(EXTRAS_LIKE_AFTER_LAUNCH, true);
            }
            // Wall feeds also pass the profile user, whom onCreate adds to mention autocomplete.
            if(mFeedContext instanceof WallContext) {
                intent.putExtra(EXTRAS_USER, ((WallContext)mFeedContext).getProfileUser());
            }
            return intent;
        }

        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }

    /**
     * Does nothing at all while offline. A sticker replaces the typed text with its name in
     * brackets, so a sticker named wave posts "(wave)". Without a sticker, blank or
     * whitespace-only text stops before any request. The original post is stored locally before
     * the post is sent.
     */
    @Override
    public void doPost() {
        if (mCurrentUserManager.isNetworkConnected()) {
            // disable post button to give user feedback
            setPostButtonEnabled(false, false);

            String comment;
            if (mSticker == null) {
                comment = mText.getText().toString();
                if (comment.isEmpty() || comment.trim().equals("")) {
                    return;
                }
            } else {
                comment = "(" + mSticker.getName() + ")";
            }
            // keep a local copy of the original post
            mFeedContentStore.addLocalCopy(mOriginalPost);
            postAsync(comment);
        }
    }

    @Override
    protected String getPostEndpointUrl() {
        // Replies go to the feed context's reply URL for this post's id.
        return mFeedContext.getRepliesUrl(mContentId);
    }

    @Override
    /**
     * a comment was successfully posted to the server
     */
    protected void onPostComplete(FeedContentChronologicalResponse response) {


        mResponse = response;
        String contentId = null;
        MentionSpan[] userMentions = mText.getMentions();
        boolean isSticker = false;
        if (response != null) {
            if (response.getContent() != null && response.getContent().size() > 0) {
                if (response.getContent().get(0) != null) {
                    isSticker = response.getContent().get(0).isStickerContent();
                    contentId = response.getContent().get(0).getContentId();
                    mFeedContentStore.addComments(mOriginalPost.getId(), response.getContent());
                }
            }
        }

        // track comment
        trackSocialComment(userMentions, contentId, mOriginalPost.getId(), getFeedId(),isSticker);

        if (!isSticker) {
            // clear the ui
            removeUGC();
            // alert comment header, so that it could update reply count, and avatars
            mAdapter.getCommentHeaderViewHolder().updateInfo();
            // TODO should use new fact for comment count?
            mBus.post(new CommentPostEvent(mFeedContext.getEntityType(), true));

            // post complete and ui is cleared, so we disable post button
            setPostButtonEnabled(false, true);
        } else if(isPreviewVisible() || (mText.getText() != null && !mText.getText().toString().isEmpty())) {
            // post complete but ui is still active sticker was typed/selected, so we enable post button
            setPostButtonEnabled(true, true);
        }

        if (!isPreviewVisible()) {
            showCameraButton();
        }

        // Even with delay 0, the scroll is posted and runs after this method returns, so it
        // already sees the item added by addItem below.
        scrollListToBottom(0);

        // the adapter is updated directly rather than through the EventBus
        // TODO use the EventBus
        if (response != null && response.getContent() != null && response.getContent().size() > 0
                && response.getContent().get(0) != null) {
            mAdapter.addItem(response.getContent().get(0));
        }
        mText.setHint(getResources().getString(R.string.tvrooms_replies_hint));
    }

    /**
     * Does nothing if the list view is not in the layout. The target is count + 1, past the last
     * row, so the scroll reaches the list's end. Because the list has header and footer views, its
     * adapter count includes them.
     */
    private void scrollListToBottom(int delay) {
        Log.i(LOG_TAG, "scrollListToBottom()");
        final ListView listView = (ListView) findViewById(R.id.tvrooms_replies_listview);
        if (listView != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "scrollListToBottom / run");
                    listView.smoothScrollToPosition(listView.getAdapter().getCount() + 1);
                }
            }, delay);
        }
    }

    @Override
    public void onPostError(VolleyError volleyError) {
        // Also handles failed post fetches from handleDeepLink. Only NoConnectionError gets the
        // no-internet toast; every other error gets the generic one.
        if (volleyError instanceof NoConnectionError) {
            mToastManager.showNoInternetConnectionError();
        } else {
            mToastManager.showGenericServerError();
        }
    }

    @Override
    protected void setPostButtonEnabled(boolean enabled, boolean doNotOverride) {
        postButton.setEnabled(enabled);
    }

    @Override
    public boolean isUgcAllowed() {
        return true;
    }

    @Override
    protected String getGaFeatureClickFeature() {
        return mFeedContext.getGaFeatureClickFeature(mOriginalPost);
    }

    @Override
    protected String getGaFeatureClickTyp() {
        // A feature value of x gives x-post.
        return String.format("%s-%s", getGaFeatureClickFeature(), "post");
    }

    @Override
    protected Map<String, Object> getGaFeatureClickMapForCameraButton() {
        // Adds the TV room id only when the post exists and has one.
        Map<String, Object> gaParams = super.getGaFeatureClickMapForCameraButton();
        //FIXME check the TVROOM_ID is still being propogated properly
        String tvRoomId = mOriginalPost != null ? mOriginalPost.getParentRoomId() : null;
        if (tvRoomId != null) {
            gaParams.put(EasyTracker.GaParams.TV_ROOM_ID.getLabel(), tvRoomId);
        }
        return gaParams;
    }

    @Override
    protected Map<String, Object> getGaSocialCommentMap(MentionSpan[] userMentions, boolean isCrossPost, String originalContentId) {
        // Starts from the superclass map and adds feed-context parameters, the room id when
        // present, and reply = true.
        Map<String, Object> gaParams = super.getGaSocialCommentMap(userMentions, isCrossPost, originalContentId);
        mFeedContext.addSocialCommentParams(gaParams);

        String tvRoomId = mOriginalPost != null ? mOriginalPost.getParentRoomId() : null;
        if (tvRoomId != null) {
            gaParams.put(EasyTracker.GaParams.TV_ROOM_ID.getLabel(), tvRoomId);
        }
        gaParams.put(EasyTracker.GaParams.REPLY.getLabel(), true);
        return gaParams;
    }

    @Override
    protected String getGaSocialCommentAction() {
        // Both getters return null until the post is known.
        if (mOriginalPost != null) {
            return mOriginalPost.getContentType();
        }
        return null;
    }

    @Override
    protected String getGaSocialCommentContentID() {
        if (mOriginalPost != null) {
            return mOriginalPost.getContentId();
        }
        return null;
    }


    @Override
    protected boolean isReply() {
        return true;
    }

    @Override
    protected void trackSocialComment(MentionSpan[] userMentions, String contentID, String originalContentID, String feedId, boolean isSticker) {
        Map<String, Object> gaParams = getGaSocialCommentMap(userMentions, false, originalContentID);
        if (mAdapter.isBeamlyArticle()) {
            gaParams.put(EasyTracker.GaParams.LOCATION.getLabel(), GaLocation.EDITORIAL.getLabel());
        }

        if(isSticker) {
            gaParams.put(EasyTracker.GaParams.STICKERS.getLabel(), getStickersMetaData());
        }

        if (contentID != null && !contentID.isEmpty()) {
            gaParams.put(EasyTracker.GaParams.CONTENT_ID.getLabel(), contentID);
            gaParams.put(EasyTracker.GaParams.REPLY_TO_CONTENT_ID.getLabel(), originalContentID);
            gaParams.put(EasyTracker.GaParams.FEED_ID.getLabel(), feedId);
            Log.w(LOG_TAG, "trackSocialComment() with content id: " + contentID);
            mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_COMMENT, gaParams);
        }
    }

    @Override
    protected GaLocation getGaLocation() {
        return mFeedContext.getGaLocation();
    }

    /**
     * Returns a one-item list pairing the sticker id from the last response with the currently
     * selected sticker set id.
     */
    private List<StickerMetaData> getStickersMetaData() {
        // set the sticker id and sticker set id
        List<StickerMetaData> stickersMetaData = Lists.newArrayList();

        String stickerSetId = mStickersManager.currentlySelectedStickersSetId;
        StickerMetaData smd = new StickerMetaData(getStickerId(), stickerSetId);

        //Builds the Json for the sticker meta data
        JsonObject json = new JsonObject();
        json.addProperty(EasyTracker.GaParams.STICKER_SET_ID.getLabel(), stickerSetId);
        json.addProperty(EasyTracker.GaParams.STICKER_ID.getLabel(), getStickerId());

        stickersMetaData.add(smd);
        return stickersMetaData;
    }

    /**
     * Follows mResponse to its first content, then that content's first embedded entity, then its
     * data. A null or empty step anywhere along the way throws inside the try and yields null.
     */
    private String getStickerId() {
        String stickerId = null;
        try {
            FeedContent content = mResponse.getContent().get(0);
            EmbeddedEntity entity = content.getEmbeddedEntities().get(0);
            EmbeddedEntity.EmbeddedEntityData data = entity.getEmbeddedEntityData();
            stickerId = data.getStickerId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickerId;
    }

    /**
     * Null when the post has no original entity; otherwise that entity's id is tracked as the feed
     * id.
     */
    private String getFeedId() {
        return mOriginalPost.getOriginalEntity() != null ? mOriginalPost.getOriginalEntity().getId() : null;
    }


}
