/*
 * Turns the feed server's endpoints into Volley requests on one shared queue. Most URLs come from
 * FeedUrls; the delete URL comes from the caller's FeedContext. Most methods are asynchronous:
 * they queue a request and send the result to the caller's listener or to one of the nested
 * callback interfaces, often folding a null body and a Volley error into a single error callback.
 * getNewsFeedSync instead blocks on a RequestFuture. Report and hide first check the network and
 * the user's login state and return whether they went ahead. Every request carries the class TAG,
 * so onPause cancels all of them at once.
 */
package com.beldetro.android.caa.home.feed;

import android.content.Context;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.FeedItems;
import com.beldetro.android.caa.home.feed.json.FeedResponse;
import com.beldetro.android.caa.home.feed.json.GenresResponse;
import com.beldetro.android.caa.home.feed.json.HideFeedItemRequest;
import com.beldetro.android.caa.home.feed.json.HideFeedItemRequest.MetaData;
import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse;
import com.beldetro.android.caa.home.feed.json.SuggestedUsersResponse;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.share.model.ShareBearResponse;
import com.beldetro.android.caa.share.model.ShareBearResponse.ShareBearCallback;
import com.beldetro.android.caa.share.model.ShareBearType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsUsersResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.LoginChecker.LoginCheckerCallback;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest.RhetoricalListener;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import misc.Utils;

/**
 * As a singleton, one instance and one request queue serve every caller in the graph.
 */
@Singleton
public class FeedApi {
    /**
     * Every request built here uses this tag; it is what lets onPause cancel all of them together.
     */
    private static final String TAG = FeedApi.class.getSimpleName();
    private final CurrentUserManager mCurrentUserManager;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final FeedUrls mFeedUrls;
    private final ToastManager mToastManager;
    private final LoginChecker mLoginChecker;

    @Inject
    public FeedApi(CurrentUserManager currentUserManager,
                   VolleyRequestQueue volleyRequestQueue,
                   FeedUrls feedUrls,
                   ToastManager toastManager,
                   LoginChecker loginChecker) {
        mCurrentUserManager = currentUserManager;
        mVolleyRequestQueue = volleyRequestQueue;
        mFeedUrls = feedUrls;
        mToastManager = toastManager;
        mLoginChecker = loginChecker;
    }

