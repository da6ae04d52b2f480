/*
 * Keeps the list of tweet sources for the current EPG programme or search term and picks one as
 * active. It routes tweets and status from either the FTS model handler or a per-source Twitter
 * poller to registered listeners. setProgramme or setSearchTerm rebuilds the sources and activates
 * the first one; setActiveSource then either starts FTS or builds or reuses a cached poller, and
 * setActive swaps the running poller and replays its cached tweets. Poller callbacks arrive
 * through TwitterPollerListener and are posted to the Handler's thread, and they are dropped if
 * that poller is no longer active. startPolling and stopPolling gate whether the active poller
 * runs and register for Starwatch star updates, which can add a Starwatch source.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import android.os.Handler;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.fts.FTSModelHandler;
import com.beldetro.android.caa.externalnetworks.twitter.list.TwitterListPoller;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwitterSearchPoller;
import com.beldetro.android.caa.externalnetworks.twitter.usertimeline.TwitterUserTimelinePoller;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.starwatch.tweets.TwitterStarwatchPoller;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.EpgProgramme;
import epg.EpgTwitterList;
import epg.EpgTwitterSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both listener interfaces so StarwatchManager and each poller call back into this
 * instance; every poller built here receives this as its listener.
 */
public class TwitterManager implements StarwatchManager.BroadcastEventStarsListener, TwitterPollerListener {

    /**
     * Null when no programme is set; setActiveSource needs it non-null to use FTS, and the
     * Starwatch stars listener is keyed by its broadcast event id.
     */
    private EpgProgramme programme;

    private final List<TweetsListener> tweetListeners;
    private final List<TweetSourcesListener> sourcesListeners;
    /**
     * Only one poller runs at a time; null while FTS supplies tweets or no source is active.
     */
    private TwitterPoller activePoller;
    private final ArrayList<TweetSource> sourcesList;
    /**
     * Last source passed to setActiveSource, reused when FTS reports no data and the manager falls
     * back to Twitter.
     */
    private TweetSource source;
    private TweetSource defaultSource; // the first element of sourcesList when the sources were set
    /**
     * One poller per source, so returning to a tab keeps its received tweets; entries are disposed
     * only in clear.
     */
    private final HashMap<TweetSource, TwitterPoller> pollersMap;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this manager; dispatch from poller callbacks runs there.
     */
    private final Handler handler;
    /**
     * True between startPolling and stopPolling; setActive starts a newly active poller only while
     * this is set.
     */
    private boolean pollingEnabled;

    private FTSModelHandler ftsModelHandler;

    /**
     * Starts as FTS and switches to TWITTER when FTS reports no data; addSourcesListener also
     * overwrites it.
     */
    private TweetSourceType tweetSourceType = TweetSourceType.FTS;
    private CurrentUserManager currentUserManager;

    /**
     * FTS means tweets come from the FTS model handler, TWITTER means they come from per-source
     * Twitter pollers.
     */
    public enum TweetSourceType {
        FTS,
        TWITTER
    }

    public TwitterManager(CurrentUserManager currentUserManager) {
        this.currentUserManager = currentUserManager;
        this.handler = new Handler();
        this.sourcesList = Lists.newArrayList();
        this.pollersMap = Maps.newHashMap();
        this.tweetListeners = Lists.newArrayList();
        this.sourcesListeners = Lists.newArrayList();

        // Field initializers, including fTSTweetsListener and manuallyAddedTweets, run before this
        // body, so the listener handed to the FTS handler is already set.
        ftsModelHandler = getFTSModelHandler();

        // Cached once here and later changed only through setTwitterLoginState, while the FTS
        // fallback below reads the user manager directly.
        isLoggedInToTwitter = currentUserManager.isLoggedInToTwitter();
    }

    public TweetSourceType getTweetSourceType() {
        return tweetSourceType;
    }

    public FTSModelHandler getFTSModelHandler() {
        // Recreated lazily after clear has set it to null.
        if (ftsModelHandler == null) {
            ftsModelHandler = new FTSModelHandler(fTSTweetsListener, tweetListeners);
        }
        return ftsModelHandler;
    }

