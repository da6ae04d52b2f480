/*
 * Keeps a newest-first list of at most 50 tweets for one TweetSource, filled by a background
 * thread that calls the subclass's fetchTweets in a loop and reports to a TwitterPollerListener.
 * Each pass sorts the response into error flags and merges new tweets after profanity, duplicate
 * and client filtering. It then sleeps 11 s for a connected user and 24 s otherwise. Error,
 * no-tweets and no-connection reports happen only on the first completed pass; later passes report
 * new tweets, server errors and rate limits. Tweets can also be added by hand and are remembered
 * so that later fetches do not add them twice, and the whole list is re-sent whenever family
 * mode's profanity matcher is switched on or off.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.TwitterProfanityMatcher;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import misc.Utils;

public abstract class TwitterPoller implements FamilyModeManager.ProfanityMatcherListener {

    private static final String TAG = TwitterPoller.class.getSimpleName();

    /**
     * Newest first, trimmed to 50 in handleNewTweets. It is changed under this poller's monitor in
     * handleNewTweets, addTweetManually and the matcher callbacks.
     */
    protected List<Tweet> allReceivedTweets = new ArrayList<Tweet>();

    private final TwitterPollerListener pollMgr;
    private final TweetSource source;
    private PollThread pollThread;

    /**
     * Stays true until a pass finishes while the thread is still alive; reset makes it true again.
     */
    private boolean isFirstSearchPending = true;
    /**
     * Set by request errors, auth failures and rate limits, and cleared by a successful fetch or
     * by reset.
     */
    private boolean hasReceivedError = false;
    /**
     * Set only on the first pass, and cleared by a successful fetch or by reset.
     */
    private boolean noInterconnectionError = false;
    private boolean rateLimited = false;
    /**
     * Nothing in the poll loop clears this; only reset does.
     */
    private boolean serverError=false;
    /**
     * Lets handleNewTweets drop fetched copies of tweets that were already added by hand.
     */
    private List<Tweet> manuallyAddedTweets = new ArrayList<Tweet>();
    /**
     * Null while family mode is off, in which case fetched tweets are not filtered for profanity.
     */
    private TwitterProfanityMatcher profanitiesMatcher;
    public AtomicBoolean pauseLock=new AtomicBoolean(true);
    protected CurrentUserManager currentUserManager;

    /**
     * Registering here means matcher changes reach this poller until dispose removes it.
     */
    public TwitterPoller(TwitterPollerListener pollMgr, TweetSource source, CurrentUserManager currentUserManager) {
        this.currentUserManager=currentUserManager;
        this.pollMgr = pollMgr;
        this.source = source;
        BeldetroApplication.get(FamilyModeManager.class).addProfanityMatcherListener(this, true);
    }

    /**
     * Inserts each listener tweet that passes shouldAddTweet at the front, and records it so later
     * fetches skip it.
     */
    protected void checkForManuallyAddedTweets() {
        if (pollMgr != null && pollMgr.getManuallyAddedTweets() != null) {
            for (Tweet tweet : pollMgr.getManuallyAddedTweets()) {
                if (shouldAddTweet(tweet)) {
                    allReceivedTweets.add(0, tweet);
                    manuallyAddedTweets.add(tweet);
                }
            }
        }
    }

    public TweetSource getTweetSource() {
        return source;
    }

    @Override
    public synchronized void onProfanityMatcherEnabled(TwitterProfanityMatcher profanityMatcher) {
        profanitiesMatcher = profanityMatcher;
        List<Tweet> filteredTweets = profanityMatcher.filterProfanities(allReceivedTweets);

        pollMgr.onNewQuery(this);
        pollMgr.onNewTweets(this, filteredTweets);
    }

    @Override
    public synchronized void onProfanityMatcherDisabled() {
        profanitiesMatcher = null;
        pollMgr.onNewQuery(this);
        pollMgr.onNewTweets(this, allReceivedTweets);
    }

    /**
     * Stops the thread first. A fetch that is already running is then discarded because alive is
     * false, and cannot refill the cleared state.
     */
    public void reset() {
        stopPolling();
        allReceivedTweets.clear();
        manuallyAddedTweets.clear();
        isFirstSearchPending = true;
        hasReceivedError = false;
        noInterconnectionError = false;
        rateLimited = false;
        serverError=false;
    }

    /**
     * Does nothing while a thread exists, so repeated calls never start a second loop.
     */
    public void startPolling() {
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    /**
     * Clearing alive makes the thread drop its current fetch result, and the interrupt wakes it
     * from sleep. Dropping the reference lets startPolling create a new thread even if the old one
     * is still inside fetchTweets.
     */
    public void stopPolling() {
        if (pollThread != null) {
            pollThread.alive = false;
            pollThread.interrupt();
            pollThread = null;
        }
    }

    public boolean isFirstSearchPending() {
        return isFirstSearchPending;
    }

    /**
     * Rate limits also set hasReceivedError, so they count here; server errors do not.
     */
    public boolean hasReceivedError() {
        return hasReceivedError || noInterconnectionError;
    }

    /**
     * A copy, so callers cannot change the poller's list.
     */
    public List<Tweet> getReceivedTweets() {
        return new ArrayList<Tweet>(allReceivedTweets);
    }

    /**
     * Runs on the poll thread and must not return null, because the loop reads the response's
     * fields directly.
     */
    protected abstract TwitterPollerResponse fetchTweets();
    protected abstract void stop();
    /**
     * Applied only to tweets added by hand, never to fetched ones.
     */
    protected abstract boolean shouldAddTweet(Tweet newTweet);

    /**
     * A non-null tweets list marks success. Every error constructor leaves it null and sets the
     * flags it receives, with the rest false.
     */
    public class TwitterPollerResponse {
        final List<Tweet> tweets;
        final boolean nointernetError;
        final boolean requestError;
        final boolean rateLimited;
        final boolean notAuthenticated;
        final boolean serverError;

        public TwitterPollerResponse(List<Tweet> tweets) {
            this.tweets = tweets;
            nointernetError = false;
            requestError = false;
            rateLimited = false;
            notAuthenticated = false;
            serverError=false;
        }

        public TwitterPollerResponse(boolean nointernetError, boolean requestError) {
            this.tweets = null;
            this.nointernetError = nointernetError;
            this.requestError = requestError;
            rateLimited = false;
            notAuthenticated = false;
            serverError = false;
        }

        public TwitterPollerResponse(boolean nointernetError, boolean requestError, boolean rateLimited) {
            this.tweets = null;
            this.nointernetError = nointernetError;
            this.requestError = requestError;
            this.rateLimited = rateLimited;
            this.notAuthenticated = false;
            serverError = false;
        }

        public TwitterPollerResponse(boolean nointernetError, boolean requestError, boolean rateLimited,boolean notAuthenticated, boolean serverError) {
            this.tweets = null;
            this.nointernetError = nointernetError;
            this.requestError = requestError;
            this.rateLimited = rateLimited;
            this.notAuthenticated = notAuthenticated;
            this.serverError=serverError;
        }
    }

    private class PollThread extends Thread {

        /**
         * Volatile because stopPolling writes it from another thread.
         */
        private volatile boolean alive = true;

        @Override
        public void run() {
            Thread.currentThread().setName(Utils.generateThreadName(pollMgr,TwitterPoller.this,this));
            while (alive) {
                // if paused, synchronization will wait here
                BeldetroApplication.getInstance().waitIfAppPaused();

                // Blocks for the whole request; stopping during this call only takes effect after
                // it returns.
                TwitterPollerResponse pollerResponse = fetchTweets();
                // If the thread was stopped during the fetch, the response is ignored without
                // touching the flags or the listener.
                if (alive) {
                    List<Tweet> newTweets = null;

                    // Checked in priority order: success, rate limit, server error, first-pass
                    // failure, then auth failure. On a later pass, a plain request error or a
                    // no-connection error falls through and leaves the flags unchanged.
                    if (pollerResponse.tweets != null) {
                        hasReceivedError = false;
                        noInterconnectionError = false;
                        rateLimited = false;

                        // An empty success leaves newTweets null, which on the first pass leads to
                        // onNoTweets.
                        if (pollerResponse.tweets.size() > 0) {
                            newTweets = handleNewTweets(pollerResponse.tweets);
                        }
                    }
                    else if (pollerResponse.rateLimited) {
                        hasReceivedError = true;
                        rateLimited = true;
                    } else if(pollerResponse.serverError) {
                       serverError=true;
                    } else if (isFirstSearchPending) {
                        rateLimited = false;
                        if (pollerResponse.nointernetError) {
                            noInterconnectionError = true;
                        } else {
                            hasReceivedError = true;
                        }
                    } else if (pollerResponse.notAuthenticated) {
                        hasReceivedError = true;
                    }

                    // On the first pass exactly one of these fires, in priority order. For
                    // example, a first-pass rate limit sets hasReceivedError, so onError fires
                    // here and onRateLimited fires below as well.
                    if (isFirstSearchPending) {
                        if (noInterconnectionError) {
                            pollMgr.onNoInternetConnectionError(TwitterPoller.this);
                        } else if (hasReceivedError) {
                            pollMgr.onError(TwitterPoller.this);
                        } else if(serverError) {
                            pollMgr.onServerError(TwitterPoller.this);
                        } else if (newTweets!=null && newTweets.size() > 0) {
                            pollMgr.onNewTweets(TwitterPoller.this, newTweets);
                        } else {
                            pollMgr.onNoTweets(TwitterPoller.this);
                        }
                    } else {
                        if (newTweets!=null && newTweets.size() > 0) {
                            pollMgr.onNewTweets(TwitterPoller.this, newTweets);
                        } else if (pollerResponse.serverError) {
                            pollMgr.onServerError(TwitterPoller.this);
                        }
                    }

                    // The flag stays true until a successful fetch or a reset, so onRateLimited
                    // fires again on every pass in between.
                    if(rateLimited) {
                        pollMgr.onRateLimited(TwitterPoller.this);
                    }
                }

                // Set only while this thread is still alive, so error reporting is limited to the
                // first pass.
                if (alive) isFirstSearchPending = false;

                // Wait some period, longer when the user is not connected
                try {
                    // Being interrupted during the sleep clears alive, which ends the loop; this
                    // is how stopPolling wakes a sleeping thread.
                    if(currentUserManager.getUserStatus()== CurrentUserManager.UserStatus.CONNECTED) {
                        sleep(11000L);
                    }else{
                        sleep(24000L);
                    }
                } catch (InterruptedException e) {
                    // this means we should die.
                    alive = false;
                }
            }
        }

        /**
         * Steps run in order: profanity filter, removal of tweets added by hand, client filter,
         * insertion at the front, trim. It returns only the tweets that were actually added. For
         * example, 40 stored and 15 new ones that pass gives 55, so the 5 oldest are dropped.
         */
        private List<Tweet> handleNewTweets(List<Tweet> newTweets) {
            synchronized (TwitterPoller.this) {
                // Add the received tweets (latest first)
                // Only retain a fixed number of Tweets
                List<Tweet> filteredNewTweets = newTweets;
                if (profanitiesMatcher != null) {
                    filteredNewTweets = profanitiesMatcher.filterProfanities(filteredNewTweets);
                }

                // filter out manually added tweets to prevent duplicates
                try {
                    // When no matcher is set this works on the list returned by fetchTweets
                    // itself. If that list cannot be changed, the exception is logged and the
                    // duplicates stay.
                    for (Tweet manuallyAddedTweet : manuallyAddedTweets) {
                        if (filteredNewTweets.contains(manuallyAddedTweet)) {
                            // remove(Object) uses equals and takes out only the first match.
                            filteredNewTweets.remove(manuallyAddedTweet);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error removing duplicate tweet", e);
                }

                // keep only tweets from allowed clients
                List<Tweet> clientFilteredNewTweets = new ArrayList<Tweet>(filteredNewTweets.size());
                for (Tweet tweet : filteredNewTweets) {
                    if (matchesClientFilter(tweet)) {
                        clientFilteredNewTweets.add(tweet);
                    }
                }
                filteredNewTweets = clientFilteredNewTweets;

                // Now use the filtered set for all recieved tweets:
                allReceivedTweets.addAll(0, filteredNewTweets);
                // Removes from the tail, which holds the oldest tweets, because new ones are
                // inserted at index 0.
                while (allReceivedTweets.size() > 50) {
                    allReceivedTweets.remove(allReceivedTweets.size() - 1);
                }
                Logger.d(TAG, "Total tweets in this poller:" + allReceivedTweets.size());

                return  filteredNewTweets;

            }
        }
    }

    /**
     * Cases are checked in order, so a retweet with no source passes because the null check comes
     * first. "web" and "txt" always pass. Any other source needs a whitelist entry; a null
     * whitelist lets every tweet through, while an empty one rejects every tweet.
     */
    public static boolean matchesClientFilter(Tweet tweet) {
        final boolean matchesClientFilter;
        String clientSource = tweet.getSource();
        if (clientSource == null) {
            // allow through some tweets we don't have any source info for
            matchesClientFilter = true;
        } else if (tweet.isRetweet()) {
            // remove retweets
            matchesClientFilter = false;
        } else if (clientSource.equals("web") || clientSource.equals("txt")) {
            // allow through desktop tweets
            matchesClientFilter = true;
        } else {
            List<String> whitelistedTwitterClients = BeldetroApplication.get(AppPreferences.class).getWhitelistedTwitterClients();
            if (whitelistedTwitterClients != null) {
                // the source holds a link whose text is the client name, escaped or not
                boolean receivedFromWhitelist = false;
                for (String enabledClient : whitelistedTwitterClients) {
                    // Accepts the client name in both forms. For example, the entry Foo matches a
                    // source containing >Foo< or &gt;Foo&lt;.
                    if (clientSource.contains("&gt;" + enabledClient + "&lt;") || clientSource.contains(">" + enabledClient + "<")) {
                        receivedFromWhitelist = true;
                        break;
                    }
                }

                matchesClientFilter = receivedFromWhitelist;
            } else {
                matchesClientFilter = true;
            }
        }
        return matchesClientFilter;
    }

    /**
     * Manually adds a tweet to this feed
     */
    public boolean addTweetManually(final Tweet tweet) {
        // shouldAddTweet runs outside the lock. The listener is then told about only this tweet,
        // after the lock is released.
        if (shouldAddTweet(tweet)) {
            synchronized (this) {
                allReceivedTweets.add(0, tweet);
                manuallyAddedTweets.add(tweet);
            }

            // We managed to add a tweet, so tell
            // the Pollermanager to notify listeners
            pollMgr.onNewTweets(TwitterPoller.this, Arrays.asList(tweet));

            return true;
        }
        return false;
    }

    /**
     * Stop and do any tidy up
     */
    public void dispose() {
        // Stops polling and clears state, then unregisters from family mode so matcher changes no
        // longer reach this poller.
        this.reset();
        BeldetroApplication.get(FamilyModeManager.class).removeListener(this);
    }

}
