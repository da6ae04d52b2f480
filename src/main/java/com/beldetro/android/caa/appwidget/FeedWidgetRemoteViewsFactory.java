/*
 * Supplies the rows of the feed app widget's collection view. onDataSetChanged pages through the
 * news feed with FeedApi and keeps only NEWS_FEED entries whose user-generated content has both a
 * title and a large image, then swaps them into mItems. getCount and getViewAt read that list, and
 * getViewAt downloads each row's image with a blocking Volley request on the shared queue. Refresh
 * results and the logged-out state go back through FeedWidgetEventHandler, keyed by the widget id
 * read from the binding intent.
 */
package com.beldetro.android.caa.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

class FeedWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static final String TAG = FeedWidgetRemoteViewsFactory.class.getSimpleName();
	
	/**
	 * Fetching continues while the collected count is at most this value, so it stops once 21 or
	 * more items are held.
	 */
	private static final int WIDGET_MIN_ITEMS = 20;
	/**
	 * Caps the page requests per refresh even when fewer than WIDGET_MIN_ITEMS qualifying items
	 * have turned up.
	 */
	private static final int WIDGET_MAX_TRIES = 3;
	
	
	private VolleyRequestQueue mRequestQueue;
	/**
	 * onDataSetChanged replaces this list as a whole rather than editing it, so getCount and
	 * getViewAt see either the old list or the new one.
	 */
	private List<FeedContent> mItems = new ArrayList<FeedContent>();
	private FeedApi mFeedApi;
	private Context mContext;
	/**
	 * Holds INVALID_APPWIDGET_ID when the intent carries no widget id extra.
	 */
	private int mAppWidgetId;
	private FeedWidgetEventHandler mEventHandler;
	
	public FeedWidgetRemoteViewsFactory(Context context, Intent intent, VolleyRequestQueue requestQueue, FeedApi feedApi, FeedWidgetEventHandler eventHandler) {
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		mContext = context;
		mRequestQueue = requestQueue;
		mFeedApi = feedApi;
		mEventHandler = eventHandler;
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which is why hasStableIds returns false: every refresh
		// rebuilds the list.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return new RemoteViews(mContext.getPackageName(), R.layout.feed_widget_loading_view);
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Guards against a position counted before mItems was swapped for a shorter list.
		if(position >= mItems.size()) {
			return null;
		}
		
		FeedContent item = mItems.get(position);
		
		// Items without user-generated content get an empty title, no image and an empty URI.
		String title = item.getUGC() != null ? item.getUGC().getTitle() : "";
		String imagePath = item.getUGC() != null ? item.getUGC().getPreferredImageUriForSize(UserGeneratedContent.UGCImageSize.LARGE) : "";
		String timestamp = DateFormatter.getInstance().formatCreatedDate(new Date(item.getCreated()), DateFormatter.DateFormat.NORMAL, Integer.MAX_VALUE);
		String contentId = item.getContentId();
		String ugcUri = item.getUGC() != null ? item.getUGC().getUri() : "";
		
		RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.feed_widget_item);
		row.setTextViewText(R.id.title, title);
		row.setTextViewText(R.id.timestamp, timestamp);
		
		if(!TextUtils.isEmpty(imagePath)) {
			// Blocks until the download ends; a failed download yields a null bitmap.
			Bitmap bmpThumb = loadBitmapSync(imagePath);
			row.setImageViewBitmap(R.id.photo, bmpThumb);
		}
		
		// The host merges this fill-in intent into the item-click template that
		// FeedWidgetViewUpdater sets on the stack view.
		Intent fillIntent = mEventHandler.createOnClickFillInIntent(contentId, ugcUri, item.getLikeCount(), item.hasUserLiked());
		row.setOnClickFillInIntent(R.id.full_widget_item, fillIntent);

		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// When logged out, the rows are cleared and the handler redraws the widget before refresh
		// completion is signalled.
		if (!isUserLoggedIn()) {
			mItems = new ArrayList<FeedContent>();
			mEventHandler.onUpdate(mAppWidgetId);
			mEventHandler.sendRefreshFinishedBroadcast(mAppWidgetId);
			return;
		}
		
		// Volley only processes queued requests while the queue is started, so the blocking calls
		// below need it running.
		if(!mRequestQueue.isRunning())
			mRequestQueue.start();
		
		List<FeedContent> mNextFeedItems = new ArrayList<FeedContent>();
		Long lastItemTimestamp = null;
		// Example: pages yielding 8, 9 and 6 qualifying items stop after the third request with 23
		// items; pages yielding 15 and then 7 stop after two requests, since 22 exceeds 20.
		int iterations = 0;
		
		//Need to read more than one after another from the newsfeed to get enough images
		while(mNextFeedItems.size() <= WIDGET_MIN_ITEMS && iterations < WIDGET_MAX_TRIES ) {
			try {
				iterations++;
				
				// The first request passes null; later requests pass the timestamp taken from the
				// previous page.
				FeedContentChronologicalResponse response = mFeedApi.getNewsFeedSync(lastItemTimestamp, null, false);
				
				// A missing or empty page ends paging early, and the items collected so far are
				// still published.
				if(response == null || response.getContent() == null || response.getContent().size() == 0)
					break;
				
				for(FeedContent content : response.getContent()) {
					if (content.getContentTypeEnum() == FeedContentType.NEWS_FEED) {
						// This is set even for entries filtered out below, so the next request
						// starts one below the updated value of the page's last NEWS_FEED entry.
						lastItemTimestamp = content.getUpdated() - 1;
						
						UserGeneratedContent ugc = content.getUGC();
						if(ugc != null && !TextUtils.isEmpty(ugc.getTitle()) 
								&& !TextUtils.isEmpty(ugc.getPreferredImageUriForSize(UserGeneratedContent.UGCImageSize.LARGE))) {
							mNextFeedItems.add(content);
						}
					}
				}
			} catch (InterruptedException e) {
				// Interruption or failure stops paging but keeps whatever was already collected.
				Logger.e(TAG, "Gettind news feed call is interrupted.", e);
				break;
			} catch (ExecutionException e) {
				Logger.e(TAG, "Error while getting news feed.", e);
				break;
			}
		}
		
		// The list is published only after all requests finish, so rows are never read from a
		// half-filled list.
		mItems = mNextFeedItems;
		mEventHandler.sendRefreshFinishedBroadcast(mAppWidgetId);
	}
	
	@Override
	public void onDestroy() {
		mRequestQueue.stopIfAppPaused();
	}
	
	private Bitmap loadBitmapSync(String imageUrl) {
		if(!mRequestQueue.isRunning())
			mRequestQueue.start();

		Bitmap bitmap = null;
		RequestFuture<Bitmap> future = RequestFuture.newFuture();
		// The future serves as both the success and the error listener. Maximum dimensions of 0
		// leave the image at its decoded size, and RGB_565 uses two bytes per pixel.
		ImageRequest newRequest = new ImageRequest(imageUrl, future, 0, 0, Bitmap.Config.RGB_565, future);
		mRequestQueue.add(newRequest);
		
		try {
			// Waits with no timeout; either exception is logged and leaves the result null.
			bitmap = future.get();
		} catch (InterruptedException e) {
			Logger.w(TAG, "Downloading image interrupted.", e);
		} catch (ExecutionException e) {
			Logger.w(TAG, "Downloading image failed.", e);
		}
		
		return bitmap;
	}
	
	/**
	 * @return true if user is logged in, false if not
	 */
	private boolean isUserLoggedIn() {
		// Login state is judged only by whether the access token is non-empty.
		return !TextUtils.isEmpty(AuthenticationFacade.getAccessToken());
	}
}