    /**
     * Handed to every FTSModelHandler built by getFTSModelHandler.
     */
    private FTSModelHandler.FTSTweetsListener fTSTweetsListener = new FTSModelHandler.FTSTweetsListener() {
        @Override
        public void onNoFTSAvailable() {
            //this is called when FTS is returning no data
            //Start the Twitter poller instead if the user is logged in to Twitter
            tweetSourceType = TweetSourceType.TWITTER;
            if (!currentUserManager.isLoggedInToTwitter()) {
                for (TweetsListener tweetsListener : tweetListeners) {
                    tweetsListener.onNoFTSAvailableAndUserIsNotLoggedIn();
                }
            } else {
                for (TweetsListener tweetsListener : tweetListeners) {
                    tweetsListener.onNoFTSAvailableAndUserIsLoggedIn();
                }
                // Re-requests the last source, which now goes to a Twitter poller because the type
                // is TWITTER.
                setActiveSource(source);
            }
        }

        @Override
        public void onFTSAnsweringButNoTweets() {
            //this is called when FTS is answering but not returning any tweets
            for (TweetsListener tweetsListener : tweetListeners) {
                tweetsListener.onFTSAnsweringButNoTweets();
            }
        }
    };

    /**
     * Tweets the user added from the app; exposed through the poller listener interface so pollers
     * can read them, and emptied by clear.
     */
    private final List<Tweet> manuallyAddedTweets = new ArrayList<Tweet>();
    @Override
    public List<Tweet> getManuallyAddedTweets(){
        return manuallyAddedTweets;
    }

    public void setProgramme(EpgProgramme programme) {
        // Do nothing if the UI tries to set the same programme twice
        if (this.programme != null && programme != null && this.programme.getEpisodeId() == programme.getEpisodeId()) {
            return;
        }
        // clear stops polling while the old programme is still set, so the stars listener is
        // removed for the old broadcast event; it also leaves polling disabled, so the caller must
        // call startPolling again.
        clear();

        this.programme = programme;
        if (programme == null) {
            return;
        }

        if (programme.getTwitterSearches() != null) {
            for (EpgTwitterSearch epgTwitterSearch : programme.getTwitterSearches()) {
                // A search named "all" in any case becomes the first tab with the generic Twitter
                // title, inserted at index 0 even if it comes after other searches. Example:
                // searches Goals then All plus list Squad give [All, Goals, Squad], with All as
                // the default.
                if (epgTwitterSearch.getName().equalsIgnoreCase("all")) {
                    sourcesList.add(0, new TweetSource(TweetSource.Type.SEARCH, BeldetroApplication.getInstance().getResources().getString(R.string.tweets_tab_twitter), TwitterSearchUrlFactory.create11SearchUrl(epgTwitterSearch.getQuery()), true));
                } else {
                    sourcesList.add(new TweetSource(TweetSource.Type.SEARCH, epgTwitterSearch.getName(), TwitterSearchUrlFactory.create11SearchUrl(epgTwitterSearch.getQuery()), false));
                }
            }
        }
        if (programme.getTwitterLists() != null) {
            for (EpgTwitterList epgTwitterList : programme.getTwitterLists()) {
                sourcesList.add(new TweetSource(TweetSource.Type.LIST, epgTwitterList.getName(), epgTwitterList.getListId(), false));
            }
        }

        // With no searches or lists, listeners are told there are no tweets and no source is
        // activated.
        if (sourcesList.size() > 0) {
            defaultSource = sourcesList.get(0);
            setActiveSource(defaultSource);
        } else {
            dispatchNoTweets();
        }
    }

