/*
 * Fetches one user's profile, either by numeric id or by screen name, and reports the outcome
 * through a callback. Both public methods build a users/show URL and pass it to lookup. lookup
 * queues an asynchronous request on the injected Volley queue, and its listeners run when the
 * request completes, so results arrive after the call has returned.
 */
package com.beldetro.android.caa.externalnetworks.twitter.lookup;

import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterUtils;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TwitterLookup {
	private static final String TAG = TwitterLookup.class.getSimpleName();

	/**
	 * At most one method fires per request. An error that is neither a no-connection error nor
	 * carries a network response fires none.
	 */
	public interface TwitterLookupCallback {
		public void onTwitterLookupSuccess(TwUserResponse response);

		public void onTwitterLookupFailed(int errorCode, String errorResult);

		public void onTwitterLookupNoInternetConnectionError();
	}

	private final CurrentUserManager currentUserManager;
	private final VolleyRequestQueue mVolleyRequestQueue;

	public TwitterLookup(VolleyRequestQueue volleyRequestQueue, CurrentUserManager currentUserManager) {
		this.mVolleyRequestQueue = volleyRequestQueue;
		this.currentUserManager = currentUserManager;
	}

	public void lookupById(String id, TwitterLookupCallback twitterLookupCallback) {
        // The id is inserted into the query as is, with no URL encoding.
        String requestByIdCommand = String.format("%s?user_id=%s", "https://api.twitter.com/1.1/users/show.json", id);
		lookup(requestByIdCommand, twitterLookupCallback);
	}

    public void lookupByScreenName(String screenName ,TwitterLookupCallback twitterLookupCallback) {
        String requestByScreenNameCommand = String.format("%s?screen_name=%s", "https://api.twitter.com/1.1/users/show.json", TwitterUtils.getNakedScreenName(screenName));
        lookup(requestByScreenNameCommand, twitterLookupCallback);
    }

    /**
     * The callback may be null; the request is still sent and its result is dropped.
     */
    private void lookup(String command,TwitterLookupCallback twitterLookupCallback) {
		TwitterGsonZeeRequest<TwUserResponse> lookupRequest = new TwitterGsonZeeRequest<TwUserResponse>(currentUserManager, TAG, Request.Priority.HIGH, Request.Method.GET, command, TwUserResponse.class, new Response.Listener<TwUserResponse>() {
			@Override
			public void onResponse(TwUserResponse response) {
                if (twitterLookupCallback != null) {
                    twitterLookupCallback.onTwitterLookupSuccess(response);
                }
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (twitterLookupCallback != null) {
					if (error instanceof NoConnectionError) {
						twitterLookupCallback.onTwitterLookupNoInternetConnectionError();
					} else if (error.networkResponse != null) {
						// The status code comes from the network response, and the second argument
						// is that response object's toString().
						twitterLookupCallback.onTwitterLookupFailed(error.networkResponse.statusCode, error.networkResponse.toString());
					}
				}
			}

		});
		// Returns at once; success or failure is reported later through the listeners above.
		mVolleyRequestQueue.add(lookupRequest);
	}
}
