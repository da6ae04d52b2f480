/*
 * Drives the home-screen feed widget's clicks and refresh cycle. The create methods build
 * broadcasts to FeedWidgetProvider that carry a custom action and the widget id. onHandleIntent
 * decodes the action and its extras and dispatches to the matching handler on the given instance.
 * An item click opens the item's launch URI through the URI router with social-action data, login
 * starts signup, and follow opens FollowMoreActivity. A refresh shows a refreshing view and
 * reloads the stack view until sendRefreshFinishedBroadcast leads to onRefreshFinished. Login
 * state always comes from whether an access token is present.
 */
package com.beldetro.android.caa.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.NewsFeedContext;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.AppLaunchEvent;

public class FeedWidgetEventHandler {

    /**
     * These action strings must be identical in the pending intents built below and in
     * onHandleIntent, or a click would match no branch.
     */
    private static final String ACTION_FOLLOW_CLICK = "com.beldetro.android.caa.appwidget.ACTION_FOLLOW_CLICK";
    private static final String ACTION_ITEM_CLICK = "com.beldetro.android.caa.appwidget.ACTION_ITEM_CLICK";
    private static final String ACTION_LOGIN_CLICK = "com.beldetro.android.caa.appwidget.ACTION_LOGIN_CLICK";
    private static final String ACTION_REFRESH_CLICK = "com.beldetro.android.caa.appwidget.ACTION_REFRESH_CLICK";
    private static final String ACTION_REFRESH_FINISHED = "com.beldetro.android.caa.appwidget.ACTION_REFRESH_FINISHED";
    private static final String EXTRA_CONTENT_ID = "com.beldetro.android.caa.appwidget.CONTENT_ID";
    private static final String EXTRA_LAUNCH_URI = "com.beldetro.android.caa.appwidget.LAUNCH_URI";
    private static final String EXTRA_SENTIMENT_COUNT = "com.beldetro.android.caa.appwidget.SENTIMENT_COUNT";
    private static final String EXTRA_SENTIMENT_USER_EXPRESSED = "com.beldetro.android.caa.appwidget.SENTIMENT_USER_EXPRESSED";

    private Context mContext;

    private FeedWidgetViewUpdater mViewUpdater;

    private AppWidgetManager mAppWidgetManager;

    private EasyTracker mEasyTracker;

    public FeedWidgetEventHandler(Context context, AppWidgetManager appWidgetManager,
                                  FeedWidgetViewUpdater feedWidgetViewUpdater, EasyTracker easyTracker) {
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mViewUpdater = feedWidgetViewUpdater;
        mEasyTracker = easyTracker;
    }

