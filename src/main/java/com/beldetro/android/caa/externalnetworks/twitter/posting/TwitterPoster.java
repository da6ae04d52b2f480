/*
 * Sends write actions to the Twitter REST API as queued Volley POST requests and reports each
 * outcome through a TwitterPostCallback. These actions are status updates, replies, retweets,
 * favourites, follows and unfollows. Each public action builds its URL and hands it to
 * doStatusPost, which parses the posted tweet, or to doGeneralPost, which expects no body. Most
 * actions first store an analytics event and the tweet or user id it concerns in instance fields.
 * After a successful response, track() sends that event with getGaMap's parameters and clears the
 * fields. The fields hold one pending action at a time, so an action started before the previous
 * response arrives replaces them.
 */
package com.beldetro.android.caa.externalnetworks.twitter.posting;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetUser;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterDateDeserializer;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterGsonZeeRequest;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserSocialNetworks;
import com.beldetro.android.caa.user.connector.user.UserTwitter;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Dagger builds this through TwitterPoster$$InjectAdapter, and as a singleton its one set of
 * pending-event fields is shared by every caller.
 */
@Singleton
public class TwitterPoster {

    private static final String TAG = TwitterPoster.class.getSimpleName();

    private final VolleyRequestQueue mVolleyRequestQueue;
    private final CurrentUserManager mCurrentUserManager;
    private final EasyTracker mEasyTracker;
    private final AppPreferences mAppPreferences;

    /**
     * Pending analytics event for the action in flight; null means track() sends nothing.
     */
    private EasyTracker.GaEvent currentGAEvent;

    /**
     * -1 means unset; getGaMap reports currentTweetId as twtid, and a followed user id replaces
     * the account's own id as twuid.
     */
    private long currentTweetId = -1L;
    private long currentUserIdToFollow = -1L;

    @Inject
    public TwitterPoster(VolleyRequestQueue volleyRequestQueue, CurrentUserManager currentUserManager, EasyTracker easyTracker, AppPreferences appPreferences) {
        this.mVolleyRequestQueue = volleyRequestQueue;
        this.mCurrentUserManager = currentUserManager;
        this.mEasyTracker = easyTracker;
        this.mAppPreferences = appPreferences;
    }

    /**
     * Posts with no extra query parameters; currentTweetId stays at -1 here, so on success
     * doStatusPost stores the new tweet's id in it.
     */
    public void tweet(String status, final TwitterPostCallback callback, boolean addToActivityStream) {
        doStatusPost(status, null, callback);
    }

    public void reply(String status, String inResponseToStatusId, final TwitterPostCallback callback, boolean addToActivityStream) {
        currentGAEvent = EasyTracker.GaEvent.TWITTER_REPLY;
        // Long.parseLong throws NumberFormatException for a non-numeric id, after currentGAEvent
        // is set but before any request is queued.
        currentTweetId = Long.parseLong(inResponseToStatusId);

        // The leading '&' is needed because doStatusPost appends this raw after its own
        // parameters, e.g. id 123 gives ...&include_entities=1&in_reply_to_status_id=123.
        String stringBuilder = "&in_reply_to_status_id=" + inResponseToStatusId;
        doStatusPost(status, stringBuilder, callback);
    }


    public void retweet(long id, final TwitterPostCallback callback) {
        currentGAEvent = EasyTracker.GaEvent.TWITTER_RETWEET;
        currentTweetId = id;

        String url = String.format(Locale.getDefault(), "https://api.twitter.com/1.1/statuses/retweet/%s.json", id);
        url += "?trim_user=1";
        doGeneralPost(url, callback);
    }

    public void favourite(long id, final TwitterPostCallback callback) {
        currentGAEvent = EasyTracker.GaEvent.TWITTER_FAVOURITE;
        currentTweetId = id;

        String url = "https://api.twitter.com/1.1/favorites/create.json";
        url += "?id=";
        url += id;
        doGeneralPost(url, callback);
    }


    public void follow(long id, final TwitterPostCallback callback) {
        currentGAEvent = EasyTracker.GaEvent.TWITTER_FOLLOW;
        // Stored so that getGaMap reports the followed user's id as twuid instead of the signed-in
        // account's id.
        currentUserIdToFollow = id;
        String url = "https://api.twitter.com/1.1/friendships/create.json";
        url += "?user_id=";
        url += id;
        doGeneralPost(url, callback);
    }

    public void unfollow(long id, final TwitterPostCallback callback) {
        currentGAEvent = EasyTracker.GaEvent.TWITTER_UNFOLLOW;
        currentUserIdToFollow = id;
        String url = "https://api.twitter.com/1.1/friendships/destroy.json";
        url += "?user_id=";
        url += id;
        doGeneralPost(url, callback);
    }

    public void followBeldetro() {
        // The screen name comes from AppPreferences, and no callback is passed, so a success only
        // runs track() and errors go unreported.
        String screenName = "@" + mAppPreferences.getTwitterFollowUser();
        String url = "https://api.twitter.com/1.1/friendships/create.json";
        url += "?screen_name=";
        url += screenName;
        doGeneralPost(url, null);
    }

