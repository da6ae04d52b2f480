/*
 * Sends two kinds of HTTP request to the user-data connector through the shared Volley queue.
 * postWatching POSTs a WatchingRequest body saying a broadcast event was watched. hasWatched GETs
 * a URL built from the two ids and has Gson parse the reply into a HasWatchedResponse. Each result
 * is passed to the caller's callback once Volley delivers the response. Both methods return
 * without sending anything, and without calling back, when either id is null or empty or when the
 * callback is null.
 */
package com.beldetro.android.caa.user.connector.watching;

import android.text.TextUtils;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class WatchingManager {

	private static final String TAG = WatchingManager.class.getSimpleName();

	/**
	 * Called once per accepted postWatching request: the success method when Volley reports a
	 * response, the error method on any VolleyError.
	 */
	public interface PostWatchingCallback {

		public void onPostWatchingSuccess();

		public void onPostWatchingError();

	}

	/**
	 * The response method receives the parsed reply; the error method gets no detail because the
	 * VolleyError is dropped.
	 */
	public interface CompareWatchingCallback {

		public void onCompareWatchingResponse(HasWatchedResponse response);

		public void onCompareWatchingError();

	}

	private final ServiceUrls mServiceUrls;
	private final VolleyRequestQueue mVolleyRequestQueue;

	@Inject
	public WatchingManager(ServiceUrls serviceUrls, VolleyRequestQueue volleyRequestQueue) {
		mServiceUrls = serviceUrls;
		mVolleyRequestQueue = volleyRequestQueue;
	}

	/**
	 * Tell user data platform I have watched a broadcast event
	 */
	public void postWatching(String broadcastEventId, String masterBrandId, final PostWatchingCallback callback) {
		// TextUtils.isEmpty is true for both null and "", so a call such as postWatching("", "x",
		// cb) is dropped with no callback at all.
		if (TextUtils.isEmpty(broadcastEventId) || TextUtils.isEmpty(masterBrandId) || callback == null) {
			return;
		}
		String url = mServiceUrls.getConnectorWatchingUrl();
		RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, Request.Method.POST,
				url, new RhetoricalZeeRequest.RhetoricalListener() {

					@Override
					public void onResponse() {
						callback.onPostWatchingSuccess();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						callback.onPostWatchingError();
					}
				});
		// The body is attached before the request is added to the queue, so it is already present
		// whenever the queue sends it.
		WatchingRequest requestBody = new WatchingRequest(broadcastEventId, masterBrandId);
		request.setBody(requestBody);
		mVolleyRequestQueue.add(request);
	}

	public void hasWatched(String broadcastEventId, String masterBrandId, final CompareWatchingCallback callback) {
		if (TextUtils.isEmpty(broadcastEventId) || TextUtils.isEmpty(masterBrandId) || callback == null) {
			return;
		}
		// Here the ids travel in the URL that ServiceUrls builds, so the GET carries no body.
		String url = mServiceUrls.getConnectorCompareWatchingUrl(broadcastEventId, masterBrandId);
		GsonZeeRequest<HasWatchedResponse> request = new GsonZeeRequest<HasWatchedResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET,
				url, HasWatchedResponse.class, new Response.Listener<HasWatchedResponse>() {

					@Override
					public void onResponse(final HasWatchedResponse response) {
						callback.onCompareWatchingResponse(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						callback.onCompareWatchingError();
					}
				});
		mVolleyRequestQueue.add(request);
	}
}
