/*
 * Sends like and unlike requests for feed content and keeps the local like state in step with
 * them. Each action updates the shared sentiment object and the LocallyModifiedFeedContent cache
 * at once, then queues a Volley request. The success handler adjusts the count, and the error
 * handler undoes the flag. Either way, notifyDataSetChanged refreshes whichever UI target the
 * manager was built with and posts a LikeEvent on the bus.
 */
package com.beldetro.android.caa.like;

import android.widget.BaseAdapter;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.like.LikeEvent;
import com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemActionsViewHolder;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.inject.Inject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.swrve.SwrveEvent;
import tracking.swrve.SwrveManager;

public class LikeManager {

	private static final String TAG = LikeManager.class.getSimpleName();

	/**
	 * Passed to LikeUrls only when building an unlike URL.
	 */
	private final FeedContentType mEntityType;

	@Inject Bus mBus;
	@Inject SwrveManager mSwrveManager;
	@Inject VolleyRequestQueue mVolleyRequestQueue;
	@Inject LocallyModifiedFeedContent mFeedContentCache;
	@Inject EasyTracker mEasyTracker;
	@Inject LikeUrls mLikeUrls;

	/**
	 * Only one of these two is set, depending on the constructor; weak references let the view
	 * holder or adapter be collected while a request is pending.
	 */
	private WeakReference<FeedItemActionsViewHolder> mLikeViewHolder;
	private WeakReference<BaseAdapter> mAdapterReference;


	public LikeManager(FeedItemActionsViewHolder likeViewHolder, FeedContentType entityType) {
		// Injection runs first so the injected fields are set before any method uses them.
		BeldetroApplication.inject(this);

		mLikeViewHolder = new WeakReference<FeedItemActionsViewHolder>(likeViewHolder);
		mEntityType = entityType;
	}

	public LikeManager(BaseAdapter adapter, FeedContentType entityType) {
		BeldetroApplication.inject(this);

		mAdapterReference = new WeakReference<BaseAdapter>(adapter);
		mEntityType = entityType;
	}

	/**
	 * Notify that data set changed, post a like event and refresh the like view holder
	 */
    protected void notifyDataSetChanged(FeedContentSentimentsSummary.FeedContentSentiment likeSentiment) {
		// Both checks are needed: the reference is null when the other constructor was used, and
		// get returns null once the target has been collected.
		if (mAdapterReference != null) {
			BaseAdapter adapter = mAdapterReference.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		mBus.post(new LikeEvent(likeSentiment));
		if (mLikeViewHolder != null) {
			FeedItemActionsViewHolder likeViewHolder = mLikeViewHolder.get();
			if (likeViewHolder != null) {
				likeViewHolder.updateLikeDrawable(likeSentiment, false);
			}
		}
	}

	public void likeContent(final String contentId, final String contentType, final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment,  GaLikeType likeType, final GaLocation location) {

		// Optimistic update: the flag flips and is cached before the server answers, but the count
		// changes only on success.
		likeSentiment.setHasUserExpressed(true);
		mFeedContentCache.setLikeSentiment(contentId, likeSentiment);
		// Analytics fire for every attempt before the request is sent, so failed likes are still
		// counted.
		mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_LIKE, getGaMap(contentId, likeType, location));

		mSwrveManager.trackEvent(SwrveEvent.SOCIAL);
		mSwrveManager.trackEvent(SwrveEvent.SOCIAL_LIKE);

		String url = mLikeUrls.getLikeUrl(contentId, contentType);

		RhetoricalZeeRequest request  = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.PUT, url, new RhetoricalZeeRequest.RhetoricalListener() {
			@Override
			public void onResponse() {
                // The count rises only after the server accepts the like, so a count of 4 becomes
                // 5.
                int newLikeCount = likeSentiment.getCount() + 1;
                likeSentiment.setCount(newLikeCount);
                mFeedContentCache.setLikeSentiment(contentId, likeSentiment);
				notifyDataSetChanged(likeSentiment);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Revert the like on failure
				likeSentiment.setHasUserExpressed(false);
				// The count was never raised, so only the flag needs undoing before the sentiment
				// is cached again.
				mFeedContentCache.setLikeSentiment(contentId, likeSentiment);
				notifyDataSetChanged(likeSentiment);
			}
		});
		request.setLocation(location);
		mVolleyRequestQueue.add(request);
	}

	public void unlikeContent(final String contentId, final String contentType, final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment, final GaLocation location) {

		// No analytics events are sent for unlikes.
		likeSentiment.setHasUserExpressed(false);
		mFeedContentCache.setLikeSentiment(contentId, likeSentiment);

		String url = mLikeUrls.getUnlikeUrl(contentId, contentType, mEntityType);

		RhetoricalZeeRequest request  = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.DELETE, url, new RhetoricalZeeRequest.RhetoricalListener() {
			@Override
			public void onResponse() {
                // Clamped at zero so the count cannot go negative; a count of 0 stays 0 instead of
                // becoming -1.
                int newLikeCount = Math.max(likeSentiment.getCount() - 1, 0);
                likeSentiment.setCount(newLikeCount);
                mFeedContentCache.setLikeSentiment(contentId, likeSentiment);
				notifyDataSetChanged(likeSentiment);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Revert the unlike on failure
				likeSentiment.setHasUserExpressed(true);
				notifyDataSetChanged(likeSentiment);
				mFeedContentCache.setLikeSentiment(contentId, likeSentiment);
			}
		});
		request.setLocation(location);
		mVolleyRequestQueue.add(request);
	}

	public FeedContentType getEntityType() {
		return mEntityType;
	}

	private Map<String, Object> getGaMap(String contentId, GaLikeType likeType, GaLocation location) {
		// likeType and location must not be null, because their labels are read directly.
		Map<String, Object> gaParams = Maps.newHashMap();
		gaParams.put("action", "like");
		gaParams.put("cid", contentId);
		gaParams.put("typ", likeType.getLabel());
		gaParams.put("loc", location.getLabel());
		return gaParams;
	}
}