    public void setSearchTerm(String searchTerm) {
        // Replaces all sources with a single topic search; since clear sets programme to null,
        // setActiveSource builds a poller only if the user is logged in to Twitter.
        clear();

        String searchUrl = TwitterSearchUrlFactory.createSearchUrlForTopic(searchTerm);
        sourcesList.add(new TweetSource(TweetSource.Type.SEARCH, BeldetroApplication.getInstance().getResources().getString(R.string.tweets_tab_twitter), searchUrl, false));

        defaultSource = sourcesList.get(0);
        setActiveSource(defaultSource);
    }

    /**
     * Its initializer runs before the constructor body, which then stores the real login state.
     */
    private boolean isLoggedInToTwitter = false;

    public void setActiveSource(TweetSource source) {
        // A null source detaches the active poller but keeps the previous value of the source
        // field.
        if (source == null) {
            setActive(null);
        } else {
            this.source = source;
            // Sources are served only in FTS mode with a programme, or when logged in; otherwise
            // listeners are told the user is not logged in.
            if ((tweetSourceType == TweetSourceType.FTS && programme != null) || isLoggedInToTwitter) {
                TwitterPoller poller = pollersMap.get(source);

                // A cached poller is reused even for a SEARCH source, so FTS is not restarted for
                // a source that already has a poller.
                if (poller != null) {
                    setActive(poller);
                } else {
                    switch (source.getType()) {
                        case SEARCH:
                            // FTS serves the search only while the programme has not finished,
                            // keyed by episode id and start time; setActive(null) stops any
                            // Twitter poller so FTS alone feeds the listeners.
                            if (tweetSourceType == TweetSourceType.FTS && programme != null && !TimeUtils.hasProgrammeFinished(programme)) {
                                getFTSModelHandler().start(String.valueOf(programme.getEpisodeId()), programme.getStartTime());
                                setActive(null);
                                break;
                            } else {
                                // Each Twitter branch stops FTS first so FTS and the new poller do
                                // not both dispatch tweets.
                                stopFTS();
                                TwitterSearchPoller sPoller = new TwitterSearchPoller(this, source, TwitterSearchPoller.SearchType.ALL, currentUserManager);
                                sPoller.setSearchUrl(source.getData());
                                // Caching before activation lets a later switch back to this
                                // source reuse the poller.
                                pollersMap.put(source, sPoller);
                                setActive(sPoller);
                                break;
                            }
                        case LIST:
                            stopFTS();
                            TwitterListPoller lPoller = new TwitterListPoller(this, source, currentUserManager);
                            lPoller.setListId(source.getData());
                            pollersMap.put(source, lPoller);
                            setActive(lPoller);
                            break;
                        case STARWATCH:
                            stopFTS();
                            TwitterStarwatchPoller swPoller = new TwitterStarwatchPoller(this, source, currentUserManager);
                            swPoller.setBroadcastEventId(programme.getBroadcastEventId());
                            pollersMap.put(source, swPoller);
                            setActive(swPoller);
                            break;
                        case SCREENNAME:
                            stopFTS();
                            TwitterUserTimelinePoller upoller = new TwitterUserTimelinePoller(this, source, currentUserManager);
                            upoller.setScreenname(source.getData());
                            pollersMap.put(source, upoller);
                            setActive(upoller);
                            break;
                        case HASHTAG:
                            stopFTS();
                            // Hashtag sources reuse the search poller with the HASHTAG search type
                            // and the tag held in the source data.
                            TwitterSearchPoller hpoller = new TwitterSearchPoller(this, source, TwitterSearchPoller.SearchType.HASHTAG, currentUserManager);
                            hpoller.setHashtag(source.getData());
                            pollersMap.put(source, hpoller);
                            setActive(hpoller);
                            break;
                    }
                }
            } else {
                setActive(null);
                for (TweetsListener tweetsListener : tweetListeners) {
                    tweetsListener.onNoFTSAvailableAndUserIsNotLoggedIn();
                }
            }
        }
    }

    private void stopFTS() {
        if (ftsModelHandler != null) {
            ftsModelHandler.stop();
        }
    }