    /**
     * The widget id defaults to INVALID_APPWIDGET_ID when absent, and actions matching no constant
     * are ignored. Calls go to the eventHandler argument rather than to this.
     */
    public void onHandleIntent(Intent intent, FeedWidgetEventHandler eventHandler) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (ACTION_ITEM_CLICK.equals(intent.getAction())) {
            String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
            String launchUri = intent.getStringExtra(EXTRA_LAUNCH_URI);
            // For item clicks the extras come from the fill-in intent merged at tap time; a
            // missing count reads as 0 and a missing flag as false.
            int likesCount = intent.getIntExtra(EXTRA_SENTIMENT_COUNT, 0);
            boolean isLikedByUser = intent.getBooleanExtra(EXTRA_SENTIMENT_USER_EXPRESSED, false);
            eventHandler.onActionItemClick(contentId, launchUri, likesCount, isLikedByUser);
        } else if (ACTION_LOGIN_CLICK.equals(intent.getAction())) {
            eventHandler.onActionLoginClicked(appWidgetId);
        } else if (ACTION_REFRESH_CLICK.equals(intent.getAction())) {
            eventHandler.onRefreshClicked(appWidgetId);
        } else if (ACTION_FOLLOW_CLICK.equals(intent.getAction())) {
            eventHandler.onFollowMoreShowsClicked(appWidgetId);
        } else if (ACTION_REFRESH_FINISHED.equals(intent.getAction())) {
            eventHandler.onRefreshFinished(appWidgetId);
        }
    }

    /**
     * The sentiment object is always built here, so the launch depends only on contentId and
     * launchUri both being non-empty.
     */
    public void onActionItemClick(String contentId, String launchUri
            , int likesCount, boolean isLikedByUser) {
        FeedContentSentimentsSummary.FeedContentSentiment likeSentiment =
                new FeedContentSentimentsSummary.FeedContentSentiment(likesCount, isLikedByUser);
        if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(launchUri) && likeSentiment != null) {
            launchBeldetroWithFeed(contentId, launchUri, likeSentiment);
        }
    }

    public void onActionLoginClicked(int appWidgetId) {
        // Notifying the stack view makes the widget's collection reload its data.
        mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
        startSignup();
    }

    public void onRefreshClicked(int appWidgetId) {
        // The view is redrawn in its refreshing state before the data reload is triggered, so the
        // user sees progress while the collection reloads.
        FeedWidgetViewUpdater.WidgetViewState state = new FeedWidgetViewUpdater.WidgetViewState();
        state.setRefreshing(true);
        state.setLoggedIn(isUserLoggedIn());
        mViewUpdater.updateView(state, appWidgetId, this);
        mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
    }

    private void launchBeldetroWithFeed(String contentId, String launchUri, FeedContentSentimentsSummary.FeedContentSentiment likeSentiment) {
        // When the router yields no intent for the URI, nothing is launched or tracked.
        BeldetroURIRouter uriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
        Intent intent = uriRouter.getIntentForAction(mContext,launchUri
                ,true, BeldetroURIRouter.DefaultIntentType.WEBVIEW);
        if (intent != null) {
            mEasyTracker.trackEvent(new AppLaunchEvent(AppLaunchEvent.Source.FEED_WIDGET, contentId, launchUri, null));
            // The opened page gets a news-feed context located at MY_TV, together with the content
            // id and like state, under the "socialActionsData" extra.
            FeedContext feedContext = new NewsFeedContext(null, GaLocation.MY_TV);
            WebViewActivity.SocialActionsData data = new WebViewActivity.SocialActionsData(feedContext, contentId
                    , likeSentiment);
            intent.putExtra("socialActionsData", data);
            // The context here is not necessarily an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private void startSignup() {
        SetupActivityLauncher.startSignupForWidget(mContext);
    }

    private boolean isUserLoggedIn() {
        // Logged in means a non-empty access token; null and "" both count as logged out.
        return !TextUtils.isEmpty(AuthenticationFacade.getAccessToken());
    }

    public void onFollowMoreShowsClicked(int appWidgetId) {
        Intent launchIntent = new Intent(mContext, FollowMoreActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(launchIntent);
        mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
    }

    public void onRefreshFinished(int appWidgetId) {
        // Same state as onUpdate: not refreshing, with the current login state, which clears the
        // indicator set by onRefreshClicked.
        FeedWidgetViewUpdater.WidgetViewState state = new FeedWidgetViewUpdater.WidgetViewState();
        state.setRefreshing(false);
        state.setLoggedIn(isUserLoggedIn());
        mViewUpdater.updateView(state, appWidgetId, this);
    }

    public void onUpdate(final int appWidgetId) {
        FeedWidgetViewUpdater.WidgetViewState state = new FeedWidgetViewUpdater.WidgetViewState();
        state.setRefreshing(false);
        state.setLoggedIn(isUserLoggedIn());
        mViewUpdater.updateView(state, appWidgetId, this);
    }

    public void updateAllActiveWidgets() {
        // Sends ACTION_APPWIDGET_UPDATE listing the ids of every FeedWidgetProvider instance, so
        // the provider handles an update for each one; with no widgets placed, the id array is
        // empty.
        Intent intent = new Intent(mContext, FeedWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = mAppWidgetManager.getAppWidgetIds(new ComponentName(BeldetroApplication.getInstance()
                , FeedWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        mContext.sendBroadcast(intent);
    }

    public void notifyAllAppWidgetViewDataChanged() {
        int[] ids = mAppWidgetManager.getAppWidgetIds(new ComponentName(BeldetroApplication.getInstance()
                , FeedWidgetProvider.class));
        // Each placed widget's stack view is told to reload its collection data.
        for (int id : ids) {
            mAppWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.stack_view);
        }
    }

    public PendingIntent createActionLoginClickPendingIntent(int appWidgetId) {
        Intent intent = new Intent(mContext, FeedWidgetProvider.class);
        intent.setAction(ACTION_LOGIN_CLICK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id. PendingIntents are matched by request code and intent
        // identity, not by extras, so widgets 3 and 7 each keep their own intent instead of
        // FLAG_UPDATE_CURRENT overwriting one shared intent.
        return PendingIntent.getBroadcast(mContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createFollowMoreShowsClickedPendingIntent(int appWidgetId) {
        Intent intent = new Intent(mContext, FeedWidgetProvider.class);
        intent.setAction(ACTION_FOLLOW_CLICK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(mContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createRefreshClickedPendingIntent(int appWidgetId) {
        Intent refreshIntent = new Intent(mContext, FeedWidgetProvider.class);
        refreshIntent.setAction(ACTION_REFRESH_CLICK);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(mContext, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createItemClickPendingIntent(int appWidgetId, Uri uriForData) {
        Intent clickIntent = new Intent(mContext, FeedWidgetProvider.class);
        clickIntent.setAction(ACTION_ITEM_CLICK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setData(uriForData);
        // Request code 0 is shared, but the data URI takes part in intent matching, so templates
        // built with different URIs stay distinct. This template is completed per item by
        // createOnClickFillInIntent.
        return PendingIntent.getBroadcast(mContext, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds an intent that carries only extras; on tap, the platform merges them into the
     * item-click template, and onHandleIntent reads them back under the same keys.
     */
    public Intent createOnClickFillInIntent(String contentId, String launchUri
            , int likeCount, boolean isLikedByUser) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_CONTENT_ID, contentId);
        extras.putString(EXTRA_LAUNCH_URI, launchUri);
        extras.putInt(EXTRA_SENTIMENT_COUNT, likeCount);
        extras.putBoolean(EXTRA_SENTIMENT_USER_EXPRESSED, isLikedByUser);

        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        return fillInIntent;
    }

    /**
     * The broadcast reaches FeedWidgetProvider, and onHandleIntent routes its action to
     * onRefreshFinished for this widget.
     */
    public void sendRefreshFinishedBroadcast(int appWidgetId) {
        Intent refreshFinishedIntent = new Intent(mContext, FeedWidgetProvider.class);
        refreshFinishedIntent.setAction(ACTION_REFRESH_FINISHED);
        refreshFinishedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        mContext.sendBroadcast(refreshFinishedIntent);
    }
}
