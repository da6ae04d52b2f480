/*
 * A vertical form for composing a tweet. It inflates the twitter_share layout into itself, wires
 * the tweet and skip buttons, and exposes setters that the popup uses for titles, hints, default
 * text and visibility. The tweet button is enabled or disabled as the post text becomes non-empty
 * or empty. Tweeting posts the text through the app's TwitterPoster. Both buttons then run the
 * follow check and report to the callback.
 */
package com.beldetro.android.caa.ui.sharing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.ui.shared.PostTextView;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class TwitterShareView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtMessage;
    private PostTextView postTextView;
    private Button btnTweet;
    private CheckBox chkFollowOnTwitter;
    private Button btnNoTweet;

    private TwitterShareCallback callback;

    // Whether a tweet is also posted to the activity stream; reset to true after each tweet.
    private boolean mPostToActivityStream = true;

    public TwitterShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Inflating with this view as the root adds the layout's views as children, which lets the
        // findViewById calls below find them.
        View.inflate(getContext(), R.layout.twitter_share, this);

        txtTitle = (TextView) findViewById(R.id.twitter_share_title);
        txtMessage = (TextView) findViewById(R.id.twitter_share_message);

        postTextView = (PostTextView) findViewById(R.id.twitter_shore_posttextview);
        // btnTweet is assigned only after this listener is set, so the text view must not report a
        // change before that assignment.
        postTextView.setOnTextChangedListener(new PostTextView.OnTextChangedListener() {
            @Override
            public void onTextChanged(boolean isEmpty) {
                btnTweet.setEnabled(!isEmpty);
            }
        });

        btnTweet = (Button) findViewById(R.id.twitter_share_tweet);
        btnTweet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTweet();
            }
        });

        chkFollowOnTwitter = (CheckBox) findViewById(R.id.twitter_share_follow_chk);
        String followText = getResources().getString(R.string.twitter_share_setup_follow);
        // Replaces the {u} placeholder in the follow text with the value from
        // getTwitterFollowUser.
        followText = followText.replace("{u}", BeldetroApplication.get(AppPreferences.class).getTwitterFollowUser());
        chkFollowOnTwitter.setText(followText);

        btnNoTweet = (Button) findViewById(R.id.twitter_share_noshare);
        btnNoTweet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoTweet();
            }
        });

        TypefaceUtil.setRobotoMedium(txtTitle);
        TypefaceUtil.setRobotoRegular(txtMessage);
        TypefaceUtil.setRobotoMedium(btnTweet);
        TypefaceUtil.setRobotoRegular(chkFollowOnTwitter);
        TypefaceUtil.setRobotoMedium(btnNoTweet);
    }

    public void setTitle(int textResId) {
        txtTitle.setText(textResId);
    }

    public void setMessage(int textResId) {
        txtMessage.setText(textResId);
    }

    public void setMessageVisibility(int visibility) {
        txtMessage.setVisibility(visibility);
    }

    public void setPostDefaultText(int textResId) {
        postTextView.setText(textResId);
    }

    public void setPostDefaultText(String postMsg) {
        postTextView.setText(postMsg);
    }

    public void setPostHint(int textResId) {
        postTextView.setHint(textResId);
    }

    public void setPostHint(String hintMsg) {
        postTextView.setHint(hintMsg);
    }

    public void setFollowBeldetroVisible(boolean visible) {
        chkFollowOnTwitter.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing the checkbox always re-checks it, so following is opt-out each time it is made
        // visible. Hiding it leaves its checked state as it was.
        if (visible)
            chkFollowOnTwitter.setChecked(true);
    }

    public void setTweetButtonText(int textResId) {
        btnTweet.setText(textResId);
    }

    public void setNoTweetButtonText(int textResId) {
        btnNoTweet.setText(textResId);
    }

    public void setNoTweetButtonVisibility(int visibility) {
        btnNoTweet.setVisibility(visibility);
    }

    public void setCallback(TwitterShareCallback callback) {
        this.callback = callback;
    }

    /**
     * With empty text, posting is skipped but the follow check and onTweet still run. The popup
     * therefore closes and shows its success toast either way.
     */
    private void onTweet() {
        String tweet = postTextView.getText();
        if (tweet.length() > 0) {
            // The stream flag sent is whatever setPostToActivityStream last set since the previous
            // post, or true by default.
            BeldetroApplication.get(TwitterPoster.class).tweet(tweet, null, mPostToActivityStream);
            // reset status
            mPostToActivityStream = true;
        }
        checkFollow();
        if (callback != null)
            callback.onTweet();
    }

    private void onNoTweet() {
        checkFollow();
        if (callback != null)
            callback.onNoTweet();
    }

    private void checkFollow() {
        // The follow request and the analytics event happen only while the checkbox is visible. An
        // event with follow set to no is still sent when the box is left unchecked.
        if (chkFollowOnTwitter.getVisibility() == View.VISIBLE) {
            boolean follow = false;
            if (chkFollowOnTwitter.isChecked()) {
                BeldetroApplication.get(TwitterPoster.class).followBeldetro();
                follow = true;
            }
            BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.TWITTER_FOLLOW_BELDETRO, getGaMap(follow));
        }
    }

    private Map<String, Object> getGaMap(boolean follow) {
        Map<String, Object> params = Maps.newHashMap();
        // The event records follow as the string yes or no, not as a boolean.
        params.put("follow", follow ? "yes" : "no");
        return params;
    }

    /**
     * Receives the outcome after the follow check: onTweet after the tweet button and onNoTweet
     * after the skip button.
     */
    public static interface TwitterShareCallback {
        public void onTweet();

        public void onNoTweet();
    }

    /**
     * Must be called before the tweet button is pressed to affect that post.
     */
    public void setPostToActivityStream(final boolean postToActivityStream) {
        mPostToActivityStream = postToActivityStream;
    }

}