    public void setHashtagPoller(String hashtag) {
        if (hashtag != null) {
            // Example: "goals" becomes "#goals"; "#goals" is left as it is.
            if (!hashtag.startsWith("#")) {
                hashtag = "#" + hashtag;
            }

            // There can be only one!
            removeSource(TweetSource.Type.HASHTAG);

            // Only the source is added; its poller is built later, when setActiveSource is called
            // with it. Listeners get the new last index, e.g. 2 for [All, Goals, #goals]; removing
            // an old hashtag first may already have sent the list with index 0.
            TweetSource source = new TweetSource(TweetSource.Type.HASHTAG, hashtag, hashtag, false);
            sourcesList.add(source);
            dispatchNewSources(sourcesList.size() - 1);
        }
    }

    private void removeSource(TweetSource.Type type) {
        boolean sourcesRemoved = false;
        // The index advances only when nothing was removed, because a removal shifts the next
        // element into slot i. Example: [SEARCH, HASHTAG, HASHTAG] is removed at i=1 twice and
        // ends as [SEARCH].
        for (int i = 0; i < sourcesList.size(); ) {
            if (sourcesList.get(i).getType() == type) {
                sourcesList.remove(i);
                sourcesRemoved = true;
            } else {
                i++;
            }
        }

        // Pollers of removed sources stay in pollersMap until clear; listeners are told to select
        // index 0.
        if (sourcesRemoved) {
            // Notify the sources listeners
            dispatchNewSources(0);
        }
    }

    private void setActive(TwitterPoller poller) {
        // Reactivating the same poller only re-reports an empty result; it neither restarts it nor
        // replays its tweets.
        if (activePoller != null && activePoller == poller) {
            List<Tweet> tweets = activePoller.getReceivedTweets();
            if (tweets.size() == 0) {
                List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
                for (TweetsListener listener : listeners) {
                    listener.onNoTweetsFound();
                }
            }
            return;
        }

        // The old poller is stopped but stays in pollersMap with its tweets.
        if (activePoller != null) {
            activePoller.stopPolling();
        }
        activePoller = poller;
        // Listeners reset before any cached tweets are replayed below.
        dispatchNewQuery();

        if (activePoller != null) {
            // Tweets are replayed only once the poller's first search has completed; before that,
            // its own callbacks report the result. Replays pass true for showAllInstantly.
            if (!activePoller.isFirstSearchPending()) {
                List<Tweet> tweets = activePoller.getReceivedTweets();
                if (tweets.size() > 0) {
                    dispatchNewTweets(tweets, true);
                } else {
                    dispatchNoTweets();
                }
            }

            // While polling is disabled, the poller is started later by startPolling.
            if (pollingEnabled) {
                activePoller.startPolling();
            }
        }
    }

    public void addTweetManually(Tweet newTweet) {
        manuallyAddedTweets.add(newTweet);
        // The FTS handler gets the tweet only in FTS mode, while every cached poller gets it
        // regardless of mode.
        if (tweetSourceType == TweetSourceType.FTS) {
            getFTSModelHandler().addTweetManually(newTweet);
        }
        for (TwitterPoller twitterPoller : pollersMap.values()) {
            twitterPoller.addTweetManually(newTweet);
        }
    }

    public void clear() {
        // Must run before programme is set to null so the stars listener is removed for the right
        // broadcast event.
        stopPolling();

        activePoller = null;

        for (TwitterPoller poller : pollersMap.values()) {
            // Every cached poller is disposed, including the active one stopped above.
            poller.dispose();
        }
        sourcesList.clear();
        defaultSource = null;
        pollersMap.clear();
        programme = null;

        manuallyAddedTweets.clear();

        // The FTS handler is stopped, cleared and dropped; getFTSModelHandler builds a fresh one
        // on next use.
        if (ftsModelHandler != null) {
            ftsModelHandler.stop();
            ftsModelHandler.clear();
            ftsModelHandler = null;
        }
    }

    public void startPolling() {
        // Repeated calls do nothing, so the stars listener is added once per enable.
        if (!pollingEnabled) {
            pollingEnabled = true;
            if (programme != null) {
                BeldetroApplication.get(StarwatchManager.class).addStarsListener(programme.getBroadcastEventId(), this, true);
            }
            if (activePoller != null) {
                activePoller.startPolling();
            }
        }
    }

