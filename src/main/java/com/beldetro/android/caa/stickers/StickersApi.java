/*
 * Wraps the sticker endpoints as Volley requests: each call asks ServiceUrls for a URL and adds
 * one request to the shared VolleyRequestQueue, and results come back only through the listeners
 * the caller passes in. The two reads parse the reply into StickersResponse at NORMAL priority.
 * Adding and removing a set use RhetoricalZeeRequest at IMMEDIATE priority. All four requests
 * carry the same tag, so cancel reaches all of them.
 */
package com.beldetro.android.caa.stickers;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.stickers.json.StickersResponse;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

@Singleton
public class StickersApi {

    /**
     * Tag set on every request queued here; cancel relies on this one shared value to find them.
     */
    private static final String TAG = StickersApi.class.getSimpleName();

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final ServiceUrls mServiceUrls;

    @Inject
    public StickersApi(VolleyRequestQueue volleyRequestQueue, ServiceUrls serviceUrls) {
        mVolleyRequestQueue = volleyRequestQueue;
        mServiceUrls = serviceUrls;
    }

    void cancel() {
        // Cancels by tag rather than by request, so nothing needs to keep references to the queued
        // requests.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    //Get default sticker sets
    void getDefaultStickerSetsGlobal(Response.Listener<StickersResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        String url = mServiceUrls.getStickerSetsPublicUrl();
        // StickersResponse.class tells the request what type to build from the JSON reply.
        mVolleyRequestQueue.add(new GsonZeeRequest<>(
                TAG,
                Request.Priority.NORMAL,
                Request.Method.GET,
                url,
                StickersResponse.class,
                responseListener,
                errorListener
        ));
    }

    //Get current user's sticker sets
    void getStickerSetsForCurrentUser(Response.Listener<StickersResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        String url = mServiceUrls.getStickerSetsForCurrentUserUrl();
        mVolleyRequestQueue.add(new GsonZeeRequest<>(
                TAG,
                Request.Priority.NORMAL,
                Request.Method.GET,
                url,
                StickersResponse.class,
                responseListener,
                errorListener
        ));
    }

    //PUT a new stickerset
    void putStickerSet(String stickerSetId,
                       RhetoricalZeeRequest.RhetoricalListener responseListener,
                       Response.ErrorListener errorListener) {
        // PUT and DELETE share one per-set URL with stickerSetId inside it; only the HTTP method
        // tells them apart.
        String url = mServiceUrls.getStickerSetUrl(stickerSetId);
        mVolleyRequestQueue.add(new RhetoricalZeeRequest(
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.PUT,
                url,
                responseListener,
                errorListener
        ));
    }

    //DELETE an existing stickerset
    void deleteStickerSet(String stickerSetId,
                          RhetoricalZeeRequest.RhetoricalListener responseListener,
                          Response.ErrorListener errorListener) {
        String url = mServiceUrls.getStickerSetUrl(stickerSetId);
        mVolleyRequestQueue.add(new RhetoricalZeeRequest(
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.DELETE,
                url,
                responseListener,
                errorListener
        ));
    }
}
