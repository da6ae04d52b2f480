/*
 * Both loaders hand back FriendSelector collections through callbacks rather than return values.
 * The Facebook path builds a Graph API friends request and queues it on the shared Volley queue.
 * The in-app path asks UserManager for all friends. The queue and the manager are fetched from the
 * application when the loader is constructed, so the application must already provide both.
 */
package com.beldetro.android.caa.share;

import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsFbFriendsResponse;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.JsonRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Loads invite candidates from the Facebook Graph API or from the user's Beldetro friends, wrapped
 * as FriendSelector items.
 */
public class FriendsLoader {

	private static final Object TAG = FriendsLoader.class.getSimpleName();
	private final VolleyRequestQueue mVolleyRequestQueue;
	private final UserManager mUserManager;

	public FriendsLoader() {
		mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
		mUserManager = BeldetroApplication.get(UserManager.class);
	}

	public void loadFbFriendsAsync(String currentUserFacebookId, String facebookToken,
			final Response.Listener<Collection<FriendSelector>> listener, Response.ErrorListener errorListener) throws IllegalArgumentException {
		// Both checks run before any request is built, so a missing id or token fails at once with
		// IllegalArgumentException and neither listener is called.
		if (TextUtils.isEmpty(currentUserFacebookId))
			throw new IllegalArgumentException("The current user Facebook Id is not set in loadFbFriendsAsync()");

		if (TextUtils.isEmpty(facebookToken))
			throw new IllegalArgumentException("The Facebook token is not set in loadFbFriendsAsync()");

		// The access token travels as a query parameter, and limit=5000 caps how many friends come
		// back in one response.
		String url = "https://graph.facebook.com/" + currentUserFacebookId
				+ "/friends?fields=id,name,picture&limit=5000&access_token=" + facebookToken;
		GsonZeeRequest<TvRoomsFbFriendsResponse> fbFriendsRequest = new GsonZeeRequest<TvRoomsFbFriendsResponse>(TAG,
				Request.Priority.HIGH, Request.Method.GET, url, TvRoomsFbFriendsResponse.class,
				new Response.Listener<TvRoomsFbFriendsResponse>() {
					@Override
					public void onResponse(TvRoomsFbFriendsResponse response) {
						// A missing or empty friend list still yields an empty, non-null
						// collection, so the listener is called on every successful response.
						Collection<FriendSelector> result = new ArrayList<FriendSelector>();
						List<TvRoomsFbFriendsResponse.FacebookFriend> responseFriendList = response.getFriendList();
						if (responseFriendList != null && !responseFriendList.isEmpty()) {
							for (TvRoomsFbFriendsResponse.FacebookFriend facebookFriend : responseFriendList) {
								// Each friend is wrapped as a UserFacebook, so the FriendSelector
								// constructor marks it as a Facebook friend and uses the Facebook
								// id as its id.
								UserFacebook userFacebook = new UserFacebook(facebookFriend.getId(),
										facebookFriend.getName(), facebookFriend.getPictureUrl());
								result.add(new FriendSelector(userFacebook));
							}
						}
						listener.onResponse(result);
					}
				}, errorListener);
		mVolleyRequestQueue.add(fbFriendsRequest);
	}

	public void loadBeldetroFriendsAsync(final JsonRequest.RequestCompleteCallback<Collection<FriendSelector>> callback) {
		mUserManager.getAllFriends(new UserManager.GetAllFriendsCallback() {
			@Override
			public void onGetAllFriendsSuccess(List<User> beldetroFriends, List<User> fbFriends) {
				// Duplicates, as judged by User's equals and hashCode, are dropped here, and the
				// result follows the set's iteration order rather than the order the manager
				// supplied.
				Set<User> uniqueBeldetroFriends = new HashSet<User>(beldetroFriends);
				Collection<FriendSelector> result = new ArrayList<FriendSelector>();
				for (User f : uniqueBeldetroFriends) {
					result.add(new FriendSelector(f));
				}
				// Success is reported with status 200. The general error path below uses status 0
				// and a fixed message, because the manager's callbacks carry no status of their
				// own.
				callback.onSuccess(HttpURLConnection.HTTP_OK, result);
			}

			@Override
			public void onGetAllFriendsNoInternetConnectionError() {
				callback.onNoInternetConnectionError();
			}

			@Override
			public void onGetAllFriendsError() {
				callback.onError(0, "Undefined error");
			}
		});
	}
}