    public void stopPolling() {
        // Also stops FTS, which startPolling does not restart; FTS starts again only through
        // setActiveSource.
        if (pollingEnabled) {
            pollingEnabled = false;
            if (programme != null) {
                BeldetroApplication.get(StarwatchManager.class).removeStarsListener(programme.getBroadcastEventId(), this);
            }
            if (activePoller != null) {
                activePoller.stopPolling();
            }
            if (ftsModelHandler != null) {
                ftsModelHandler.stop();
            }
        }
    }

    public void refresh() {
        // Does nothing while polling is disabled or while FTS is in use, since only a Twitter
        // poller is reset and restarted.
        if (pollingEnabled && activePoller != null) {
            activePoller.reset();
            activePoller.startPolling();
        }
    }

    @Override
    public void onGotStars(String eventId, List<StarwatchNowViewingStar> newStars) {
        // An empty star list leaves the sources unchanged, and a Starwatch source is added at most
        // once.
        if (newStars.size() > 0) {
            boolean found = false;
            if (!sourcesList.isEmpty()) {
                for (TweetSource source : sourcesList) {
                    if (source != null && source.getType() != null && source.getType() == TweetSource.Type.STARWATCH) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                TweetSource source = new TweetSource(TweetSource.Type.STARWATCH, BeldetroApplication.getInstance().getResources().getString(R.string.tweets_tab_starwatch), null, false);
                // Insert after the default source, if there is one
                int index = Math.min(1, sourcesList.size());
                // Example: an empty list gives index 0 and a list of three gives index 1, right
                // after the default tab.
                sourcesList.add(index, source);
                dispatchNewSources(index);
            }
        }

    }

    public void addTweetsListener(TweetsListener listener, boolean notifyCurrentStatus) {
        if (listener != null) {
            if (!tweetListeners.contains(listener)) {
                tweetListeners.add(listener);
            }
            // Replays the active poller's state to this listener alone; an error takes precedence
            // over received tweets.
            if (notifyCurrentStatus && activePoller != null && !activePoller.isFirstSearchPending()) {
                if (activePoller.hasReceivedError()) {
                    listener.onTweetsError();
                } else {
                    List<Tweet> tweets = activePoller.getReceivedTweets();
                    if (tweets.size() > 0) {
                        listener.onNewTweets(tweets, true);
                    } else {
                        listener.onNoTweetsFound();
                    }
                }
            }
        }
    }

    public void removeTweetsListener(TweetsListener listener) {
        tweetListeners.remove(listener);
    }

    public void addSourcesListener(TweetSourcesListener listener, boolean notifyCurrentSources, TweetSourceType tweetSourceType) {
        if (listener != null) {
            // Each registration overwrites the manager-wide source type, so the listener added
            // last decides between FTS and Twitter.
            this.tweetSourceType = tweetSourceType;
            if (!sourcesListeners.contains(listener)) {
                sourcesListeners.add(listener);
            }
            if (notifyCurrentSources) {
                // The selected index is -1 when no poller is active, for example while FTS serves
                // tweets, or when the active poller's source is no longer in the list.
                listener.onNewSources(sourcesList, activePoller != null ? sourcesList.indexOf(activePoller.getTweetSource()) : -1);
            }
        }
    }

    public void removeSourcesListener(TweetSourcesListener listener) {
        sourcesListeners.remove(listener);
    }

    private void dispatchNewQuery() {
        // Listeners are iterated over a copy so a callback can add or remove listeners without a
        // ConcurrentModificationException.
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onNewQuery();
        }
    }

