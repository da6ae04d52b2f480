/*
 * Builds the request URL for one TV rooms service operation. A caller picks an operation type,
 * sets the ids it needs through chaining setters, then calls getUrl. getUrl switches on the type,
 * reads the current login state, checks that the needed ids are non-empty, and asks ServiceUrls
 * for the matching URL, choosing between logged-in and public variants for several reads. When a
 * check fails, crashOrLogError throws in debug mode and otherwise reports the error and yields
 * null, so callers in release builds must handle a null URL.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.text.TextUtils;
import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.CurrentUserManager;

public class TvREndpoint {
    private static final String TAG = TvREndpoint.class.getSimpleName();
    /**
     * Shared message for every case where an id is missing or the user is not logged in.
     */
    private static final String ILLEGAL_ACCESS_ERROR_TEXT = "Asking for an authenticated endpoint without valid access token or missing required parameters";

    private final TvREndpointType mType;
    private final ServiceUrls mServiceUrls;
    private final CurrentUserManager mCurrentUserManager;
    /**
     * Each id starts null and changes only through its setter; which ids getUrl reads depends on
     * mType.
     */
    private String mRoomId;
    private String mInviteId;
    private String mMasterbrandId;
    private String mBrandId;
    private String mContentId;
    private String mUserId;

    /**
     * Each constant names one operation and records whether it is flagged as having a public
     * endpoint.
     */
    public enum TvREndpointType {

        CREATE_ROOM_POST(false),
        EDIT_ROOM_PATCH(false),
        INVITE_FRIENDS_POST(false),
        LEAVE_ROOM_DELETE(false),
        JOIN_ROOM_PUT(false),
        ROOM_MEMBERS_GET(true),
        ROOM_BLOCKED_MEMBERS_GET(false),
        ROOM_ADMINS_GET(false),
        ROOM_INFO_GET(false),
        ROOM_USER_STATUS_GET(false),
        MY_ROOMS_GET(false),
        USER_ROOMS_GET(true),
        INVITES_ROOMS_GET(false),
        IGNORE_INVITE_DELETE(false),
        HOT_ROOMS_GET(true),
        CURATED_ROOMS_GET(true),
        ALL_ROOMS_FOR_BRAND_GET(true),
        POST_COMMENT_POST(false),
        ROOM_COMMENTS_GET(true),
        COMMENT_REPLIES_GET(true),
        MARK_ROOM_ABUSIVE_POST(false),
        BLOCK_MEMBER_PUT(false),
        UNBLOCK_MEMBER_DELETE(false);

        /**
         * Read only through hasPublicEndpoint; getUrl itself chooses public or logged-in variants
         * from the login state, not from this flag.
         */
        private boolean mHasPublicEndpoint;

        private TvREndpointType(final boolean hasPublicEndpoint) {
            mHasPublicEndpoint = hasPublicEndpoint;
        }

        public boolean hasPublicEndpoint() {
            return mHasPublicEndpoint;
        }
    }

    /**
     * Dependencies are fetched once here, but login state is read on every getUrl call, so one
     * instance can yield different URLs before and after login. A null type makes the switch in
     * getUrl throw NullPointerException.
     */
    public TvREndpoint(final TvREndpointType type) {
        mServiceUrls = BeldetroApplication.get(ServiceUrls.class);
        mCurrentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        mType = type;
    }

    /**
     * Each setter returns this so ids can be chained after the constructor, for example new
     * TvREndpoint(JOIN_ROOM_PUT).setRoomId(id).setInviteId(inviteId).
     */
    public TvREndpoint setRoomId(final String roomId) {
        mRoomId = roomId;
        return this;
    }

    public TvREndpoint setInviteId(final String inviteId) {
        mInviteId = inviteId;
        return this;
    }

    public TvREndpoint setMasterbrandId(final String masterbrandId) {
        mMasterbrandId = masterbrandId;
        return this;
    }

    public TvREndpoint setBrandId(final String brandId) {
        mBrandId = brandId;
        return this;
    }

    public TvREndpoint setContentId(final String contentId) {
        mContentId = contentId;
        return this;
    }

    public TvREndpoint setUserId(final String userId) {
        mUserId = userId;
        return this;
    }

    public boolean hasPublicEndpoint() {
        return mType.hasPublicEndpoint();
    }

    public String getUrl() {
        return getUrl(false);
    }

    /**
     * isRequestFromPush affects only ROOM_INFO_GET, where it is forwarded to ServiceUrls; every
     * other type ignores it.
     */
    public String getUrl(final boolean isRequestFromPush) {
        final boolean isLoggedin = mCurrentUserManager.isLoggedIn();
        AuthenticationFacade.getAccessToken();
        String url = null;

        switch (mType) {

        // GET LIST OF ROOMS HOT ROOMS
        case HOT_ROOMS_GET:
            url = mServiceUrls.getTvRHotRoomsGetUrlPublic();
            break;

        // GET LIST OF CURATED ROOMS
        case CURATED_ROOMS_GET:
            // Both brand ids are required, and the URL is the public one whatever the login state.
            url = hasSet(mBrandId) && hasSet(mMasterbrandId) ? mServiceUrls.getTvRCuratedRoomsGetUrlPublic(mBrandId, mMasterbrandId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF ALL ROOMS FOR A BRAND
        case ALL_ROOMS_FOR_BRAND_GET:
            // Example: brand id "b1" while logged out gives the public brand URL, and the same id
            // while logged in gives the authenticated one; an empty brand id goes to
            // crashOrLogError instead.
            url = hasSet(mBrandId) ? (isLoggedin ? mServiceUrls.getTvRAllRoomsForBrandGetUrl(mBrandId) : mServiceUrls.getTvRAllRoomsForBrandGetUrlPublic(mBrandId))
                    : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // TV ROOMS PUBLIC ---------- STARTS

        // GET USERS EITHER ONLINE OR OFFLINE
        case ROOM_MEMBERS_GET:
            // mInviteId is optional here and is passed as set, possibly null; only mRoomId is
            // required.
            url = hasSet(mRoomId) ? (isLoggedin ? mServiceUrls.getTvRMembersInRoomGetUrl(mRoomId, mInviteId) : mServiceUrls.getTvRMembersInRoomGetUrlPublic(mRoomId, mInviteId))
                    : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET ADMINS OF ROOM
        case ROOM_ADMINS_GET:
            url = hasSet(mRoomId) ? (isLoggedin ? mServiceUrls.getTvRAdminsInRoomGetUrl(mRoomId) : mServiceUrls.getTvRAdminsInRoomGetUrlPublic(mRoomId)) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // INFO ABOUT ROOM
        case ROOM_INFO_GET:
            // Always uses the public room info URL, even when logged in.
            url = hasSet(mRoomId) ? mServiceUrls.getTvRRoomInfoGetUrlPublic(mRoomId, isRequestFromPush) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF COMMENTS IN ROOM
        case ROOM_COMMENTS_GET:
            url = hasSet(mRoomId) ? (isLoggedin ? mServiceUrls.getTvRGetCommentsInRoomGetUrl(mRoomId) : mServiceUrls.getTvRGetCommentsInRoomGetUrlPublic(mRoomId)) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF REPLIES TO COMMENT
        case COMMENT_REPLIES_GET:
            url = (hasSet(mRoomId) && hasSet(mContentId)) ? (isLoggedin ? mServiceUrls.getTvRGetRepliesInCommentGetUrl(mContentId, mRoomId) : mServiceUrls.getTvRGetRepliesInCommentGetUrlPublic(mContentId, mRoomId)) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF ROOMS A USER BELONGS TO
        case USER_ROOMS_GET:
            // Needs only a user id; there is no login check and no public/logged-in split.
            url = hasSet(mUserId) ? mServiceUrls.getTvRUserRoomsGetUrl(mUserId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

            // TV ROOMS PUBLIC ---------- ENDS

        // TV ROOMS AUTHENTICATED ---------- STARTS

        // POST TO CREATE ROOM
        case CREATE_ROOM_POST:
            // Write operations below require login; when logged out they fail even if every id is
            // set.
            url = isLoggedin ? mServiceUrls.getTvRCreatePostUrl() : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // PATCH TO EDIT ROOM
        case EDIT_ROOM_PATCH:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvREditPatchUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // POST TO INVITE FRIENDS
        case INVITE_FRIENDS_POST:
            url = isLoggedin ? mServiceUrls.getTvRInviteFriendsPostUrl() : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // DELETE TO LEAVE ROOM
        case LEAVE_ROOM_DELETE:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvRLeaveRoomDeleteUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // PUT TO JOIN ROOM
        case JOIN_ROOM_PUT:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvRJoinRoomPutUrl(mRoomId, mInviteId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET ROOM_USER_STATUS_GET
        case ROOM_USER_STATUS_GET:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getRoomUserStatusGetUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF ROOMS THE LOGGED IN USER BELONGS TO
        case MY_ROOMS_GET:
            // mBrandId is not checked here and is passed as set, possibly null.
            url = isLoggedin ? mServiceUrls.getTvRMyRoomsGetUrl(mBrandId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF PEOPLE WHO ARE BLOCKED IN THIS ROOM
        case ROOM_BLOCKED_MEMBERS_GET:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvRBlockedMembersInRoomGetUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // GET LIST OF ROOMS A USER HAS INVITES TO
        case INVITES_ROOMS_GET:
            url = isLoggedin ? mServiceUrls.getTvRInvitesRoomsGetUrl() : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // DELETE TO IGNORE INVITE
        case IGNORE_INVITE_DELETE:
            // Only the login state is checked; room and invite ids are passed as set.
            url = isLoggedin ? mServiceUrls.getTvRIgnoreInviteDeleteUrl(mRoomId, mInviteId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

            // POST COMMENT IN ROOM
        case POST_COMMENT_POST:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvRPostCommentInRoomPostUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        // POST TO MARK ROOM AS ABUSIVE
        case MARK_ROOM_ABUSIVE_POST:
            url = isLoggedin && hasSet(mRoomId) ? mServiceUrls.getTvRMarkRoomAbusivePostUrl(mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

        case BLOCK_MEMBER_PUT:
        case UNBLOCK_MEMBER_DELETE:
            // Block and unblock share one URL; they differ only in the HTTP method the caller
            // uses, and both need room and user ids.
            url = isLoggedin && hasSet(mRoomId) && hasSet(mUserId) ? mServiceUrls.getTvRBlockUnblockMemberUrl(mUserId, mRoomId) : crashOrLogError(ILLEGAL_ACCESS_ERROR_TEXT);
            break;

            // TV ROOMS AUTHENTICATED ---------- ENDS

        default:
            // Every current constant has a case, so this branch is reached only for a constant
            // added to the enum without a matching case.
            url = crashOrLogError("Unknown TV Rooms endpoint type");
            break;
        }

        // Null when a check failed outside debug mode.
        return url;
    }

    /**
     * False for both null and the empty string, so an id set to "" counts as missing.
     */
    private boolean hasSet(final String string) {
        return !TextUtils.isEmpty(string);
    }

    /**
     * In debug mode the exception propagates out of getUrl; otherwise the error is logged, passed
     * to the application's silent handler, and null is returned so getUrl can continue.
     */
    private static String crashOrLogError(final String errorMessage) {
        IllegalStateException exception = new IllegalStateException(errorMessage);
        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            throw exception;
        } else {
            Log.e(TAG, errorMessage);
            BeldetroApplication.handleSilentException(exception);
            return null;
        }
    }
}
