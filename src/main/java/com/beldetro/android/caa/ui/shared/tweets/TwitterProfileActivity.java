/*
 * Shows a Twitter user's profile and timeline. The static start methods first ask LoginChecker
 * whether the user has Twitter, and only then launch with either an id or a screen-name extra.
 * onStart and onNewIntent pass that extra to TwitterLookup. A successful lookup fills the header,
 * starts TwitterManager polling the user's tweets into the adapter, and reveals the follow button.
 * The button toggles between follow and unfollow through TwitterPoster, using the shared twitterId
 * and isFollowing fields.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TweetsListener;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterManager;
import com.beldetro.android.caa.externalnetworks.twitter.lookup.TwUserResponse;
import com.beldetro.android.caa.externalnetworks.twitter.lookup.TwitterLookup;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.ui.shared.SpinningDrawable;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.LoginChecker;

import java.util.List;

/**
 * An activity to show the twitter profile of a user.
 * To use, see the static methods startForTwitterId startForTwitterScreenName
 * <p/>
 * The user is first looked up by id or screen name using Twitter's API, and the results are displayed. In its
 * callback, we then start loading the tweets of the user's screen name.
 */
public class TwitterProfileActivity extends ZeeActivityBase implements TweetsListener, View.OnClickListener,
        TwitterLookup.TwitterLookupCallback {
    /**
     * Each intent builder sets only one of these two keys. lookUp checks the id first.
     */
    private static final String INTENT_EXTRA_TWITTER_ID = "twitterId";
    private static final String INTENT_EXTRA_TWITTER_SCREEN_NAME = "twitterScreenName";

    private TweetAdapter tweetAdapter;
    private TwitterManager twitterManager;
    private TwitterLookup twitterLookup;
    /**
     * Starts as the id from the intent, then lookup success overwrites it with id_str. This gives
     * follow and unfollow an id even when the profile was opened by screen name.
     */
    private String twitterId;
    private TwitterProfileActivityHeader header;
    private TwitterPoster twitterPoster;
    /**
     * Set from the lookup and flipped only when a follow or unfollow call succeeds. It decides
     * which of the two calls onClick makes.
     */
    private boolean isFollowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter_profile_activity);
        setTitle(R.string.app_name);
        header = (TwitterProfileActivityHeader) findViewById(R.id.twitter_profile_header);
        // Kept hidden until a lookup succeeds for someone other than the current user.
        header.btnFollow.setVisibility(View.GONE);
        header.btnFollow.setOnClickListener(this);

        twitterPoster = BeldetroApplication.get(TwitterPoster.class);

        // Lookup requests go through the activity's Volley queue, with the current user manager
        // passed along.
        twitterLookup = new TwitterLookup(mVolleyRequestQueue, currentUserManager);

        twitterManager = new TwitterManager(currentUserManager);
        twitterManager.addTweetsListener(this, true);

        tweetAdapter = new TweetAdapter(this, null, null);
        ((ListView) findViewById(R.id.twitter_profile_list)).setAdapter(tweetAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lookup reruns on every onStart. Returning after onStop, which stops polling, fetches
        // the profile again and restarts polling.
        lookUp(getIntent());
    }

    /** Looks up the user that the intent names. */
    private void lookUp(Intent intent) {
        // An id takes priority over a screen name. If neither is present, the activity finishes
        // because there is nothing to show.
        twitterId = intent.getStringExtra(INTENT_EXTRA_TWITTER_ID);
        String twitterScreenName = intent.getStringExtra(INTENT_EXTRA_TWITTER_SCREEN_NAME);

        if (!TextUtils.isEmpty(twitterId)) {
            twitterLookup.lookupById(twitterId, this);
        } else if (!TextUtils.isEmpty(twitterScreenName)) {
            twitterLookup.lookupByScreenName(twitterScreenName, this);
        } else {
            finish();
        }
    }

    /**
     * A reused instance gets the new profile here, since onStart does not rerun for it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later onStart calls look up this profile, not the previous
        // one.
        setIntent(intent);
        // The old profile's polling, tweets and follow button are cleared before the new lookup,
        // so nothing from it remains on screen.
        twitterManager.stopPolling();
        tweetAdapter.clear();
        header.btnFollow.setVisibility(View.GONE);

        lookUp(intent);
    }

    @Override
    public void onTwitterLookupSuccess(TwUserResponse result) {
        twitterId = result.id_str; //if this is came in via screen name
        isFollowing = result.following;

        if (result.name != null) {
            setTitle(result.name);
        }
        // Null fields become empty strings. This replaces any text left from a previous profile
        // when the instance is reused.
        header.txtScreenName.setText(result.screen_name != null ? "@" + result.screen_name : "");
        header.txtName.setText(result.name != null ? result.name : "");
        header.txtDescription.setText(result.description != null ? result.description : "");
        header.imgUserPhoto.setImageUrl(result.profile_image_url);

        // The label shows the action a tap will perform: "unfollow" when already following.
        header.btnFollow.setText(isFollowing ? R.string.unfollow : R.string.follow);

        // Polling the user's timeline starts only when the lookup returned a screen name. The
        // source is keyed by that name.
        if (result.screen_name != null) {
            TweetSource source = new TweetSource(TweetSource.Type.SCREENNAME, result.screen_name, result.screen_name, false);
            twitterManager.setActiveSource(source);
            twitterManager.startPolling();
        }

        // On the current user's own profile the photo gets a coral border and the follow button
        // stays hidden.
        if(isMe(result.id_str)) {
            header.imgUserPhoto.setBorder(R.drawable.imageborder_coral);
        } else {
            header.btnFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTwitterLookupNoInternetConnectionError() {
        // Any lookup failure, including having no connection, closes the activity.
        finish();
    }

    @Override
    public void onTwitterLookupFailed(int statusCode, String stringBody) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops whenever the activity is not visible. onStart restarts it through a new
        // lookup.
        twitterManager.stopPolling();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        twitterManager.clear();
    }

    private boolean isMe(String twitterId) {
        return twitterId.equals(currentUserManager.getCurrentUser().getTwitterId());
    }

    @Override
    public void onNotAuthorizedError() {
        //TODO try to reacquire auth?
    }

    @Override
    public void onClick(View v) {
        // btnFollow is the only view given this listener, so v is that Button.
        if(isFollowing) {
            unfollow((Button)v);
        } else {
            follow((Button)v);
        }
    }

    private void follow(final Button button) {
        // The spinner shows while the request runs, and every callback puts the bird icon back.
        setLoadingDrawable(button);
        twitterPoster.follow(Long.valueOf(twitterId), new TwitterPoster.TwitterPostCallback() {
            @Override
            public void onTwitterPostUnauthorized() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_follow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostSuccess(Tweet postedTweet) {
            	
                // Only success flips the state and label. Every failure path keeps isFollowing
                // unchanged and shows the follow error toast.
                isFollowing = true;
                button.setText(R.string.unfollow);
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_follow_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostNoInternetConnectionError() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_follow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostFailed(int statusCode, String responseBody) {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_follow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostCancelled() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_follow_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void unfollow(final Button button) {
        // Mirrors follow: the spinner runs until any callback returns.
        setLoadingDrawable(button);
        twitterPoster.unfollow(Long.valueOf(twitterId), new TwitterPoster.TwitterPostCallback() {
            @Override
            public void onTwitterPostUnauthorized() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_unfollow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostSuccess(Tweet postedTweet) {
            	
                // Only success clears isFollowing and restores the follow label. The other
                // callbacks leave the state as it was.
                isFollowing = false;
                button.setText(R.string.follow);
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_unfollow_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostNoInternetConnectionError() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_unfollow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostFailed(int statusCode, String responseBody) {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_unfollow_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTwitterPostCancelled() {
                setBirdDrawable(button);
                Toast.makeText(TwitterProfileActivity.this, R.string.twitter_profile_unfollow_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLoadingDrawable(Button button) {
        // Placed on the left of the button text while a request is running.
        Drawable spinner = new SpinningDrawable(this, R.drawable.loading_spinner);
        button.setCompoundDrawablesWithIntrinsicBounds(spinner, null, null, null);
    }

    private void setBirdDrawable(Button button) {
        // Restored after every follow or unfollow callback, whether it succeeded or failed.
        Drawable bird = getResources().getDrawable(R.drawable.ic_twitter_bird_small);
        button.setCompoundDrawablesWithIntrinsicBounds(bird, null, null, null);
    }


    @Override
    public void onNewQuery() {}

    @Override
    public void onNewTweets(List<Tweet> newTweets, boolean showAllInstantly) {
        // Every batch is added at once, whatever showAllInstantly says.
        tweetAdapter.addInstantly(newTweets);
    }

    @Override
    public void onNoTweetsFound() {
    }

    @Override
    public void onTweetsNoInternetConnectionError() {
    }

    @Override
    public void onTweetsError() {
    }

    @Override
    public void onRateLimited() {}

    @Override
    public void onFTSAnsweringButNoTweets() {}

    @Override
    public void onNoFTSAvailableAndUserIsNotLoggedIn() {}

    @Override
    public void onNoFTSAvailableAndUserIsLoggedIn() {}

    @Override
    public void onServerError() {}


    /**
     * Use this method to start this activity for the user with the given twitter id. If there is no connection
     * to twitter, the request will be ignored.
     *
     * @param context               The context to launch intent from
     * @param twitterId             The id_str of the user to load (ignored if null or empty)
     */
    public static void startForTwitterId(final Context context, final String twitterId) {
        // A null or empty id is ignored. The activity starts only when LoginChecker reports a
        // Twitter connection.
        if (!TextUtils.isEmpty(twitterId)) {
            BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context,
                    new LoginChecker.LoginCheckerCallback() {
                        @Override
                        public void onUserHasConnections() {
                            Intent intent = getIntentForTwitterId(context, twitterId);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onUserDoesNotHaveConnections() {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Use this method to start this activity for the user with the given screen name. If there is no connection
     * to twitter, the request will be ignored.
     *
     * @param context               The context to launch intent from
     * @param twitterScreenName     The user's screen name (ignored if null or empty)
     */
    public static void startForTwitterScreenName(final Context context, final String twitterScreenName) {
        // Same check as startForTwitterId, but keyed by screen name.
        if (!TextUtils.isEmpty(twitterScreenName)) {
            BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context,
                    new LoginChecker.LoginCheckerCallback() {
                        @Override
                        public void onUserHasConnections() {
                            Intent intent = getIntentForTwitterScreenName(context, twitterScreenName);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onUserDoesNotHaveConnections() {
                            // do nothing
                        }
                    });
        }
    }

    public static Intent getIntentForTwitterId(Context context, String twitterId) {
        Intent intent = new Intent(context, TwitterProfileActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes Android reuse an instance already in the task. That
        // instance receives onNewIntent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_EXTRA_TWITTER_ID, twitterId);
        return intent;
    }

    public static Intent getIntentForTwitterScreenName(Context context, String twitterScreenName) {
        Intent intent = new Intent(context, TwitterProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_EXTRA_TWITTER_SCREEN_NAME, twitterScreenName);
        return intent;
    }

}