    private void dispatchNewTweets(List<Tweet> tweets, boolean showAllInstantly) {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onNewTweets(tweets, showAllInstantly);
        }
    }

    private void dispatchNoTweets() {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onNoTweetsFound();
        }
    }

    private void dispatchNoInternetConnectionError() {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onTweetsNoInternetConnectionError();
        }
    }

    private void dispatchError() {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onTweetsError();
        }
    }

    private void dispatchRateLimited() {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onRateLimited();
        }
    }

    private void dispatchServerError() {
        List<TweetsListener> listeners = new ArrayList<TweetsListener>(tweetListeners);
        for (TweetsListener listener : listeners) {
            listener.onServerError();
        }
    }

    private void dispatchNewSources(int selectedIndex) {
        List<TweetSourcesListener> listeners = new ArrayList<TweetSourcesListener>(sourcesListeners);
        for (TweetSourcesListener listener : listeners) {
            listener.onNewSources(sourcesList, selectedIndex);
        }
    }

    @Override
    public void onNewQuery(final TwitterPoller poller) {
        // Unlike the callbacks routed through postWhileActive, activity is checked only when
        // posting, not again when the task runs.
        if (poller.equals(activePoller)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchNewQuery();
                }
            });
        }
    }

    /**
     * Posts dispatch to the main thread if poller is the active one, and runs it only if poller is
     * still active then.
     */
    private void postWhileActive(final TwitterPoller poller, final Runnable dispatch) {
        // Callbacks from inactive pollers are dropped at once.
        if (poller.equals(activePoller)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Active is checked again because the poller may have been replaced between
                    // posting and running. Stale tweets would otherwise reach the listeners of the
                    // new source, and the same holds for status callbacks.
                    if (poller.equals(activePoller)) {
                        dispatch.run();
                    }
                }
            });
        }
    }

    @Override
    public void onNewTweets(final TwitterPoller poller, final List<Tweet> tweets) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                // Live updates pass false for showAllInstantly, unlike the replay in setActive.
                dispatchNewTweets(tweets, false);
            }
        });
    }

    @Override
    public void onNoTweets(final TwitterPoller poller) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                dispatchNoTweets();
            }
        });
    }

    @Override
    public void onNoInternetConnectionError(final TwitterPoller poller) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                dispatchNoInternetConnectionError();
            }
        });
    }

    @Override
    public void onRateLimited(final TwitterPoller poller) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                dispatchRateLimited();
            }
        });
    }

    @Override
    public void onError(final TwitterPoller poller) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                dispatchError();
            }
        });
    }

    @Override
    public void onServerError(final TwitterPoller poller) {
        postWhileActive(poller, new Runnable() {
            @Override
            public void run() {
                dispatchServerError();
            }
        });
    }

    public interface TweetSourcesListener {
        void onNewSources(List<TweetSource> sources, int selectedIndex);
    }

    private TweetSource commentsSource;

    public void setCommentCount(int aCount) {
        //the beldetro Comments Name is dynamically updated
        // Without a comments source there is no tab title to update.
        if (commentsSource == null) {
            return;
        }
        if (aCount == 0) {
            commentsSource.setTitle(BeldetroApplication.getInstance().getString(R.string.tweets_tab_beldetro));
        } else {
            String beldetroCommentsTemplate = BeldetroApplication.getInstance().getString(R.string.tweets_tab_beldetro_with_count);
            String beldetroCommentsWithCount = beldetroCommentsTemplate.replace("{c}", String.format("%d", aCount));
            commentsSource.setTitle(beldetroCommentsWithCount);
        }
    }

    public void setTwitterLoginState(boolean loggedInToTwitter) {
        // Affects only later setActiveSource calls; the active poller keeps running.
        isLoggedInToTwitter = loggedInToTwitter;
    }

    public void onTwitterLogout() {
        // Hashtag sources are dropped on logout whatever the source type.
        removeSource(TweetSource.Type.HASHTAG);

        // If a Twitter poller is active, stop it since the user is no longer logged in
        if (tweetSourceType == TweetSourceType.TWITTER) {
            // Detaches the poller first, then stopPolling disables polling, removes the stars
            // listener and stops FTS.
            setActiveSource(null);
            stopPolling();
        }
    }
}
