/*
 * Sends a TV room's friend invitations to the server as one POST carrying three invitee lists.
 * When Facebook recipients are present, an invite dialog is shown through
 * FacebookAccountController first, and the POST is queued only when that dialog reports success.
 * The constructor injects the request queue and the Facebook controller before anything else runs.
 * Every request is tagged with the class name, which is what stop uses to cancel them.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.content.Context;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsInviteFriendsRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;

import javax.inject.Inject;

import com.android.volley.Request;
import com.android.volley.Response;

public class TvRoomsInviteFriendsManager {

    private static final String TAG = TvRoomsInviteFriendsManager.class.getSimpleName();

    @Inject
    VolleyRequestQueue mVolleyRequestQueue;

    @Inject
    FacebookAccountController mFacebookAccountController;

    private final Context mContext;
    private final String mRoomId;

    public TvRoomsInviteFriendsManager(final Context context, final String roomId) {
        // Injection has to come first, because it fills the two fields that every other method
        // dereferences.
        BeldetroApplication.inject(this);

        mContext = context;
        mRoomId = roomId;
    }

    public void stop() {
        // This cancels every request in the queue tagged with this class's simple name, not only
        // the ones this instance sent.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    public void sendInvitesAsync(final List<String> beldetroInvites, final List<String> fbInvites, final List<String> emails,
                                 final RhetoricalZeeRequest.RhetoricalListener listener, final Response.ErrorListener errorListener) {
        // When the Facebook list is null or empty, no dialog is shown and the POST is sent
        // straight away.
        if (fbInvites != null && !fbInvites.isEmpty()) {
            mFacebookAccountController.showInviteToBeldetroDialog(mContext, fbInvites, false, new FacebookAccountController.FBPostCallback() {
                @Override
                public void onFBPostSuccess() {
                    // The POST still includes fbInvites, so the server also receives the Facebook
                    // recipients after the dialog succeeds.
                    sendRoomInvitesToBeldetroAsync(beldetroInvites, fbInvites, emails, listener, errorListener);
                }

                // In this case, and in the three callbacks below, nothing is sent and neither
                // listener is called, so the caller gets no callback at all.
                @Override
                public void onFBPostCancelled() {
                }

                @Override
                public void onFBPostUnauthorized() {
                }

                @Override
                public void onFBPostFailed(int sessionAuthState, String message) {
                }

                @Override
                public void onFBPostNoInternetConnectionError() {
                }
            });
        } else {
            sendRoomInvitesToBeldetroAsync(beldetroInvites, fbInvites, emails, listener, errorListener);
        }
    }

    private void sendRoomInvitesToBeldetroAsync(final List<String> beldetroInvites, final List<String> fbInvites, final List<String> emailInvites,
                                              final RhetoricalZeeRequest.RhetoricalListener listener, final Response.ErrorListener errorListener) {
        TvREndpoint endpoint = new TvREndpoint(TvREndpoint.TvREndpointType.INVITE_FRIENDS_POST);
        // The room id from the constructor and the three lists, passed exactly as given (including
        // any nulls), become the request model.
        TvRoomsInviteFriendsRequest inviteFriendsRequest = new TvRoomsInviteFriendsRequest(mRoomId, new TvRoomsInviteFriendsRequest.Invitations(beldetroInvites, fbInvites, emailInvites));

        RhetoricalZeeRequest beldetroRequest = new RhetoricalZeeRequest(TAG, Request.Priority.NORMAL, Request.Method.POST, endpoint.getUrl(), listener, errorListener);
        // The body must be set before add, because once queued the request may be sent at any
        // time.
        beldetroRequest.setBody(inviteFriendsRequest);

        mVolleyRequestQueue.add(beldetroRequest);
    }
}
