package com.beldetro.android.caa.externalnetworks.twitter;

/**
 * One place tweets are read from, shown as a tab: a search, a list, the Starwatch stars, a user's
 * timeline or a hashtag search. The data is what the poller for the type needs: the search URL, the
 * list id, the screen name or the hashtag (none for Starwatch).
 */
public class TweetSource {

    public enum Type {
        SEARCH,
        LIST,
        STARWATCH,
        SCREENNAME,
        HASHTAG
    }

    private final Type type;
    private String title;
    private final String data;
    /**
     * True for the programme's "all" search, the source that opens first.
     */
    private final boolean allTweets;

    public TweetSource(Type type, String title, String data, boolean allTweets) {
        this.type = type;
        this.title = title;
        this.data = data;
        this.allTweets = allTweets;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + " " + title + (allTweets ? " (all)" : "");
    }
}
