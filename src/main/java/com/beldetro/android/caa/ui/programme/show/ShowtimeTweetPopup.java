/*
 * Fills a full-screen popup with a tweet-composing view for a showtime tweet and closes it once
 * posting succeeds or fails. Special tweets also set the popup title, the subheading, the button
 * text and terms, the heading and the hashtags, using default string resources where the tweet
 * leaves them null. Every tweet sets the default post text. The callback dismisses the popup and
 * then shows a success or failure toast through the inherited toastManager. sendTweet returns the
 * popup itself so calls can be chained.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.showtime.model.ShowtimeTweet;
import com.beldetro.android.caa.ui.programme.show.zeeing.ShowtimeTweetView;
import com.beldetro.android.caa.ui.shared.popup.FullScreenPopup;

public class ShowtimeTweetPopup extends FullScreenPopup {
    public ShowtimeTweetPopup(Context context) {
        super(context);
	}

    public ShowtimeTweetPopup sendTweet(final ShowtimeTweet tweet) {
		// A new view is built on every call and replaces the popup content at the end, so calling
		// sendTweet again does not reuse the earlier view.
		final ShowtimeTweetView showtimeTweetView = new ShowtimeTweetView(getContext(), null);

        if (tweet.isSpecialTweet()) {
            if (tweet.getTitle() != null) {
                setTitle(tweet.getTitle());
            } else {
                setTitle(R.string.showtime_default_title);
            }
			
			if (tweet.getSubheader() != null) {
                showtimeTweetView.setTxtSubHeading(tweet.getSubheader());
                // The subheading is shown only when the tweet provides one; otherwise its
                // visibility is left at whatever the view starts with.
                showtimeTweetView.setSubHeadingVisibility(View.VISIBLE);
            }

            if (tweet.getButtonText() != null) {
                showtimeTweetView.setButtonText(tweet.getButtonText());
            } else {
                showtimeTweetView.setButtonText(R.string.showtime_default_btn);
            }

            if (tweet.getTerms() != null) {
                showtimeTweetView.setButtonTerms(tweet.getTerms());
            }

            // A null header or null hashtags become an empty string, so the view is always given a
            // non-null value.
            showtimeTweetView.setHeading(tweet.getHeader() != null ? tweet.getHeader() : "");
            showtimeTweetView.setTxtHashtags(tweet.getHashtags() != null ? tweet.getHashtags() : "");
        }
        showtimeTweetView.setPostDefaultText(tweet.getText());
        showtimeTweetView.setCallback(new ShowtimeTweetView.ShowtimeTweetCallback() {
            @Override
            public void onTweeted() {
                dismiss();
                toastManager.showTwitterPostSuccess();
            }

            @Override
            public void onNoTweet() {
                dismiss();
                toastManager.showTwitterPostFail();
            }
        });

		// The content is set only after the callback is attached, so the view is complete by the
		// time it is shown.
		setContent(showtimeTweetView);

		return this;
	}
}
