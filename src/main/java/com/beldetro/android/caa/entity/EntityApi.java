/*
 * Builds cacheable GET requests for entity, credits, similar and TV-room data, takes each address
 * from the injected EntityUrls and hands the request to the shared Volley queue. Every request
 * carries the same class-level TAG, which is what lets cancel drop all of them at once. The
 * fetches without a priority argument default to IMMEDIATE, while the overloads that take one let
 * prefetching run at a lower priority. Results come back only through the Volley listeners passed
 * in.
 */
package com.beldetro.android.caa.entity;

import com.beldetro.android.caa.entity.json.BrandCreditsResponse;
import com.beldetro.android.caa.entity.json.BrandSimilarResponse;
import com.beldetro.android.caa.entity.json.BrandTvRoomsResponse;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.home.feed.FeedRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * Class for fetching entity data. Use this to get information for a brand including credits, similar tv shows and
 * movies and related items such as rooms relating to the show.
 */
@Singleton
public class EntityApi {

    /**
     * Simple class name used as the request tag; because it is static, requests from every caller
     * share it and one cancel call covers them all.
     */
    private static final String TAG = EntityApi.class.getSimpleName();
    private final EntityUrls mBrandUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;

    @Inject
    public EntityApi(EntityUrls brandUrls, VolleyRequestQueue volleyRequestQueue) {
        mBrandUrls = brandUrls;
        mVolleyRequestQueue = volleyRequestQueue;
    }

    /**
     * Cancels requests for this class.
     */
    void cancel() {
        mVolleyRequestQueue.cancelAll(TAG);
    }

    void getEntity(String id, EntityType entityType, Listener<EntityResponse> listener, ErrorListener errorListener) {
        String url = null;

        // The type decides how the id is read: as a brand id it gives a brand/... address from
        // EntityUrls, and as a feed id a feed/... address.
        switch (entityType) {
            case BRAND:
                url = mBrandUrls.getEntityUrlByBrandId(id);
                break;
            case FEED:
                url = mBrandUrls.getEntityUrlByFeedId(id);
                break;
        }

        // Entity lookups always run at IMMEDIATE priority; unlike the other fetches there is no
        // overload that takes a priority.
        FeedRequest<EntityResponse> request = new FeedRequest<>(TAG, Priority.IMMEDIATE, Request.Method.GET, url,
                EntityResponse.class, listener, errorListener);
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Request the credits associated with a brand id
     */
    void getCredits(String brandId, Listener<BrandCreditsResponse> listener, ErrorListener errorListener) {
        getCredits(brandId, listener, errorListener, Priority.IMMEDIATE);
    }

    /**
     * Priority only orders this request against others in the queue; the URL and response type are
     * the same as in the three-argument form.
     */
    void getCredits(String brandId, Listener<BrandCreditsResponse> listener, ErrorListener errorListener,
            Priority priority) {

        String url = mBrandUrls.getCreditsUrl(brandId);
        FeedRequest<BrandCreditsResponse> request = new FeedRequest<>(TAG, priority, Request.Method.GET, url,
                BrandCreditsResponse.class, listener, errorListener);
        // Caching is what makes the LOW-priority prefetch in EntityManager useful, since a later
        // request for the same URL can be answered from Volley's cache.
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Request the similar shows/movies/etc associated with a brand id
     */
    void getSimilar(String brandId, Listener<BrandSimilarResponse> listener, ErrorListener errorListener) {
        getSimilar(brandId, listener, errorListener, Priority.IMMEDIATE);
    }

    void getSimilar(String brandId, Listener<BrandSimilarResponse> listener, ErrorListener errorListener,
            Priority priority) {

        String url = mBrandUrls.getSimilarUrl(brandId);
        FeedRequest<BrandSimilarResponse> request = new FeedRequest<>(TAG, priority, Request.Method.GET, url,
                BrandSimilarResponse.class, listener, errorListener);
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Request rooms associated with a brand id.
     */
    void getTvRooms(String brandId, Listener<BrandTvRoomsResponse> listener, ErrorListener errorListener) {
        getTvRooms(brandId, listener, errorListener, Priority.IMMEDIATE);
    }

    void getTvRooms(String brandId, Listener<BrandTvRoomsResponse> listener, ErrorListener errorListener,
            Priority priority) {

        String url = mBrandUrls.getTvRoomsUrl(brandId);
        FeedRequest<BrandTvRoomsResponse> request = new FeedRequest<>(TAG, priority, Request.Method.GET, url,
                BrandTvRoomsResponse.class, listener, errorListener);
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }
}