    /**
     * The feed counts as available only when the response has a first item id. A null body, a
     * missing id or any Volley error all report onFeedUnavailable.
     */
    public void checkFeedAvailability(String networkId, final FeedAvailabilityCallback callback) {

        String url = mFeedUrls.getPublicNewsByBrandUrl(networkId);

        FeedRequest<FeedResponse> request = new FeedRequest<FeedResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedResponse.class, new Listener<FeedResponse>() {
            @Override
            public void onResponse(FeedResponse feedResponse) {
                if (feedResponse == null || feedResponse.getFirstItemId() == null) {
                    callback.onFeedUnavailable();
                } else {
                    callback.onFeedAvailable(feedResponse.getFirstItemId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFeedUnavailable();
            }
        });

        // Caching lets a repeated availability check for the same network be answered from the
        // Volley cache.
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * The request is returned so the caller can cancel this one call without cancelling everything
     * else under TAG.
     */
    public Request<FeedDescriptor> getFeedDetails(String networkId, final FeedDetailsCallback callback) {
        String url = mFeedUrls.getFeedDetailsUrl(networkId);

        FeedRequest<FeedDescriptor> request = new FeedRequest<FeedDescriptor>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedDescriptor.class, new Listener<FeedDescriptor>() {
            @Override
            public void onResponse(FeedDescriptor feedResponse) {
                if (feedResponse == null) {
                    callback.onFeedDetailsError();
                } else {
                    callback.onFeedDetailsLoaded(feedResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFeedDetailsError();
            }
        });

        mVolleyRequestQueue.add(request);
        return request;
    }

    public void onPause() {
        // Volley delivers no response or error for a cancelled request, so callbacks for in-flight
        // calls from every caller of this singleton are dropped silently.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * The to and from bounds are optional; a null bound is left out of the URL. The listener
     * receives the parsed response unchanged, even when it is null.
     */
    public void getNewsFeed(Long to, Long from, Listener<FeedContentChronologicalResponse> listener, ErrorListener errorListener) {
        String url = getNewsFeedUrl(to, from);
        FeedRequest<FeedContentChronologicalResponse> request = new FeedRequest<FeedContentChronologicalResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedContentChronologicalResponse.class, listener, errorListener);
        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * This blocks until Volley delivers a response or an error. Volley delivers on the main thread
     * by default, so calling this there would wait on itself. A failure comes out as an
     * ExecutionException wrapping the VolleyError.
     */
    public FeedContentChronologicalResponse getNewsFeedSync(Long to, Long from, boolean allowFromCache) throws InterruptedException, ExecutionException {
        String url = getNewsFeedUrl(to, from);

        if (!allowFromCache) {
            // Remove from cache so a new network request is made
            mVolleyRequestQueue.getCache().remove(url);
        }

        RequestFuture<FeedContentChronologicalResponse> future = RequestFuture.newFuture();

        // The future is passed as both the success listener and the error listener, so whichever
        // fires first completes future.get().
        GsonZeeRequest<FeedContentChronologicalResponse> request = new GsonZeeRequest<>(TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.GET,
                url,
                FeedContentChronologicalResponse.class,
                future,
                future);

        mVolleyRequestQueue.add(request);

        return future.get();
    }

    public void getGenresAsync(Listener<GenresResponse> listener, ErrorListener errorListener) {
        String url = mFeedUrls.getGenresUrl();
        FeedRequest<GenresResponse> request = new FeedRequest<GenresResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, GenresResponse.class, listener, errorListener);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Example: with to=100 and from=null, the result is the news URL with "to=100" appended. With
     * both bounds set, "to" is appended first and "from" second, each through
     * Utils.appendUrlParams.
     */
    private String getNewsFeedUrl(Long to, Long from) {
        String url = mFeedUrls.getNewsUrl();

        if (to != null) {
            url = Utils.appendUrlParams(url, "to=" + Long.toString(to));
        }

        if (from != null) {
            url = Utils.appendUrlParams(url, "from=" + Long.toString(from));
        }

        return url;
    }

    /**
     * The marker is passed to FeedUrls, and the result is delivered through getFeeds' null
     * handling.
     */
    public void getHotShows(String marker, final FeedCallback callback) {
        String url = mFeedUrls.getPublicHotShowsUrl(marker);
        getFeeds(url, callback);
    }

    public void getHotShowsForGenres(Collection<String> genreIds, final HotShowsForGenresCallback callback) {
        String url = mFeedUrls.getPublicHotShowsForGenresUrl(genreIds);
        FeedRequest<HotShowsForGenresResponse> request = new FeedRequest<HotShowsForGenresResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, HotShowsForGenresResponse.class, new Listener<HotShowsForGenresResponse>() {
            @Override
            public void onResponse(HotShowsForGenresResponse hotShowsForGenresResponse) {
                // A null body or a null feed list counts as an error, so
                // onHotShowsForGenresResponse always receives non-null feeds.
                if (hotShowsForGenresResponse == null || hotShowsForGenresResponse.getFeeds() == null) {
                    callback.onHotShowsForGenresError();
                } else {
                    callback.onHotShowsForGenresResponse(hotShowsForGenresResponse);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onHotShowsForGenresError();
            }
        });

        mVolleyRequestQueue.add(request);
    }

    public void getSuggestedShows(String marker, final FeedCallback callback) {
        String url = mFeedUrls.getSuggestedShowsUrl(marker);
        getFeeds(url, callback);
    }

    public void getSuggestedGenres(String marker, final FeedCallback callback) {
        String url = mFeedUrls.getSuggestedGenresUrl(marker);
        getFeeds(url, callback);
    }

    /**
     * This call and getSuggestedUsersForFeed differ only in the URL; both go through getSuggested.
     */
    public void getSuggestedUsers(String marker, final Listener<SuggestedUsersResponse> listener, final ErrorListener errorListener) {
        String url = mFeedUrls.getSuggestedUsersUrl(marker);
        getSuggested(url, listener, errorListener);
    }

    public void getSuggestedUsersForFeed(String feedId, String marker, final Listener<SuggestedUsersResponse> listener, final ErrorListener errorListener) {
        String url = mFeedUrls.getSuggestedUsersForFeedUrl(feedId, marker);
        getSuggested(url, listener, errorListener);
    }

    private void getSuggested(String url, final Listener<SuggestedUsersResponse> listener, final ErrorListener errorListener) {
        // The caller's listeners are wrapped and called unchanged, so a null response reaches
        // listener.onResponse as null.
        FeedRequest<SuggestedUsersResponse> request = new FeedRequest<SuggestedUsersResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, SuggestedUsersResponse.class,
                new Listener<SuggestedUsersResponse>() {
                    @Override
                    public void onResponse(SuggestedUsersResponse suggestedUsersResponse) {
                        listener.onResponse(suggestedUsersResponse);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        }
        );

        mVolleyRequestQueue.add(request);
    }

    public void getHotCelebrities(String marker, final FeedCallback callback) {
        String url = mFeedUrls.getPublicHotCelebritiesUrl(marker);
        getFeeds(url, callback);
    }

    public void getSuggestedCelebrities(String marker, final FeedCallback callback) {
        String url = mFeedUrls.getSuggestedCelebritiesUrl(marker);
        getFeeds(url, callback);
    }

    public void getHotTvRooms(String marker, final TvRoomListCallback callback) {
        String url = mFeedUrls.getPublicHotRoomsUrl(marker);

        // Unlike getFeeds, the response is not checked for null before it is passed to
        // callback.onResponse.
        GsonZeeRequest<TvRoomsRoomListResponse> request = new GsonZeeRequest<>(TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.GET,
                url, TvRoomsRoomListResponse.class,
                new Response.Listener<TvRoomsRoomListResponse>() {
                    @Override
                    public void onResponse(TvRoomsRoomListResponse response) {
                        callback.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onErrorResponse(error);
                    }
                });

        mVolleyRequestQueue.add(request);
    }

    /**
     * Used by the hot and suggested shows, genres and celebrities lookups. onFeedLoaded receives
     * only the non-null FeedItems; a null body, null items or any Volley error calls onFeedError.
     */
    public void getFeeds(String url, final FeedCallback callback) {
        FeedRequest<FeedResponse> request = new FeedRequest<FeedResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedResponse.class, new Listener<FeedResponse>() {
            @Override
            public void onResponse(FeedResponse hotShowsResponse) {
                if (hotShowsResponse == null || hotShowsResponse.getFeedItems() == null) {
                    callback.onFeedError();
                } else {
                    callback.onFeedLoaded(hotShowsResponse.getFeedItems());
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFeedError();
            }
        });

        mVolleyRequestQueue.add(request);
    }

    public void getSentimentForPost(String postId,
                                    SentimentType sentimentType,
                                    Response.Listener<TvRoomsUsersResponse> responseListener,
                                    Response.ErrorListener errorListener) {
        // The enum's name field becomes part of the URL; for example, LIKE sends "likes".
        String url = mFeedUrls.getSentimentForContent(postId, sentimentType.name);
        mVolleyRequestQueue.add(new GsonZeeRequest<TvRoomsUsersResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, TvRoomsUsersResponse.class, responseListener, errorListener));
    }

    /**
     * Returns false, with no login check and no request, when there is no network. True means only
     * that the login check started. The report is sent only if the user has connections.
     */
    public boolean reportContent(Context ctx, final String contentId) {
        if (!mCurrentUserManager.isNetworkConnected()) {
            return false;
        }
        mLoginChecker.checkUserConnected(ctx, new LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                // The success toast is shown before the POST is queued, and the request has null
                // listeners, so the server's answer never changes what the user sees.
                mToastManager.showTvRoomContentReportSuccess();
                String url = mFeedUrls.getReportContentUrl(contentId);
                mVolleyRequestQueue.add(new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, Request.Method.POST, url, null, null));
            }

            @Override
            public void onUserDoesNotHaveConnections() {
            }
        });
        return true;
    }

