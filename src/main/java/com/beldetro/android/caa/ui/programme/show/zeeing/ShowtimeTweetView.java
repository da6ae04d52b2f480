/*
 * Lets the user compose a tweet about a show, with a heading, a subheading, editable post text,
 * fixed hashtags appended after it, a tweet button and an optional terms link. The setters fill
 * these texts. setTxtHashtags also tells the post view how many characters the hashtags use.
 * Pressing the button joins the post text and the hashtags, posts the result through TwitterPoster
 * when it is non-empty, and tells the optional callback whether a tweet went out.
 */
package com.beldetro.android.caa.ui.programme.show.zeeing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.ui.shared.PostTextView;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class ShowtimeTweetView extends LinearLayout {
    private TextView txtHeading;
    private TextView txtSubHeading;
    private TextView btnText;
    private PostTextView text;
    private TextView txtHashtags;
    private RelativeLayout btnTweet;
    /**
     * Optional; while it is null, onTweet posts without reporting the outcome.
     */
    private ShowtimeTweetCallback callback;
    private FrameLayout termsLink;

    public ShowtimeTweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.twitter_showtime_view, this);

        txtHeading = (TextView) findViewById(R.id.st_twitter_share_title);
        txtSubHeading = (TextView) findViewById(R.id.st_twitter_share_message);
        text = (PostTextView) findViewById(R.id.st_twitter_share_posttextview);
        btnTweet = (RelativeLayout) findViewById(R.id.st_share_button);
        txtHashtags = (TextView) findViewById(R.id.st_twitter_hashtags);
        btnText = (TextView) findViewById(R.id.st_twitter_share_button_text);
        btnTweet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTweet();
            }
        });
        // Always ensure sharing is enabled upon text change
        text.setOnTextChangedListener(new PostTextView.OnTextChangedListener() {
            @Override
            public void onTextChanged(boolean isEmpty) {
                // The isEmpty flag is ignored, so the button stays enabled even after the text is
                // cleared; onTweet deals with empty input.
                btnTweet.setEnabled(true);
            }
        });
        termsLink = (FrameLayout) findViewById(R.id.st_twitter_terms);
        // Hidden until setButtonTerms receives a non-null value.
        termsLink.setVisibility(GONE);

        TypefaceUtil.setRobotoMedium(txtHeading);
        TypefaceUtil.setRobotoRegular(txtSubHeading);
    }

    public void setHeading(String heading) {
        txtHeading.setText(heading);
    }

    public void setHeading(int heading) {
        txtHeading.setText(heading);
    }

    public void setTxtSubHeading(String textSubHeading) {
        txtSubHeading.setText(textSubHeading);
    }

    public void setSubHeadingVisibility(int visibility) {
        txtSubHeading.setVisibility(visibility);
    }

    public void setPostDefaultText(int textResId) {
        text.setText(textResId);
    }

    public void setPostDefaultText(String postMsg) {
        text.setText(postMsg);
    }

    public void setPostHint(int textResId) {
        text.setHint(textResId);
    }

    public void setPostHint(String hintMsg) {
        text.setHint(hintMsg);
    }

    public void setCallback(ShowtimeTweetCallback callback) {
        this.callback = callback;
    }

    private void onTweet() {
        // Hashtags
        String s;
        // Hashtags are appended with no separator, so any space must be part of the hashtag
        // string, as in "Great show" + " #tag".
        if (txtHashtags.getText() != null) {
            s = text.getText() + txtHashtags.getText();
        } else {
            s = text.getText();
        }

        // Posts only when the joined text is non-empty, for example not when both the post text
        // and the hashtags are empty.
        if (s.length() > 0) {
            TwitterPoster twitterPoster = BeldetroApplication.get(TwitterPoster.class);
            twitterPoster.tweet(s, null, true);
        }

        // Reports whether a tweet was sent.
        if (callback != null) {
            // Decides on the joined text, so blank post text plus non-empty hashtags still counts
            // as tweeted.
            if (s.length() > 0) {
                callback.onTweeted();
            } else {
                callback.onNoTweet();
            }
        }
    }

    private void configureExtraChars(int extraChars) {
        if (text != null) {
            // Tells the post view how many characters the appended hashtags take, so its count
            // reflects the full tweet.
            text.updatePostCount(extraChars);
        }
    }

    public interface ShowtimeTweetCallback {
        void onTweeted();
        void onNoTweet();
    }

    public void setTxtHashtags(String hashtags) {
        if (txtHashtags != null) {
            txtHashtags.setText(hashtags);
            // Reads hashtags.length(), so the argument must not be null.
            configureExtraChars(hashtags.length());
        }
    }

    public void setButtonText(String buttonText) {
        btnText.setText(buttonText);
    }

    public void setButtonText(int buttonText) {
        btnText.setText(buttonText);
    }

    public void setButtonTerms(String terms) {
        // A null value leaves the link hidden. Once it has been shown, a later null does not hide
        // it again.
        if (terms != null) {
            termsLink.setVisibility(VISIBLE);
            termsLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The terms string is parsed as a URI and opened with ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(terms));
                    getContext().startActivity(browserIntent);
                }
            });
        }
    }
}
