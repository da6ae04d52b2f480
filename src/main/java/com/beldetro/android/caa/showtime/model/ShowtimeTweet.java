/*
 * Describes a tweet prompt read from URI query parameters: the text is always read, while heading,
 * subheading, title, hashtags, button text and terms are read only for a special tweet and stay
 * null otherwise.
 */
package com.beldetro.android.caa.showtime.model;

import android.net.Uri;

public class ShowtimeTweet {
    /**
     * Query parameter names; "heading" fills header, "subheading" fills subheader and "buttontext"
     * fills buttonText.
     */
    public final static String TWEET_HEADING = "heading",
            TWEET_SUBHEADING = "subheading",
            TWEET_TEXT = "text",
            TWEET_HASHTAGS = "hashtags",
            TWEET_TITLE = "title",
            TWEET_TERMS = "terms",
            TWEET_BUTTON = "buttontext";

    private boolean isSpecialTweet;
    private String text;
    private String header;
    private String subheader;
    private String title;
    private String hashtags;
    private String buttonText;
    private String terms;

    /**
     * A missing parameter gives null for its field.
     */
    public ShowtimeTweet(Uri uri, boolean isSpecialTweet) {
        this.isSpecialTweet = isSpecialTweet;
        text = uri.getQueryParameter(TWEET_TEXT);
        if (isSpecialTweet) {
            header = uri.getQueryParameter(TWEET_HEADING);
            subheader = uri.getQueryParameter(TWEET_SUBHEADING);
            title = uri.getQueryParameter(TWEET_TITLE);
            hashtags = uri.getQueryParameter(TWEET_HASHTAGS);
            buttonText = uri.getQueryParameter(TWEET_BUTTON);
            terms = uri.getQueryParameter(TWEET_TERMS);
        }
    }

    public String getText() {
        return text;
    }

    public String getHeader() {
        return header;
    }

    public String getSubheader() {
        return subheader;
    }

    public String getTitle() {
        return title;
    }

    public String getHashtags() {
        return hashtags;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getTerms() {
        return terms;
    }

    public boolean isSpecialTweet() {
        return isSpecialTweet;
    }

}
