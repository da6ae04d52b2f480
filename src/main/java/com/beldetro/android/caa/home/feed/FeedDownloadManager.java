/*
 * Downloads one feed, or one reply thread, into a FeedContentModel and tells a list adapter about
 * changes. onResume starts a loop on the main handler: a latest-page fetch waits for a network
 * connection, its response is merged or staged, and the next fetch is posted after the polling
 * interval. onPause stops the loop and cancels requests tagged with TAG. Older pages are fetched
 * only through fetchHistoricData, and their status is stored in the model for the list to show.
 * The in-progress flags, the URL builder's markers and mRequestType are shared by these paths, and
 * refresh resets them before restarting the loop.
 */
package com.beldetro.android.caa.home.feed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.widget.BaseAdapter;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.BestOfBeamlyChangeEvent;
import com.beldetro.android.caa.events.feed.FeedRefreshedEvent;
import com.beldetro.android.caa.events.feed.NewPostsEvent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext.WidgetType;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Sets;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.TypedCacheAwareGsonZeeRequest;
import com.beldetro.android.caa.utils.comms.TypedCacheAwareGsonZeeRequest.RequestType;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request.Priority;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import misc.NetworkHandler;

public class FeedDownloadManager {
	private static final String TAG = FeedDownloadManager.class.getSimpleName();
	
	private final Context mContext;
	private final FeedContext mFeedContext;
	private final FeedContentModel mModel;
	private final boolean mShouldInjectWidgets;
	/**
	 * Built with no looper argument, so it runs posted runnables on the looper of the thread that
	 * constructs the manager.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Not final because the change event replaces it with a fresh builder that has no markers.
	 */
	private FeedUrlBuilder mFeedUrlBuilder;
	@Inject VolleyRequestQueue mVolleyRequestQueue;
	@Inject Bus mBus;
	@Inject FeedRefreshIndicator mFeedRefreshIndicator;
	
	/**
	 * Widget types the user removed; maybeInjectWidgets skips them later, and nothing here ever
	 * clears the set, not even refresh.
	 */
	private final Set<WidgetType> mRemovedWidgets = Sets.newHashSet();
	/**
	 * Set by refresh so the old items stay visible until a latest response that did not come from
	 * cache arrives and clears the model.
	 */
	private boolean mShouldClearModelAfterDownload;
	/**
	 * Weak so the manager does not keep the adapter alive; notifyDataSetChanged does nothing once
	 * it has been collected.
	 */
	private WeakReference<BaseAdapter> mAdapterReference;
	/**
	 * True between resume and pause; latest and historic responses that arrive while false are
	 * dropped.
	 */
	private boolean mIsRunning;
	private boolean mIsHistoricRequestInProgress;
	/**
	 * Each flag blocks a second concurrent request of its kind, and each must be cleared by hand
	 * on cancel, because Volley delivers neither a response nor an error for a cancelled request.
	 */
	private boolean mIsLatestRequestInProgress;
	/**
	 * INITIAL for the first latest fetch after creation or refresh, and POLL for the fetches after
	 * it; only POLL results can be staged.
	 */
	private RequestType mRequestType = RequestType.INITIAL;
	/**
	 * One-shot flag, consumed by the first request that is built after refresh.
	 */
	private boolean mShouldClearCache;
	private final List<FeedContentResponse> mStagedData = Lists.newArrayList();
	private final List<WeakReference<OnFirstDownloadCompletedListener>> mOnFirstDownloadCompletedListenerReferences = Lists.newArrayList();
	private boolean mHasCompletedFirstDownload;
	private boolean mIsReplyContext;

