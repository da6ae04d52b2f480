/*
 * Android service that hands the feed widget its row factory. Each onGetViewFactory call injects
 * the fields, builds a FeedApi from them, obtains the widget event handler and returns a new
 * FeedWidgetRemoteViewsFactory for the requesting widget.
 */
package com.beldetro.android.caa.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;

/**
 * Service that is there to serve the content (collection) of the feed AppWidget
 */
public class FeedWidgetService extends RemoteViewsService {
	/**
	 * These fields are filled by BeldetroApplication.inject in onGetViewFactory and stay null
	 * before that call.
	 */
	@Inject protected CurrentUserManager mCurrentUserManager;
	@Inject protected VolleyRequestQueue mVolleyRequestQueue;
	@Inject protected FeedUrls mFeedUrls;
	@Inject protected ToastManager mToastManager;
	@Inject protected LoginChecker mLoginChecker;
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Must run before the FeedApi construction, which reads all five fields.
		BeldetroApplication.inject(this);

		FeedApi feedApi = new FeedApi(mCurrentUserManager, mVolleyRequestQueue, mFeedUrls, mToastManager, mLoginChecker);
		FeedWidgetEventHandler eventHandler = FeedWidgetObjectFactory.getFeedWidgetEventHandler(getApplicationContext());
		
		// The intent carries the widget id extra that FeedWidgetViewUpdater puts on it, and the
		// factory reads that id. The factory gets the application context rather than the service.
		return new FeedWidgetRemoteViewsFactory(this.getApplicationContext(), intent, mVolleyRequestQueue, feedApi, eventHandler);
	}
}
