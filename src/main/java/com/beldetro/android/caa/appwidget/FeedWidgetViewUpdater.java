package com.beldetro.android.caa.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.beldetro.android.caa.R;

/**
 * Builds the complete widget layout for one widget id and pushes it.
 */
public class FeedWidgetViewUpdater {
	private Context mContext;
	private AppWidgetManager mAppWidgetManager;
	
	public FeedWidgetViewUpdater(Context context, AppWidgetManager appWidgetManager) {
		mContext = context;
		mAppWidgetManager = appWidgetManager;
	}
	
	public void updateView(WidgetViewState state, int appWidgetId, FeedWidgetEventHandler eventHandler) {
		RemoteViews rv = updateWidgetView(appWidgetId, state, eventHandler);
		// updateAppWidget replaces the whole layout, so every update must set all of the state
		// again.
		mAppWidgetManager.updateAppWidget(appWidgetId, rv);
	}
	
	/**
	 * Screen is always composed of two element:
	 * A loading view and the collection view that actually displays the feed items.
	 * The visibility of this element is managed from this function.
	 * 
	 * This method also set the event handlers of the icons of the app widget.
	 * 
	 * @param appWidgetId the id of the app widget.
	 * @param viewState the state object of the view that includes all the necessary information for the initialisation of the view.
	 * @param eventHandler this is the handler class that handles the needed events for the broadcast receiver.
	 * @return the RemoteViews where all of the widget layouts are set.
	 */
	private RemoteViews updateWidgetView(int appWidgetId, WidgetViewState viewState, FeedWidgetEventHandler eventHandler) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.feed_widget_layout);

		if (viewState.isLoggedIn()) {
			setUpCollectionView(appWidgetId, rv, eventHandler);
			setUpRefreshButtonView(appWidgetId, rv, eventHandler);
			setUpEmptyView(appWidgetId, rv, true);
			// This replaces the click on loading_view. When logged in it opens follow-more-shows.
			// When logged out, setUpLoginClick sets the login click instead.
			setUpFollowFeedsClick(appWidgetId, rv, eventHandler);
			// Makes the refresh button visible, so it must come before setRefreshButtonProgress,
			// which hides it while refreshing.
			setLoginViewVisible(rv, false);
			setRefreshButtonProgress(rv, viewState.isRefreshing());
		} else {
			setUpEmptyView(appWidgetId, rv, false);
			setUpLoginClick(appWidgetId, rv, eventHandler);
			setLoginViewVisible(rv, true);
		}
		
		return rv;
	}

	/**
	 * Sets the visibility of the ProgressBar while refreshing.
	 */
	private void setRefreshButtonProgress(RemoteViews rv, boolean isRefreshing) {
		// The button and the progress bar take turns: only one of them is shown at a time.
		rv.setViewVisibility(R.id.refresh_button, isRefreshing ? View.GONE : View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_progress, isRefreshing ? View.VISIBLE : View.GONE);
	}
	
	private void setUpEmptyView(int appWidgetId, RemoteViews rv, boolean isLoggedIn) {
		if (isLoggedIn) {
			rv.setTextViewText(R.id.empty_title, mContext.getString(R.string.widget_empty_follow_title));
			rv.setTextViewText(R.id.empty_text, mContext.getString(R.string.widget_empty_follow_text));	
		} else {
			rv.setTextViewText(R.id.empty_title, mContext.getString(R.string.widget_empty_login_title));
			rv.setTextViewText(R.id.empty_text, mContext.getString(R.string.widget_empty_login_text));
		}		
	}
	
	/**
	 * Pending intent to go open up the login screen.
	 * 
	 * @param rv RemoteViews that the click handling should apply
	 * @param eventHandler handler that creates the pending intents of the widget
	 */
	private void setUpLoginClick(int appWidgetId, RemoteViews rv, FeedWidgetEventHandler eventHandler) {
		PendingIntent clickPendingIntent = eventHandler.createActionLoginClickPendingIntent(appWidgetId);
		rv.setOnClickPendingIntent(R.id.loading_view, clickPendingIntent);
	}
	
	/**
	 * Pending intent for the "Follow more shows" click.
	 * 
	 * @param rv RemoteViews that the click handling should apply
	 * @param eventHandler handler that creates the pending intents of the widget
	 */
	private void setUpFollowFeedsClick(int appWidgetId, RemoteViews rv, FeedWidgetEventHandler eventHandler) {
		PendingIntent pendingIntent = eventHandler.createFollowMoreShowsClickedPendingIntent(appWidgetId);
		rv.setOnClickPendingIntent(R.id.loading_view, pendingIntent);
	}
	
	/**
	 * Pending intent to handle the refresh button click.
	 * 
	 * @param rv RemoteViews that the click handling should apply
	 * @param eventHandler handler that creates the pending intents of the widget
	 */
	private void setUpRefreshButtonView(int appWidgetId, RemoteViews rv, FeedWidgetEventHandler eventHandler) {
		PendingIntent pendingIntent = eventHandler.createRefreshClickedPendingIntent(appWidgetId);
		rv.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);
	}
	
	/**
	 * Collection view initialization.
	 * 
	 * @param rv RemoteViews that the click handling should apply
	 * @param eventHandler handler that creates the pending intents of the widget
	 */
	private void setUpCollectionView(int appWidgetId, RemoteViews rv, FeedWidgetEventHandler eventHandler) {
		//Collection view setup
		Intent remoteAdapterIntent = new Intent(mContext, FeedWidgetService.class);
		remoteAdapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Uri data = Uri.parse(remoteAdapterIntent.toUri(Intent.URI_INTENT_SCHEME));
		remoteAdapterIntent.setData(data);
		rv.setRemoteAdapter(appWidgetId, R.id.stack_view, remoteAdapterIntent);
		
		//Empty view
		rv.setEmptyView(R.id.stack_view, R.id.loading_view);
		
		//Set up event handling the individual items of the collection view
		PendingIntent clickPendingIntent = eventHandler.createItemClickPendingIntent(appWidgetId, data);
		// Row clicks combine this template with the fill-in intent each row sets in
		// FeedWidgetRemoteViewsFactory.
		rv.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent);
	}
	
	/**
	 * Manages the visibility of the view that displays the loading animation or the "Login to beldetro" message.
	 */
	private void setLoginViewVisible(RemoteViews rv, boolean isVisible) {
		// Showing the login view hides both the collection and the refresh button.
		rv.setViewVisibility(R.id.stack_view, isVisible ? View.GONE : View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_button, isVisible ? View.GONE : View.VISIBLE);
		// Only forces loading_view on. When it is hidden here, setEmptyView decides instead,
		// showing it only while the collection is empty.
		if(isVisible) {
			rv.setViewVisibility(R.id.loading_view, View.VISIBLE);
		}
	}
	
	/**
	 * This class represents the different possible states of a feed widget while displayed.
	 */
	public static class WidgetViewState {
		/**
		 * Both flags default to false, which means logged out and not refreshing.
		 */
		private boolean mIsLoggedIn;
		private boolean mIsRefreshing;
		
		public boolean isLoggedIn() {
			return mIsLoggedIn;
		}
		
		public void setLoggedIn(boolean isLoggedIn) {
			this.mIsLoggedIn = isLoggedIn;
		}
		
		public boolean isRefreshing() {
			return mIsRefreshing;
		}
		
		public void setRefreshing(boolean isRefreshing) {
			this.mIsRefreshing = isRefreshing;
		}
	}
}
