/*
 * Callback for a tapped tweet; TweetAdapter passes it into each TweetView it creates.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import com.beldetro.android.caa.externalnetworks.twitter.Tweet;

public interface TweetClickListener {
	void onTweetClick(final Tweet tweet);
}
