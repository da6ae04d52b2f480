package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemActionsViewHolder;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.Logger;

import data.Deserializer;
import data.Serializer;

import epg.EpgProgramme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import misc.Utils;

import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

/**
 * Hosts a single ZeeWebView built by Openbox. IntentBuilder writes the intent extras and
 * handleIntent reads them back. As an OpenboxCallback, the activity closes when the openbox asks
 * to be hidden.
 */
public class WebViewActivity extends ZeeActivityBase implements ZeeWebView.ZeeWebViewListener, ShowtimeManager.OpenboxCallback {
    public static final String URL_INTENTKEY = "url";
    public static final String OPENBOX_TYPE_INTENTKEY = "openboxType";
    public static final String REDIRECTION_PERMITED_INTENTKEY = "redirection";
    public static final String ZOOMED_INTENTKEY = "zoomed";
    public static final String PROGRAMME_INTENTKEY = "programme";
    /**
     * The parent class and its extras bundle together build the intent returned for Up navigation.
     */
    public static final String PARENT_ACTIVITY_CLASS = "parentActivityClass";
    public static final String PARENT_ACTIVITY_BUNDLE = "parentActivityBundle";
    public static final String SHOULD_UP_FINISH_ACTIVITY = "shouldUpFinishActivity";
    private final static String TAG = WebViewActivity.class.getSimpleName();
    public static final String SOCIAL_ACTIONS_DATA = "socialActionsData";
    public static final String SHOW_SUBTITLE_INTENTKEY = "showsubtitle";
    private ZeeWebView mWebView;
    private String loadingText;
    private ImageView btnBack;
    private ImageView btnForward;
    private FrameLayout webViewContainer;
    private Intent mParentActivityIntent;
    private boolean mShouldUpFinishActivity;
    private boolean mShowSubtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFullScreen is inherited. When it is set, both the title and the navigation bar are left
        // out.
        if (!mFullScreen) {
            setTitle(R.string.loading);
        }
        setContentView(R.layout.webview_activity);
        webViewContainer = (FrameLayout) findViewById(R.id.webview_webviewcontainer);
        btnBack = (ImageView) findViewById(R.id.webview_btnback);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overrideBackBehaviour();
            }
        });
        btnForward = (ImageView) findViewById(R.id.webview_btnforward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
            }
        });
        findViewById(R.id.webview_btnrefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        // This title is shown each time a page starts loading (see onPageStarted).
        loadingText = getResources().getString(R.string.loading);
        final View navbar = findViewById(R.id.webview_navbar);
        navbar.setVisibility(mFullScreen ? View.GONE : View.VISIBLE);

        // Must run after webViewContainer is looked up, because handleIntent adds the new web view
        // to it.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // IntentBuilder sets SINGLE_TOP, so this instance can be reused. The old web view is
        // removed before handleIntent adds a fresh one; otherwise both would sit in the container.
        webViewContainer.removeAllViews();
        mWebView.destroy();
        handleIntent(intent);
    }

    /**
     * Rebuilds all per-intent state from the extras, on create and on every new intent. The web
     * view is configured and given its listeners before the first loadUrl, so the first page
     * already uses them.
     */
    private void handleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        mShouldUpFinishActivity = extras.getBoolean(SHOULD_UP_FINISH_ACTIVITY, false);
        mParentActivityIntent = getParentActivityIntent(extras);

        // build the webview
        mWebView = Openbox.createWebView(this, getOpenboxTypeFromExtras(extras));
        mWebView.setOpenboxCallBack(this);
        mWebView.setZeeWebViewListener(WebViewActivity.this);
        // The key's presence alone selects scaled zoom, and IntentBuilder only writes it when zoom
        // is requested. Otherwise the page fits the width with pinch zoom: initial scale 0 leaves
        // the default to WebView, and overview mode with a wide viewport applies.
        if (extras.containsKey(ZOOMED_INTENTKEY)) {
            mWebView.setScaledZoom();
        }
        else {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setInitialScale(0);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        // Without this extra, redirections keep the web view's default of false. That value also
        // decides whether Back walks the web history.
        if (extras.containsKey(REDIRECTION_PERMITED_INTENTKEY)) {
            mWebView.setRedirectionsEnabled(extras.getBoolean(REDIRECTION_PERMITED_INTENTKEY));
        }

        webViewContainer.addView(mWebView);

        // Defaults to true when the extra is absent, matching IntentBuilder's default.
        mShowSubtitle = extras.getBoolean(SHOW_SUBTITLE_INTENTKEY, true);

        final SocialActionsData socialActionsData = extras.getParcelable(SOCIAL_ACTIONS_DATA);
        final View actionsView = findViewById(R.id.actions);
        // The actions view is only made visible and bound when data was passed. Otherwise it keeps
        // its layout visibility.
        if (socialActionsData != null) {
            setupSocialActions(actionsView, socialActionsData);
        }
        final String url = extras.getString(URL_INTENTKEY);
        // A null or empty URL loads nothing, leaving the web view blank.
        if (!TextUtils.isEmpty(url)) {
            final EpgProgramme programme = getProgramme(extras);
            mWebView.loadUrl(url, programme);
        }
    }

    /**
     * Returns null when no parent class was passed. The cast is unchecked, so a class of another
     * type in the extra is not rejected here. A null bundle yields an intent with no extras.
     */
    private Intent getParentActivityIntent(final Bundle extras) {
        final Class<? extends ZeeActivityBase> parentActivityClass =
                (Class<? extends ZeeActivityBase>)extras.getSerializable(PARENT_ACTIVITY_CLASS);
        final Intent intent;
        if (parentActivityClass == null) {
            intent = null;
        } else {
            intent  = new Intent(this, parentActivityClass);
            Bundle bundle = extras.getBundle(PARENT_ACTIVITY_BUNDLE);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
        return intent;
    }

    /**
     * Binds like and comment controls for the content. Tapping comment opens its replies with the
     * keyboard already shown.
     */
    private void setupSocialActions(View actionsView, final SocialActionsData data) {
        actionsView.setVisibility(View.VISIBLE);
        final FeedItemActionsViewHolder actionsViewHolder = new FeedItemActionsViewHolder(data.feedContext, actionsView, GaLikeType.FEED_ITEM, GaLocation.ARTICLE);
        actionsViewHolder.setLikeSentiment(data.likeSentiment, data.contentId, null);
        actionsViewHolder.setOnCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedItemRepliesActivity.IntentBuilder(v.getContext(), data.feedContext, data.contentId)
                        .setStartWithKeyboardOpen(true).startActivity();
            }
        });
    }

    /**
     * The programme arrives as bytes written by IntentBuilder.getIntent with Serializer and is
     * read back with Deserializer. Any failure is logged and gives null, so the page still loads
     * without a programme.
     */
    private EpgProgramme getProgramme(Bundle extras) {
        EpgProgramme programme = null;
        if (extras.containsKey(PROGRAMME_INTENTKEY)) {
            try {
                byte[] programmeBytes = extras.getByteArray(PROGRAMME_INTENTKEY);
                Deserializer programmeDeserializer = new Deserializer(new ByteArrayInputStream(programmeBytes));
                programme = programmeDeserializer.readSerializable(EpgProgramme.class);
            } catch (Exception e) {
                Logger.e(TAG, "getProgramme()", e);
            }
        }
        return programme;
    }

    /**
     * Set in handleIntent; null when the launching intent named no parent.
     */
    @Override
    public Intent getParentActivityIntent() {
        return mParentActivityIntent;
    }

    @Override
    public void onBackPressed() {
        overrideBackBehaviour();
    }

    /**
     * Up finishes this activity only when SHOULD_UP_FINISH_ACTIVITY was true. Otherwise the base
     * class handles Up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home && mShouldUpFinishActivity) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * overrides the android back button
     * back button should go to the previous page in the webview.
     */
    public void overrideBackBehaviour() {
        //Go to previous page until redirections are not enabled
        if (mWebView.canGoBack() && mWebView.getRedirectionsEnabled()) {
            mWebView.goBack();
        } else if (isTaskRoot()) {
            // Add a FLAG_ACTIVITY_CLEAR_TOP to ensure that we have only one instance of the HomeActivity launched
            Intent intent = new Intent(this, HomeActivity.class);
            // Reached when this activity is its task's root, where a plain back would leave the
            // app instead of reaching home. SINGLE_TOP hands the intent to a HomeActivity already
            // on top rather than creating another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            // Not the task root: the normal back returns to the previous activity, even if web
            // history remains while redirections are off.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is detached from its container before it is destroyed.
        webViewContainer.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The openbox is told about visibility first, then WebView's own pause or resume is
        // invoked.
        mWebView.tellOpenboxNowVisible(false);
        mWebView.onPauseHidden();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.tellOpenboxNowVisible(true);
        mWebView.onResumeHidden();
    }

    /**
     * Falls back to UNMANAGED when the key is missing or holds another type; the wrong type is
     * logged.
     */
    private static Openbox.OpenboxType getOpenboxTypeFromExtras(Bundle extras) {
        if (extras.containsKey(OPENBOX_TYPE_INTENTKEY)) {
            final Serializable openboxTypeExtra = extras.getSerializable(OPENBOX_TYPE_INTENTKEY);
            if (openboxTypeExtra instanceof Openbox.OpenboxType) {
                return (Openbox.OpenboxType) openboxTypeExtra;
            } else {
                Logger.e(TAG, "openboxType extra should be an Openbox.Type but is a " + openboxTypeExtra.getClass().getName());
            }
        }
        return Openbox.OpenboxType.UNMANAGED;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mShowSubtitle) {
            setTextHeaderWithSubTitle(loadingText, Utils.getDomainFromURL(url));
        } else {
            this.setTitle(loadingText);
        }

        // Arrows are dimmed when there is no history in that direction. On the 0–255 alpha scale,
        // 100 is about 39% opacity. The buttons stay clickable.
        btnBack.setAlpha(view.canGoBack() ? 255 : 100);
        btnForward.setAlpha(view.canGoForward() ? 255 : 100);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once loaded, the page's own title replaces the loading text. The subtitle stays the
        // URL's domain.
        if (mShowSubtitle) {
            setTextHeaderWithSubTitle(view.getTitle(), Utils.getDomainFromURL(url));
        } else {
            this.setTitle(view.getTitle());
        }
    }

    @Override
    public void showHide(final boolean show, final int width, final int height, final int insetTop) {
        // Only a hide request acts, and it finishes the activity. Show requests and the size and
        // inset values are ignored.
        if (!show) {
            finish();
        }
    }

    /**
     * Builder class for constructing an intent for the {@code WebViewActivity} using builder pattern.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private String mUrl;
        private Class<? extends WebViewActivity> mClazz = WebViewActivity.class;
        private boolean mIsZoomed;
        private boolean mRedirectionPermitted;
        private Openbox.OpenboxType mOpenboxType = Openbox.OpenboxType.UNMANAGED;
        private EpgProgramme mProgramme;
        private boolean mShowSubtitle = true;
        private boolean mIsFullScreen;
        private boolean mShouldUpFinishActivity = false;
        private Pair<Class<? extends ZeeActivityBase>, Bundle> mParentActivity;

        /**
         * Constructs the builder instance.
         * @param context Context to be used for intent creation.
         * @param url URL to be loaded in the webview.
         */
        public IntentBuilder(Context context, final String url) {
            mContext = context;
            mUrl = url;
        }

        /**
         * Specifies the class that should be used for the intent. By default the type
         * {@link com.beldetro.android.caa.ui.openbox.WebViewActivity} is used but it can be
         * overriden by another type derived from this one.
         * @param clazz Type of the activity to use for the intent.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setClass (final Class<? extends WebViewActivity> clazz) {
            mClazz  = clazz;
            return this;
        }

        /**
         * Sets whether the preview web content should scaled or not.
         * @param isZoomed {@code true} if it should be zoomed out otherwise {@code false}.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setIsZoomed (final boolean isZoomed) {
            mIsZoomed = isZoomed;
            return this;
        }

        /**
         * Sets the type of openbox that should be used for loading the content.
         * @param openboxType Type of the openbox if the URL is in the white list of a specific
         *                    {@link com.beldetro.android.caa.openbox.Openbox.OpenboxType}; otherwise
         *                    {@code UNMANAGED}.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setOpenboxType (final Openbox.OpenboxType openboxType) {
            mOpenboxType = openboxType;
            return this;
        }

        /**
         * Sets the programme to be associated with the web content.
         * @param programme Programme to set.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setProgramme (final EpgProgramme programme) {
            mProgramme = programme;
            return this;
        }

        /**
         * Sets whether URL redirection is permitted or not in the web view.
         * @param redirectionPermitted {@code true} if redirection is permitted otherwise
         *                             {@code false}.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setRedirectionPermitted (final boolean redirectionPermitted) {
            mRedirectionPermitted = redirectionPermitted;
            return this;
        }

        /**
         * Should the content be shown full screen (no navigation buttons showed)?
         * @param isFullScreen Whether web content should be displayed full screen or not.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setFullScreen (final boolean isFullScreen) {
            mIsFullScreen = isFullScreen;
            return this;
        }

        /**
         * Sets whether the current activity should finish when the user,
         * presses Up navigation button.
         * @param shouldUpFinishActivity {@code true} if it is desired to finish current activity
         *                              when Up button of the action bar is pressed otherwise
         *                              {@code false}.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setShouldUpFinishActivity (final boolean shouldUpFinishActivity) {
            mShouldUpFinishActivity = shouldUpFinishActivity;
            return this;
        }

        /**
         * Sets the parent activity for the current one.
         * @param parentActivity The parent activity info: a pair of the parent activity class
         *                       AND a bundle containing parameters that could be used to construct
         *                       a valid parent activity.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setParentActivity (final Pair<Class<? extends ZeeActivityBase>, Bundle> parentActivity) {
            mParentActivity = parentActivity;
            return this;
        }

        /**
         * Whether the subtitle of this activity should be the URI host name
         * or nothing.
         * @param showSubtitle {@code true} if subtitle should be displayed;
         *                     {@code false} otherwise.
         * @return {@code this} for chaining.
         */
        public IntentBuilder setShowSubtitle (final boolean showSubtitle) {
            mShowSubtitle = showSubtitle;
            return this;
        }

        /**
         * Constructs the intent to be used for starting the activity.
         * @return Fully configured intent.
         */
        public Intent getIntent() {
            // With SINGLE_TOP and CLEAR_TOP, an existing instance of the class in the task is
            // brought forward and gets these extras through onNewIntent. Any activities above it
            // are cleared.
            final Intent webIntent = new Intent(mContext, mClazz);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            webIntent.putExtra(URL_INTENTKEY, mUrl);
            // Redirection and zoom are written only when true. The reader treats a missing
            // redirection extra as "leave the default" and uses the mere presence of the zoom key
            // as "zoomed".
            if (mRedirectionPermitted) {
                webIntent.putExtra(REDIRECTION_PERMITED_INTENTKEY, mRedirectionPermitted);
            }
            if (mIsZoomed) {
                webIntent.putExtra(ZOOMED_INTENTKEY, true);
            }
            // Always written, so the reader's UNMANAGED fallback only matters for intents not
            // built here.
            webIntent.putExtra(OPENBOX_TYPE_INTENTKEY, mOpenboxType);
            // The programme travels as a byte array; getProgramme decodes it with Deserializer.
            if (mProgramme != null) {
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                final Serializer programmeSerializer = new Serializer(os);
                try {
                    programmeSerializer.writeSerializable(mProgramme);
                } catch (IOException e) {
                    // doesn't happen on a ByteArrayOutputStream
                }
                webIntent.putExtra(PROGRAMME_INTENTKEY, os.toByteArray());
            }
            // Written under a literal key; handleIntent does not read it.
            webIntent.putExtra("fullscreen", mIsFullScreen);
            webIntent.putExtra(SHOW_SUBTITLE_INTENTKEY, mShowSubtitle);
            webIntent.putExtra(SHOULD_UP_FINISH_ACTIVITY, mShouldUpFinishActivity);
            // The class is stored as a Serializable extra. The bundle may be null, and the reader
            // then skips it.
            if (mParentActivity != null) {
                webIntent.putExtra(PARENT_ACTIVITY_CLASS, mParentActivity.first);
                webIntent.putExtra(PARENT_ACTIVITY_BUNDLE, mParentActivity.second);
            }
            return webIntent;
        }

        /**
         * Starts the activity with the fully configured intent.
         */
        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }

    /**
     * Data structure for holding information about the social actions
     * (like/-dislike and comment) for a piece of content.
     */
    public static class SocialActionsData implements Parcelable {
        final FeedContext feedContext;
        final String contentId;
        final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment;

        public SocialActionsData(final FeedContext feedContext, final String contentId,
                                 final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment) {
            this.feedContext = feedContext;
            this.contentId = contentId;
            this.likeSentiment = likeSentiment;
        }

        /**
         * Reads in exactly the order writeToParcel writes. Changing one without the other misreads
         * the parcel.
         */
        protected SocialActionsData(Parcel in) {
            feedContext = in.readParcelable(FeedContext.class.getClassLoader());
            contentId = in.readString();
            likeSentiment = in.readParcelable(FeedContentSentimentsSummary.FeedContentSentiment.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(feedContext, flags);
            dest.writeString(contentId);
            dest.writeParcelable(likeSentiment, flags);
        }

        public static final Parcelable.Creator<SocialActionsData> CREATOR = new Parcelable.Creator<SocialActionsData>() {
            @Override
            public SocialActionsData createFromParcel(Parcel in) {
                return new SocialActionsData(in);
            }

            @Override
            public SocialActionsData[] newArray(int size) {
                return new SocialActionsData[size];
            }
        };
    }
}