    /**
     * Uses the same network-then-login gating as reportContent. The caller's listeners receive the
     * PUT's outcome only if the login check reports connections.
     */
    public boolean hideContent(Context ctx,
                               final FeedContent feedContent,
                               final MetaData metaData,
                               final RhetoricalListener listener,
                               final ErrorListener errorListener) {
        if (!mCurrentUserManager.isNetworkConnected()) {
            return false;
        }
        mLoginChecker.checkUserConnected(ctx, new LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                String url = mFeedUrls.getHideContentUrl(feedContent.getContentId());
                RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, Request.Method.PUT, url, listener, errorListener);
                // The body is built from the content item and the caller's metadata; the URL uses
                // only the content id.
                request.setBody(new HideFeedItemRequest(feedContent, metaData));
                mVolleyRequestQueue.add(request);
            }

            @Override
            public void onUserDoesNotHaveConnections() {
            }
        });
        return true;
    }

    public boolean deleteContent(Context ctx, final String contentId, FeedContext feedContext, final OnPostDeletedCallback onDeletedCallback) {

        // A null feed context or an empty id returns false without queuing anything. ctx is not
        // used.
        if (feedContext == null || TextUtils.isEmpty(contentId)) {
            return false;
        } else {
            // The delete URL comes from the feed context, not from FeedUrls, so each feed context
            // decides where deletes go.
            String url = feedContext.getDeleteContentUrl(contentId);

            mVolleyRequestQueue.add(new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, Request.Method.POST,
                    url, new RhetoricalListener() {
                @Override
                public void onResponse() {
                    // On success, the caller is told which post was deleted by its id. On failure,
                    // only a toast is shown and onDeletedCallback is not called.
                    onDeletedCallback.onPostDeleted(contentId);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mToastManager.showTvRoomContentDeleteError();
                }
            }));
            return true;
        }
    }

    public boolean featureContent(Context ctx,
                                  FeedContentType contentType,
                                  String entityid,
                                  final String contentId,
                                  final OnFeaturedPostChangedCallback onFeaturedCallback) {

        // All three values must be present; otherwise the method returns false and sends nothing.
        if (contentType == null || TextUtils.isEmpty(entityid) || TextUtils.isEmpty(contentId)) {
            return false;
        } else {
            RhetoricalZeeRequest request = createFeaturedPostRequest(Request.Method.PUT, contentType, entityid, new OnFeaturedPostChangedCallback() {
                @Override
                public void onFeaturedPostChanged(String featuredContentId) {
                    // The inner callback always receives null from createFeaturedPostRequest; this
                    // wrapper replaces it with the id that was just featured.
                    onFeaturedCallback.onFeaturedPostChanged(contentId);
                }
            });
            // The body carries the id of the post to feature.
            request.setBody(new FeatureContentPostData(contentId));
            mVolleyRequestQueue.add(request);
            return true;
        }
    }

    /**
     * Clearing sends a DELETE with no body to the same featured-post URL that featureContent uses,
     * so on success the caller's callback receives null.
     */
    public boolean clearFeaturedContent(Context ctx,
                                        FeedContentType contentType,
                                        String entityId,
                                        final OnFeaturedPostChangedCallback onFeaturedCallback) {
        if (contentType == null || TextUtils.isEmpty(entityId)) {
            return false;
        } else {
            mVolleyRequestQueue.add(createFeaturedPostRequest(Request.Method.DELETE, contentType, entityId, onFeaturedCallback));
            return true;
        }
    }

    /**
     * Shared by the feature and clear paths. On success the callback receives null as the
     * featured id; the feature path wraps its callback to report the featured post id instead.
     */
    private RhetoricalZeeRequest createFeaturedPostRequest(int method,
                                                           FeedContentType contentType,
                                                           String entityId,
                                                           final OnFeaturedPostChangedCallback onFeaturedCallback) {
        // The URL depends only on the content type and entity id, so the feature and clear paths
        // differ only in HTTP method and body.
        String url = mFeedUrls.getFeatureContentUrl(contentType, entityId);

        return new RhetoricalZeeRequest(TAG, Request.Priority.IMMEDIATE, method, url, new RhetoricalListener() {
            @Override
            public void onResponse() {
                onFeaturedCallback.onFeaturedPostChanged(null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Both the feature and clear paths show this same delete-error toast on failure.
                mToastManager.showTvRoomContentDeleteError();
            }
        });
    }

    /**
     * Cached like the availability check. A null body or any Volley error calls onShareBearError,
     * and errors are also logged as warnings.
     */
    public void getShareBearDetails(ShareBearType shareBearType, String contextId, String params, final ShareBearCallback callback) {
        String url = mFeedUrls.getShareBearRequestUrl(shareBearType, contextId, params);

        GsonZeeRequest<ShareBearResponse> request = new GsonZeeRequest<ShareBearResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, ShareBearResponse.class, new Listener<ShareBearResponse>() {
            @Override
            public void onResponse(ShareBearResponse clickUrlResponse) {
                if (clickUrlResponse == null) {
                    callback.onShareBearError();
                } else {
                    callback.onShareBearResponse(clickUrlResponse);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.w(TAG, volleyError);
                callback.onShareBearError();
            }
        });

        request.setShouldCache(true);
        mVolleyRequestQueue.add(request);
    }

    /**
     * The name field is the URL segment used by getSentimentForPost, and titleResId is a plurals
     * resource. Both fields are public and not final.
     */
    public enum SentimentType {
        LIKE("likes", R.plurals.tvrooms_like_s),
        SHARE("shares", R.plurals.tvrooms_share_s);

        public String name;
        public int titleResId;

        SentimentType(String name, int titleResId) {
            this.name = name;
            this.titleResId = titleResId;
        }
    }

    /**
     * Receives the room list exactly as parsed, or the raw Volley error.
     */
    public interface TvRoomListCallback {
        void onResponse(TvRoomsRoomListResponse response);

        void onErrorResponse(VolleyError error);
    }

    /**
     * onFeedLoaded is called only with non-null items; every failure becomes onFeedError.
     */
    public interface FeedCallback {
        void onFeedLoaded(FeedItems feedItems);

        void onFeedError();
    }

    public interface FeedNewsCallback {
        void onFeedNewsLoaded(FeedContentChronologicalResponse chronologicalResponse);

        void onFeedNewsError();
    }

    public interface HotShowsForGenresCallback {
        void onHotShowsForGenresResponse(HotShowsForGenresResponse response);

        void onHotShowsForGenresError();
    }

    /**
     * onFeedAvailable receives the id of the feed's first item.
     */
    public interface FeedAvailabilityCallback {
        void onFeedAvailable(String feedId);

        void onFeedUnavailable();
    }

    public interface OnPostDeletedCallback {
        void onPostDeleted(String postId);
    }

    public interface FeedDetailsCallback {
        void onFeedDetailsLoaded(FeedDescriptor feedDescriptor);

        void onFeedDetailsError();
    }

    /**
     * Receives null after a clear, or the featured post's id after featureContent.
     */
    public interface OnFeaturedPostChangedCallback {
        void onFeaturedPostChanged(String featuredContentId);
    }

    /**
     * The request body for featureContent; its single field holds the id of the post to feature.
     */
    private static class FeatureContentPostData {
        private String content_id;

        FeatureContentPostData(String content_id) {
            this.content_id = content_id;
        }
    }
}