    /**
     * Sends a POST whose response body is read as Void. On success the callback gets a null tweet
     * and track() runs. On error, a NoConnectionError maps to the no-internet callback, and any
     * other error maps to onTwitterPostFailed only when it carries a network response.
     */
    private void doGeneralPost(String url, final TwitterPostCallback callback) {

        TwitterGsonZeeRequest<Void> request = new TwitterGsonZeeRequest<Void>(
                mCurrentUserManager,
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.POST,
                url,
                Void.class,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if (callback != null) {
                            callback.onTwitterPostSuccess(null);
                        }
                        track();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // check for connectivity error
                            if (error instanceof NoConnectionError) {
                                callback.onTwitterPostNoInternetConnectionError();
                            } else if (error.networkResponse != null) {
                                callback.onTwitterPostFailed(error.networkResponse.statusCode, error.networkResponse.toString());
                            }
                        }
                    }
                });


        mVolleyRequestQueue.add(request);
    }

    /**
     * Posts a status update, appending any extra query parameters to the request URL.
     *
     * @param message               The tweet msg
     */
    private void doStatusPost(String message, String extraUrl, final TwitterPostCallback callback) {
        // Example: message "hi there" gives ...update.json?status= followed by the urlEncode
        // result, then &trim_user=1&include_entities=1, then extraUrl unchanged.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://api.twitter.com/1.1/statuses/update.json");
        urlBuilder.append("?status=");
        urlBuilder.append(Utils.urlEncode(message));
        urlBuilder.append("&trim_user=1");
        urlBuilder.append("&include_entities=1");
        if (extraUrl != null) {
            urlBuilder.append(extraUrl);
        }

        final TwitterGsonZeeRequest<TwPostResponse> request =
                new TwitterGsonZeeRequest<TwPostResponse>(
                        mCurrentUserManager,
                        TAG,
                        Request.Priority.IMMEDIATE,
                        Request.Method.POST,
                        urlBuilder.toString(),
                        TwPostResponse.class,
                        new Response.Listener<TwPostResponse>() {
                            @Override
                            public void onResponse(TwPostResponse response) {
                                // The user fields are first overwritten from the signed-in
                                // profile, then the response is converted to a Tweet; a null
                                // response yields null.
                                Tweet tweet = parseTwPostReponse(response);

                                // A reply has already set currentTweetId, so only a plain post
                                // takes the new tweet's id here.
                                if (tweet != null && currentTweetId == -1L) {
                                    currentTweetId = tweet.getId();
                                }
                                if (callback != null) {
                                    callback.onTwitterPostSuccess(tweet);
                                }
                                // Runs after the callback, so the analytics fields are still set
                                // while the callback executes.
                                track();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    // check for connectivity error
                                    if (error instanceof NoConnectionError) {
                                        callback.onTwitterPostNoInternetConnectionError();
                                    } else if (error.networkResponse != null) {
                                        callback.onTwitterPostFailed(error.networkResponse.statusCode, error.networkResponse.toString());
                                    }
                                }
                            }
                        });
        // Registers TwitterDateDeserializer for Date-typed fields in TwPostResponse before the
        // request is queued.
        request.registerGsonTypeAdapter(Date.class, new TwitterDateDeserializer());
        mVolleyRequestQueue.add(request);
    }

    /**
     * Replaces the response user's name, screen name and profile image with the signed-in user's
     * values, touching each one only when its source is non-null. If there is no current user, or
     * the response has no user, the response is parsed unchanged.
     */
    private Tweet parseTwPostReponse(TwPostResponse response) {

        if (response == null) {
            return null;
        }

        CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
        if (currentUser != null) {
            TweetUser user = response.getUser();
            if (user != null) {
                if (currentUser.getName() != null) {
                    user.setName(currentUser.getName());
                }

                UserSocialNetworks socialNetworks = currentUser.getSocialNetworks();
                if (socialNetworks != null) {
                    UserTwitter twitterInfo = socialNetworks.getTwitter();
                    if (twitterInfo != null) {
                        if (twitterInfo.getScreenName() != null) {
                            user.setScreenname(twitterInfo.getScreenName());
                        }
                        if (twitterInfo.getProfilePic() != null) {
                            user.setProfileImageUrl(twitterInfo.getProfilePic());
                        }
                    }
                }
            }
        }


        return Tweet.parse(response);
    }


    /**
     * Only onTwitterPostNoInternetConnectionError, onTwitterPostFailed and onTwitterPostSuccess
     * are called from this class.
     */
    public interface TwitterPostCallback {
        public void onTwitterPostUnauthorized();

        public void onTwitterPostCancelled();

        public void onTwitterPostNoInternetConnectionError();

        public void onTwitterPostFailed(int errorCode, String rawReponse);

        public void onTwitterPostSuccess(Tweet tweet);
    }

    /**
     * Sends the pending event once, then resets all three fields so the next action starts clean;
     * with no pending event, it does nothing.
     */
    private void track() {
        if (currentGAEvent != null) {
            mEasyTracker.trackEvent(currentGAEvent, getGaMap());
            currentGAEvent = null;
            currentTweetId = -1;
            currentUserIdToFollow = -1;
        }
    }

    /**
     * Builds twuid and twtid as strings. Example: after follow(42) with no tweet id, the result is
     * twuid "42" and twtid "-1". With no current user or Twitter profile, and nothing followed,
     * twuid stays "-1".
     */
    private Map<String, Object> getGaMap() {
        Map<String, Object> params = Maps.newHashMap();
        String twUserId = "-1";
        CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
        if (currentUser != null) {
            UserSocialNetworks socialNetworks = currentUser.getSocialNetworks();
            if (socialNetworks != null) {
                UserTwitter userTwitter = socialNetworks.getTwitter();
                if (userTwitter != null) {
                    twUserId = userTwitter.getId();
                }
            }
        }

        if (currentUserIdToFollow != -1) {
            twUserId = Long.toString(currentUserIdToFollow);
        }

        params.put("twuid", twUserId);
        params.put("twtid", String.valueOf(currentTweetId));
        return params;
    }
}
