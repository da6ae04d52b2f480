/*
 * Pages through suggested users from FeedApi, using the marker paging of its base class and
 * dropping users it already holds.
 */
package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.SuggestedUsersResponse;
import com.beldetro.android.caa.utils.adapter.MarkerSupportedAdapterDataSource;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SuggestedUsersDataSource extends MarkerSupportedAdapterDataSource<Followable> {

	protected final FeedApi mFeedApi;

	public SuggestedUsersDataSource(FeedApi feedApi) {
		super(true);
		mFeedApi = feedApi;
	}

	@Override
	public void getDataFromServer(String marker) {
		getSuggestedUsers(marker, new Response.Listener<SuggestedUsersResponse>() {
			@Override
			public void onResponse(SuggestedUsersResponse response) {
				List<? extends Followable> data = response.getUsers();
				if (data == null) {
					data = new ArrayList<Followable>();
				}
				data.removeAll(mData);
				onResultLoaded(response.getMarker(), response.hasMore(), data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				onResultError();
			}
		});
	}

	/**
	 * Package-private hook, so a subclass can change the request while keeping the response
	 * handling above.
	 */
	void getSuggestedUsers(String marker, Response.Listener<SuggestedUsersResponse> listener, Response.ErrorListener errorListener) {
		mFeedApi.getSuggestedUsers(marker, listener, errorListener);
	}
}
