/*
 * Wraps EntityApi in a simpler callback interface. Each fetch checks the id, builds a listener
 * pair around the caller's Callback and passes both to the API. A parsed model is delivered
 * through onDataLoaded, while a null response and a Volley error both become onDataError, so
 * callers see only two outcomes. prefetchDetails issues the same three brand requests at low
 * priority with no listeners.
 */
package com.beldetro.android.caa.entity;

import android.text.TextUtils;
import android.util.Log;

import com.beldetro.android.caa.entity.json.BrandCreditsResponse;
import com.beldetro.android.caa.entity.json.BrandSimilarResponse;
import com.beldetro.android.caa.entity.json.BrandTvRoomsResponse;
import com.beldetro.android.caa.entity.json.EntityResponse;

import javax.inject.Inject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Entity processing via volley
 */
public class EntityManager {
    private static final String LOG_TAG = EntityManager.class.getSimpleName();

    private final EntityApi mEntityApi;

    public interface Callback<T> {
        void onDataLoaded(T model);
        void onDataError();
    }

    @Inject
    public EntityManager(EntityApi entityApi) {
        mEntityApi = entityApi;
    }

    /**
     * Cancels every request tagged by EntityApi, including prefetches still queued, not only those
     * started through this manager.
     */
    public void cancel() {
        mEntityApi.cancel();
    }

    public void getEntity(String id, EntityType entityType, final Callback<EntityResponse> callback) {
        // An empty or null id fails at once, on the calling thread, without sending a request.
        if (TextUtils.isEmpty(id)) {
            callback.onDataError();
        } else {
            mEntityApi.getEntity(id, entityType, new EntityListener<EntityResponse>(callback),
                    new BrandErrorListener<>(callback));
        }
    }

    public void getCredits(String brandId, final Callback<BrandCreditsResponse> callback) {
        if (TextUtils.isEmpty(brandId)) {
            callback.onDataError();
        } else {
            mEntityApi.getCredits(brandId, new EntityListener<>(callback), new BrandErrorListener<>(callback));
        }
    }

    public void getSimilar(String brandId, final Callback<BrandSimilarResponse> callback) {
        if (TextUtils.isEmpty(brandId)) {
            callback.onDataError();
        } else {
            mEntityApi.getSimilar(brandId, new EntityListener<>(callback), new BrandErrorListener<>(callback));
        }
    }

    public void getTvRooms(String brandId, final Callback<BrandTvRoomsResponse> callback) {
        if (TextUtils.isEmpty(brandId)) {
            callback.onDataError();
        } else {
            mEntityApi.getTvRooms(brandId, new EntityListener<>(callback), new BrandErrorListener<>(callback));
        }
    }

    /**
     * Prefetch brand details for the given brand id. Prefetch will attempt to cache credits, similar brands and rooms
     * using LOW priority so as not to delay higher priority requests.
     */
    public void prefetchDetails(String brandId) {
        // With null listeners the results reach no caller; these requests serve only to fetch and
        // cache the responses ahead of use.
        mEntityApi.getCredits(brandId, null, null, Request.Priority.LOW);
        mEntityApi.getSimilar(brandId, null, null, Request.Priority.LOW);
        mEntityApi.getTvRooms(brandId, null, null, Request.Priority.LOW);
    }

    private class EntityListener<T> implements Response.Listener<T> {
        private Callback<T> mCallback;

        private EntityListener(Callback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(T response) {
            // A request that completes with a null body is reported as an error rather than passed
            // on.
            if (response == null) {
                mCallback.onDataError();
            } else {
                mCallback.onDataLoaded(response);
            }
        }
    }

    private class BrandErrorListener<T> implements Response.ErrorListener {
        private Callback<T> mCallback;

        private BrandErrorListener(Callback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The error details are only logged; the callback learns nothing about the cause.
            Log.w(LOG_TAG, "onErrorResponse: "+ error.toString());
            mCallback.onDataError();
        }
    }
}
