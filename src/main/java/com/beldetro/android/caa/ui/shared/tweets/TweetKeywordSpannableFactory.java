/*
 * Turns a tweet's text into a Spannable in which user mentions, hashtags and URLs are clickable
 * and drawn in one colour without underline. Span positions come from the start and end indexes of
 * the tweet's keyword entities, not from parsing the text. Each span reports its keyword to one
 * TweetKeywordClickListener, looked up at click time. After stop the listener is null and the
 * spans do nothing when tapped. One factory can serve many tweets, as TweetAdapter shares one
 * across rows.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeyword;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterUrlKeyword;
import com.beldetro.android.caa.utils.Logger;

public class TweetKeywordSpannableFactory {

    private final static String  TAG                   = TweetKeywordSpannableFactory.class.getSimpleName();

    /**
     * Resolved once at construction and applied by every span when it draws.
     */
    private final int clickableTextColor;

    /**
     * Not final so stop can clear it; spans read this field when clicked, not when created.
     */
    private TweetKeywordClickListener     keywordClickListener;

    public interface TweetKeywordClickListener {
        public void onScreennameClicked(String screenname);
        public void onHashtagClicked(String hashtag);
        public void onUrlClicked(String url);
    }

    public TweetKeywordSpannableFactory(Context context, TweetKeywordClickListener keywordClickListener) {
        clickableTextColor = context.getResources().getColor(R.color.bmy_coral);
        this.keywordClickListener = keywordClickListener;
    }
    
    void stop() {
        keywordClickListener = null;
    }

    public Spannable newSpannable(final Tweet tweet) {
    	
        final Spannable s = new SpannableString(tweet.getText());
        // Any exception is logged and the text is still returned. For example, with text of length
        // 10 and a mention at 5 to 12, setSpan throws IndexOutOfBoundsException: spans set before
        // it stay, and later keywords are left plain.
        try {
        	// Add clickable spans on keywords
            if (tweet.getUsermentions() != null) {
            	for (TwitterKeyword usermention : tweet.getUsermentions()) {
            		// The end index is exclusive. INCLUSIVE_EXCLUSIVE means text inserted at the
            		// span's start would join it and text inserted at its end would not.
            		s.setSpan(createClickableScreennameSpan(usermention), usermention.getStartIndex(), usermention.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            	}
            }
            if (tweet.getHashtags() != null) {
            	for (TwitterKeyword hashtag : tweet.getHashtags()) {
            		s.setSpan(createClickableHashtagSpan(hashtag), hashtag.getStartIndex(), hashtag.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            	}
            }
            if (tweet.getUrls() != null) {
            	for (TwitterUrlKeyword url : tweet.getUrls()) {
            		s.setSpan(createClickableUrlSpan(url), url.getStartIndex(), url.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            	}
            }            
		} catch (Exception ex) {
			Logger.e(TAG, "Error styling tweet:" + tweet.getText(), ex);
		}
        return s;
    }
    
    private ClickableSpan createClickableScreennameSpan(final TwitterKeyword username) {
        ClickableSpan clickableSpan = new StyledClickableSpan() {
			// The keyword is captured by the closure; the null check lets taps after stop pass
			// without effect.
			public void onClick(View widget) {
            	if (keywordClickListener != null) {
            		keywordClickListener.onScreennameClicked(username.getText());
            	}
            }
        };
        return clickableSpan;
    }
    
    private ClickableSpan createClickableHashtagSpan(final TwitterKeyword hashtag) {
        ClickableSpan clickableSpan = new StyledClickableSpan() {
			public void onClick(View widget) {
            	if (keywordClickListener != null) {
            		keywordClickListener.onHashtagClicked(hashtag.getText());
            	}
            }
        };
        return clickableSpan;
    }
    
    private ClickableSpan createClickableUrlSpan(final TwitterUrlKeyword url) {
        ClickableSpan clickableSpan = new StyledClickableSpan() {
			public void onClick(View widget) {
            	if (keywordClickListener != null) {
            		// Reports getUrl() rather than the keyword's text, so the listener gets the
            		// link target.
            		keywordClickListener.onUrlClicked(url.getUrl());
            	}
            }
        };
        return clickableSpan;
    }
    
    /**
     * Shared base for the three spans. ClickableSpan draws underlined text by default; this class
     * removes the underline and applies clickableTextColor.
     */
    private abstract class StyledClickableSpan extends ClickableSpan {
		@Override
    	public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); 
			ds.setColor(clickableTextColor);
    	}
    }
}
