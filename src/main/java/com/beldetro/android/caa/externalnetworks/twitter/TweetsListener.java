package com.beldetro.android.caa.externalnetworks.twitter;

import java.util.List;

/**
 * Hears the tweets of the active source of a TwitterManager (or of its FTS handler): a new query
 * resets the list, then either tweets arrive or one of the status callbacks says why none did.
 */
public interface TweetsListener {

    void onNewQuery();

    void onNewTweets(List<Tweet> tweets, boolean showAllInstantly);

    void onNoTweetsFound();

    void onTweetsNoInternetConnectionError();

    void onTweetsError();

    void onServerError();

    void onRateLimited();

    void onNotAuthorizedError();

    void onNoFTSAvailableAndUserIsNotLoggedIn();

    void onNoFTSAvailableAndUserIsLoggedIn();

    void onFTSAnsweringButNoTweets();
}
