/*
 * Same paging and duplicate removal as SuggestedUsersDataSource, but requests suggestions tied to
 * one feed id fixed at construction.
 */
package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.SuggestedUsersResponse;

import com.android.volley.Response;

public class SuggestedUsersForFeedDataSource extends SuggestedUsersDataSource {

	private final String mFeedId;

	public SuggestedUsersForFeedDataSource(FeedApi feedApi, String feedId) {
		super(feedApi);
		mFeedId = feedId;
	}

	@Override
	void getSuggestedUsers(String marker, Response.Listener<SuggestedUsersResponse> listener, Response.ErrorListener errorListener) {
		mFeedApi.getSuggestedUsersForFeed(mFeedId, marker, listener, errorListener);
	}
}
