/*
 * Receives a TwitterPoller's results and error states, each naming the reporting poller, and
 * supplies tweets added by hand. Poll results arrive on the poller's background thread.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import java.util.List;

public interface TwitterPollerListener {

    public void onNewQuery(TwitterPoller poller);
    public void onNewTweets(TwitterPoller poller, List<Tweet> tweet);
    public void onNoTweets(TwitterPoller poller);
    public void onError(TwitterPoller poller);
    public void onRateLimited(TwitterPoller poller);
    public void onNoInternetConnectionError(TwitterPoller poller);
    public List<Tweet> getManuallyAddedTweets();
    public void onServerError(TwitterPoller twitterPoller);
}
