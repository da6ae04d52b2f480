/*
 * Queued task that asks the feed API to hide one feed item, passing the application context, the
 * item and its request metadata. The API reports completion through a listener with no response
 * body, which becomes a success callback with the same item. A Volley error becomes a failure
 * callback with that item.
 */
package com.beldetro.android.caa.tasks;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.HideFeedItemRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HideFeedItemTask extends ZeeTask<FeedContent> {
	
    private static final String TAG = HideFeedItemTask.class.getSimpleName();

    /**
     * Extra request data sent along with the item, fixed when the task is created.
     */
    private final HideFeedItemRequest.MetaData mMetaData;
	
	public HideFeedItemTask(FeedContent item, HideFeedItemRequest.MetaData metaData)
	{
		super(item);
		mMetaData = metaData;
	}

	@Override
	public void execute(final Callback<FeedContent> callback)
	{
		BeldetroApplication.get(FeedApi.class).hideContent(
                BeldetroApplication.getInstance(),
                mItem,
                mMetaData,
                new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        callback.onSuccess(mItem);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure(mItem);
                    }
                });
	}
}