	/**
	 * Skips queueing while a latest request is in flight, so repeated posts do not stack requests.
	 */
	private final Runnable mQueueFetchLatestRequestRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsLatestRequestInProgress) {
				queueNetworkRequest(mFetchLatestRunnable);
			}
		}
	};

	private final Runnable mFetchLatestRunnable = new Runnable() {
		@Override
		public void run() {
			fetchLatestAsync();
		}
	};

	private Runnable mFetchHistoricRunnable = new Runnable() {
		@Override
		public void run() {
			fetchHistoricAsync();
		}
	};

	private FeedDownloadManager(Context context, FeedContext feedContext,
								FeedContentModel model, boolean shouldInjectWidgets, String url, boolean isReplyContext) {
		// Injection comes first, so the bus and the queue are set before any other method uses
		// them.
		BeldetroApplication.inject(this);
		mContext = context;
		mFeedContext = feedContext;
		mModel = model;
		mShouldInjectWidgets = shouldInjectWidgets;
		mFeedUrlBuilder = model.createFeedUrlBuilder(url);
		mIsReplyContext = isReplyContext;
	}

	private FeedDownloadManager(Context context, FeedContext feedContext,
								FeedContentModel model, boolean shouldInjectWidgets, String url) {
		this(context, feedContext, model, shouldInjectWidgets, url, false);
	}

	public static FeedDownloadManager newInstance(Context context, FeedContext feedContext, FeedItemModel model, boolean shouldInjectWidgets) {
		// Plain feed, so getPollingInterval uses the feed context's interval and responses may be
		// staged.
		return new FeedDownloadManager(context, feedContext, model, shouldInjectWidgets, feedContext.getUrl());
	}

	public static FeedDownloadManager newInstanceForReplies(Context context, FeedContext feedContext,
															FeedRepliesModel model, boolean shouldInjectWidgets, String beamId) {
		return new FeedDownloadManager(context, feedContext, model, shouldInjectWidgets, feedContext.getRepliesUrl(beamId), true);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapterReference = new WeakReference<BaseAdapter>(adapter);
	}
	
	/**
	 * The loop is started before the manager registers on the bus.
	 */
	public void onResume() {
		onResumeInternal();
		mBus.register(this);
	}

	private void onResumeInternal() {
		removeCallbacks();
		mIsRunning = true;
		// Posted rather than called, so the first fetch runs on a later turn of the handler's
		// looper.
		mHandler.post(mQueueFetchLatestRequestRunnable);
	}

	public void onPause() {
		onPauseInternal();
		mBus.unregister(this);
	}

	private void onPauseInternal() {
		removeCallbacks();
		mIsRunning = false;
		mIsHistoricRequestInProgress = false;
		mIsLatestRequestInProgress = false;
		// Cancels every request tagged with TAG; the in-progress flags are reset above because
		// these requests will never call back.
		mVolleyRequestQueue.cancelAll(TAG);
	}

	private void removeCallbacks() {
		mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
		// The fetch runnables may wait inside NetworkHandler for a connection, so they are removed
		// there as well as from the handler.
		NetworkHandler.removeCallbacks(mFetchHistoricRunnable);
		NetworkHandler.removeCallbacks(mFetchLatestRunnable);
	}
	
	@Subscribe
	public void onEvent(BestOfBeamlyChangeEvent e) {
		// Only acts when the current builder is a FeedItemUrlBuilder; it is rebuilt from the feed
		// URL, and the feed refreshes with its cache cleared.
		if(mFeedUrlBuilder instanceof FeedItemUrlBuilder) {
			mFeedUrlBuilder = mModel.createFeedUrlBuilder(mFeedContext.getUrl());
			refresh(true);
		}
	}

	public void fetchHistoricData() {
		if (!mIsHistoricRequestInProgress) {
			// Shown as LOADING at once; calls made while a historic request is in flight are
			// ignored.
			setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus.LOADING);
			queueNetworkRequest(mFetchHistoricRunnable);
		}
	}

	public FeedContentModel getModel() {
		return mModel;
	}

	/**
	 * Merges a response produced on the device, then polls straight away. A null response skips
	 * the merge but still clears the flag and polls.
	 */
	public void insertContent(FeedContentChronologicalResponse response) {
		if (response != null) {
			boolean dataChanged = mModel.addLatest(response);
			if (dataChanged) {
				notifyDataSetChanged();
			}
		}
		// Cleared so the runnable posted below passes its in-progress check.
		mIsLatestRequestInProgress = false;
		
		// Queue latest again, this time because user has inserted content
		mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
		mHandler.post(mQueueFetchLatestRequestRunnable);
	}

	public void addOnFirstDownloadCompletedListener(OnFirstDownloadCompletedListener onFirstDownloadCompleteListener) {
		mOnFirstDownloadCompletedListenerReferences.add(new WeakReference(onFirstDownloadCompleteListener));
	}
	
	/**
	 * Clears feed and cache (optional) and refreshes data.
	 * @param clearCache
	 */
	public void refresh(boolean clearCache) {
		// Reset so the first-download listeners fire again after the next latest response.
		mHasCompletedFirstDownload = false;
		mShouldClearModelAfterDownload = true;
		mStagedData.clear();
		mShouldClearCache = clearCache;
		mFeedUrlBuilder.clearMarkers();
		mRequestType = RequestType.INITIAL;
		// Cancels pending runnables and in-flight requests and restarts the loop; the internal
		// pair leaves the bus registration untouched.
		onPauseInternal();
		onResumeInternal();
	}

	private void fetchLatestAsync() {
		if (!mIsLatestRequestInProgress) {
			mIsLatestRequestInProgress = true;
			String url = mFeedUrlBuilder.getLatestUrl();
			// Runs before the request is built, so a refresh with clearCache cannot be answered by
			// the entry removed here.
			maybeClearCache(url);
			TypedCacheAwareGsonZeeRequest<FeedContentResponse> request = new TypedCacheAwareGsonZeeRequest<FeedContentResponse>(// 
					TAG, //
					mRequestType, // 
					Priority.IMMEDIATE, //
					0, // 
					url, //
					mModel.getModelClass(), //
					new TypedCacheAwareGsonZeeRequest.Listener<FeedContentResponse>() {
						@Override
						public void onResponse(FeedContentResponse response, RequestType requestType, boolean isCacheHit) {
							// Recorded so addLatestContent can tell a cache hit from a network
							// response.
							response.setFromVolleyCache(isCacheHit);
							mIsLatestRequestInProgress = false;
							onLatestResponse(response, requestType);
							// Set after the handler runs, so a response to an INITIAL request is
							// handled as INITIAL and never staged; later requests are built as
							// POLL.
							mRequestType = RequestType.POLL;
						}
					}, //
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mIsLatestRequestInProgress = false;
							// A failed poll is retried after the normal interval, but only while
							// running.
							if (mIsRunning) {
								mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
								mHandler.postDelayed(mQueueFetchLatestRequestRunnable, getPollingInterval());
							}
						}
					} //
			);
			request.setShouldCache(true);
			mVolleyRequestQueue.add(request);
			// Posted when the request is queued, not when it completes.
			mBus.post(new FeedRefreshedEvent(mFeedContext));
		}
	}

	private void onLatestResponse(FeedContentResponse response, RequestType requestType) {
		if (mIsRunning && response != null) {
			addLatestContent(response, requestType);
			notifyOnFirstDownloadCompletedListener();
			mHandler.removeCallbacks(mQueueFetchLatestRequestRunnable);
			// Replaces any poll already scheduled, so one delayed poll at most is pending.
			mHandler.postDelayed(mQueueFetchLatestRequestRunnable, getPollingInterval());
		}
	}

	private int getPollingInterval() {
		if(mIsReplyContext) {
			// For example, a reply thread's response schedules the next poll 10000 ms, or 10 s,
			// later.
			return 10000; // always poll every 10 seconds for replies
		}
		return mFeedContext.getPollingInterval();
	}

	private void addLatestContent(FeedContentResponse response, RequestType requestType) {
		// A response marked as from cache leaves the flag set, so the model is cleared by the
		// first response that came from the network.
		if (mShouldClearModelAfterDownload && !response.isFromVolleyCache()) {
			mShouldClearModelAfterDownload = false;
			mModel.clear();
			notifyDataSetChanged();
		}
		// Updated even when the response is staged, so the next poll asks only for newer items.
		mFeedUrlBuilder.updateLatestMarker(response);

		if (shouldStageResponse(response, requestType)) {
			mStagedData.add(response);
			mBus.post(new NewPostsEvent(mFeedContext));
		} else {
			addToModel(response);
		}
	}

	public void notifyDataSetChanged() {
		if(mAdapterReference!=null){
			BaseAdapter adapter = mAdapterReference.get();
			if(adapter!=null) {
				adapter.notifyDataSetChanged();	
			}
		}
	}

	/**
	 * Stages only POLL results for non-reply feeds that add items to a model that already has
	 * items. For example, the INITIAL load into an empty model goes straight in, while a later
	 * poll with three new posts is held until addStagedData.
	 */
	private boolean shouldStageResponse(FeedContentResponse response, RequestType requestType) {
		return !mIsReplyContext && !mModel.isEmpty() && !response.isEmpty()
				&& requestType == RequestType.POLL;
	}

	/**
	 * Merges the responses in the order they arrived.
	 */
	public void addStagedData() {
		for (FeedContentResponse response : mStagedData) {
			addToModel(response);
		}
		mStagedData.clear();
	}

	private void addToModel(FeedContentResponse response) {
		int oldModelCount = mModel.getModelCount();
		boolean updated = mModel.addLatest(response);
		// Uses |= rather than ||, so widget injection is tried even when addLatest changed
		// nothing.
		updated |= maybeInjectWidgets();
		int newModelCount = mModel.getModelCount();
		// A change in the item count also triggers a notify when neither call reports an update.
		if (updated || oldModelCount != newModelCount) {
			notifyDataSetChanged();
		}
		
		if (mModel instanceof FeedItemModel && mFeedUrlBuilder instanceof FeedItemUrlBuilder) {
			((FeedItemModel)mModel).setCurrentChronologicalToMarker(((FeedItemUrlBuilder)mFeedUrlBuilder).getChronologicalToMarker());
		}
	}

	private void notifyOnFirstDownloadCompletedListener() {
		// Listeners fire once per download cycle; collected references are skipped but stay in the
		// list.
		if (!mHasCompletedFirstDownload) {
			mHasCompletedFirstDownload = true;
			for (WeakReference<OnFirstDownloadCompletedListener> listenerRef : mOnFirstDownloadCompletedListenerReferences) {
				if (listenerRef != null) {
					OnFirstDownloadCompletedListener listener = listenerRef.get();
					if (listener != null) {
						listener.onFirstDownloadCompleted();
					}
				}
			}
		}
	}

	private boolean areWidgetsAlreadyInjected() {
		for (FeedListItem item : mModel) {
			if (item instanceof FeedRecommendationWidget) {
				return true;
			}
		}
		return false;
	}
	
	private boolean maybeInjectWidgets() {
		boolean injected = false;
		if (mShouldInjectWidgets) {
			Pair<EnumSet<WidgetType>, FeedCustomWidgetController> widgetsConfig = mFeedContext.getWidgetsConfig(mContext);			
			if (widgetsConfig != null) {
				// Injection runs once per model: any widget already present blocks another pass.
				if (!areWidgetsAlreadyInjected()) {
					for (WidgetType widgetType : widgetsConfig.first) {
						if (!mRemovedWidgets.contains(widgetType)) {
							injectWidget(widgetType, widgetsConfig.second);
						}
					}
					// True whenever the pass runs, even if every widget type was skipped or did
					// not fit.
					injected = true;	
				}
			}
		}
		return injected;
	}
	
	private void injectWidget(WidgetType widgetType, FeedCustomWidgetController controller) {
		int position = widgetType.getPosition();
		// A position beyond the current count is skipped. For example, position 5 with 3 items
		// adds nothing, and because no widget was added, the next addToModel tries again.
		if (position < mModel.getModelCount()) {
			mModel.addAtPosition(position, controller.getWidgetInstanceForType(widgetType, this));
		}
	}

	public void removeRecommendationWidget(String id) {
		// Removes only the first widget with this id and records its type so it is not injected
		// again; an unknown id changes nothing.
		Iterator<FeedListItem> i = mModel.iterator();
		while(i.hasNext()) {
			FeedListItem item = i.next();
			if(item instanceof FeedRecommendationWidget) {
				if(item.getId().equals(id)) {
					mRemovedWidgets.add(((FeedRecommendationWidget)item).getWidgetType());
					i.remove();
					notifyDataSetChanged();
					return;					
				}
			}
		}
	}

	private void fetchHistoricAsync() {
		if (!mIsHistoricRequestInProgress) {
			mIsHistoricRequestInProgress = true;
			String url = mFeedUrlBuilder.getHistoricUrl();
			// Shares the one-shot flag, so whichever request is built first after refresh clears
			// its own URL's cache entry.
			maybeClearCache(url);
			GsonZeeRequest<FeedContentResponse> request = new GsonZeeRequest<FeedContentResponse>( //
					TAG, //
					Priority.IMMEDIATE, //
					0, //
					url, //
					mModel.getModelClass(), //
					new Response.Listener<FeedContentResponse>() {
						@Override
						public void onResponse(FeedContentResponse response) {
							mIsHistoricRequestInProgress = false;
							onHistoricResponse(response);
						}
					}, //
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// No retry is scheduled; the failure is only shown as a status.
							mIsHistoricRequestInProgress = false;
							// We only want to set the status if the manager hasn't been paused.
							if (mIsRunning) {
								if (error instanceof NoConnectionError) {
									setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus.NO_NETWORK);
								} else {
									setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus.ERROR);
								}
							}
						}
					});
			mVolleyRequestQueue.add(request);
			mBus.post(new FeedRefreshedEvent(mFeedContext));
		}
	}

	private void maybeClearCache(String url) {
		if (mShouldClearCache) {
			mShouldClearCache = false;
			// Removes the entry stored under this URL as the key.
			mVolleyRequestQueue.getCache().remove(url);
		}
	}

	private void onHistoricResponse(FeedContentResponse response) {
		if (mIsRunning && response != null) {
			mModel.addHistory(response);
			// Moves the historic marker, so the next historic request continues further back.
			mFeedUrlBuilder.updateHistoricMarker(response);
			setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus.COMPLETED);
		}
	}

	/**
	 * Queue a request function to be run when the network connection is available.
	 * @param runnable
	 */
	private void queueNetworkRequest(Runnable runnable) {
		// A false result marks the history status as NO_NETWORK, even when the runnable is the
		// latest fetch.
		if (!NetworkHandler.runOnMainThreadWhenConnected(runnable)) {
			setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus.NO_NETWORK);
		}
	}
	
	private void setHistoryRequestStatusAndNotifyAdapter(FeedHistoryRequestStatus status) {
		mModel.setHistoryRequestStatus(status);
		notifyDataSetChanged();
	}
}
