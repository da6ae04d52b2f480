/*
 * Gathers profile counts and details for the UI. User details and the bookings summary are passed
 * straight to UserManager and BookingManager with the caller's callback. The followed-show count
 * is read synchronously from FollowManager's cache. The rooms list comes from a Volley GET whose
 * parsed response goes to the caller's listener. No profile data is stored here, only the
 * collaborators.
 */
package com.beldetro.android.caa.ui.profile;

import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Loads the profile information about the user.
 */
@Singleton
public class ProfileManager {

    /**
     * The rooms request is created with this tag.
     */
    private static final String TAG = ProfileManager.class.getSimpleName();

    private final UserManager mUserManager;

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final BookingManager mBookingManager;
    private final ServiceUrls mServiceUrls;
    private final FollowManager mFollowManager;

    @Inject
    public ProfileManager(
            ServiceUrls serviceUrls, CurrentUserManager currentUserManager, BookingManager bookingManager, UserManager userManager,
            VolleyRequestQueue volleyRequestQueue, FollowManager followManager) {
        mServiceUrls = serviceUrls;
        mBookingManager = bookingManager;
        mUserManager = userManager;
        mVolleyRequestQueue = volleyRequestQueue;
        mFollowManager = followManager;
    }

    public void getUserDetails(String userId, UserManager.GetUserCallback callback) {
        mUserManager.loadUserAsync(userId, callback);
    }

    public void getUserBookingsCount(String url, BookingManager.BookingsSummaryCallback callback) {
        mBookingManager.getBookingsSummary(url, callback);
    }

    public int getFollowedShowsCount() {
        // This counts only cached SHOW entries, so it reflects the cache at the moment of the call
        // and makes no request.
        return mFollowManager.getCachedFollowedEntitesByType(FollowableType.SHOW).size();
    }

    public void getRoomsCount(String userId, Response.Listener<TvRoomsRoomListResponse> callback) {
        // The url is built from ServiceUrls for the given user id.
        String url = mServiceUrls.getTvRUserRoomsGetUrl(userId);

        // The response is parsed into TvRoomsRoomListResponse and passed to the callback at HIGH
        // priority; the caller derives the count itself.
        GsonZeeRequest<TvRoomsRoomListResponse> request = new GsonZeeRequest<TvRoomsRoomListResponse>(
                TAG, Request.Priority.HIGH, Request.Method.GET, url, TvRoomsRoomListResponse.class, callback, null);

        // Queuing is asynchronous, so this returns before any response arrives.
        mVolleyRequestQueue.add(request);
    }

}
