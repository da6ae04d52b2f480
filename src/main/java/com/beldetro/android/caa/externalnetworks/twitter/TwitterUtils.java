/*
 * Static helpers that act on a tweet from the UI. Favouriting and retweeting first ask
 * LoginChecker to confirm a Twitter connection, then call TwitterPoster and turn each outcome into
 * a toast through the given ToastManager. Replying opens SocialPostActivity with the tweet instead
 * of posting. All three stop there when LoginChecker reports no connections. getNakedScreenName is
 * a plain string helper that strips a leading @.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import android.content.Context;
import android.content.Intent;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;

public class TwitterUtils {

    /**
     * Favourites the tweet by its id once the connection check passes; the caller gets no result
     * back, only the toasts shown below.
     */
    public static void doFavourite(final CurrentUserManager currentUserManager,
                                   final Tweet tweet,
                                   final Context context,
                                   final ToastManager toastManager) {

        // The poster call sits inside onUserHasConnections, so nothing is sent until the check
        // succeeds.
        BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context,
                new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {
                        BeldetroApplication.get(TwitterPoster.class).favourite(tweet.getId(), new TwitterPoster.TwitterPostCallback() {
                            @Override
                            public void onTwitterPostSuccess(Tweet tweet) {
                                toastManager.showTwitterFavouriteSuccess();
                            }

                            @Override
                            public void onTwitterPostCancelled() {
                                // No notification required
                            }

                            // An unauthorized response and any other failure both show the same
                            // favourite-fail toast; the status code and error body are not used.
                            @Override
                            public void onTwitterPostUnauthorized() {
                                toastManager.showTwitterFavouriteFail();
                            }

                            @Override
                            public void onTwitterPostNoInternetConnectionError() {
                                toastManager.showNoInternetConnectionError();
                            }

                            @Override
                            public void onTwitterPostFailed(int statusCode, String errorResponse) {
                                toastManager.showTwitterFavouriteFail();

                            }
                        });
                    }

                    // Empty, so without a Twitter connection the favourite is dropped here.
                    @Override
                    public void onUserDoesNotHaveConnections() {
                    }
                });
    }

    /**
     * Same structure as doFavourite, with retweet and the retweet success and fail toasts in place
     * of the favourite ones.
     */
    public static void doRetweet(final CurrentUserManager currentUserManager,
                                 final Tweet tweet,
                                 final Context context,
                                 final ToastManager toastManager) {

        BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context,
                new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {
                        BeldetroApplication.get(TwitterPoster.class).retweet(tweet.getId(), new TwitterPoster.TwitterPostCallback() {
                            @Override
                            public void onTwitterPostSuccess(Tweet tweet) {
                                toastManager.showTwitterRetweetSuccess();
                            }

                            @Override
                            public void onTwitterPostCancelled() {
                                // No notification required
                            }

                            @Override
                            public void onTwitterPostUnauthorized() {
                                toastManager.showTwitterRetweetFail();
                            }

                            @Override
                            public void onTwitterPostNoInternetConnectionError() {
                                toastManager.showNoInternetConnectionError();
                            }

                            // Failure and unauthorized both map to the retweet-fail toast, while a
                            // cancel shows nothing.
                            @Override
                            public void onTwitterPostFailed(int statusCode, String errorResponse) {
                                toastManager.showTwitterRetweetFail();
                            }
                        });
                    }

                    @Override
                    public void onUserDoesNotHaveConnections() {
                    }
                });
    }

    /**
     * Posts nothing itself; once the connection check passes it hands the tweet to
     * SocialPostActivity.
     */
    public static void doReply(CurrentUserManager currentUserManager, final Tweet tweet, final Context context) {
        BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context,
                new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {

                        Intent intent = new Intent(context, SocialPostActivity.class);
                        // The keys "mode" and "tweet" and the value 2 must match what
                        // SocialPostActivity reads; putExtra with a Tweet compiles only because
                        // Tweet is Parcelable or Serializable.
                        intent.putExtra("mode", 2);
                        intent.putExtra("tweet", tweet);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onUserDoesNotHaveConnections() {
                    }
                });
    }

    public static String getNakedScreenName(String screenname) {

        String nakedScreenName = screenname;
        if (nakedScreenName.startsWith("@")) {
            nakedScreenName = nakedScreenName.substring(1);
        }

        return nakedScreenName;
    }

}
