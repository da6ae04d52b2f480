/*
 * Supplies follow screens with pages of Followable items, loaded through a FeedDataLoader and
 * chained by a server marker. It keeps each item's following flag in line with the follow
 * manager's cache. The static factories pair one FollowManager or FeedApi endpoint with a loader.
 * Followed-entity sources also append newly followed entities of their type when a
 * FollowablesChangedEvent arrives; that event is only received between onStart's bus registration
 * and onStop's unregistration. Each loaded page goes through mFeedCallback, which removes items
 * already held, refreshes flags and passes the rest to onResultLoaded.
 */
package com.beldetro.android.caa.ui.follow;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.FeedItems;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;
import com.beldetro.android.caa.utils.adapter.MarkerSupportedAdapterDataSource;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Collection;
import java.util.List;

/**
 * Provides data from a feed content endpoint to an appropriate follow screens adapter.
 */
public class FeedFollowDataSource extends MarkerSupportedAdapterDataSource<Followable> {

    /**
     * Implementations fetch the page that starts at the given marker and report the result, or an
     * error, to the callback.
     */
    public interface FeedDataLoader {
        void loadMore(final FeedApi.FeedCallback callback, String marker);
    }

    private final FeedDataLoader mDataLoader;
    private final FollowManager mFollowManager;
    /**
     * True for the followed-entity factories and false for the suggested and hot ones. It decides
     * whether a follow change can add items, not just update their flags.
     */
    private final boolean mAddNewFollowedShowsToTheList;
    private final Bus mBus;
    /**
     * Read only by addNewShows. Sources built with the flag above set to false never use it, so
     * their default SHOW type has no effect.
     */
    private final FollowableType mFollowableType;

    public FeedFollowDataSource(final FeedDataLoader dataLoader, final boolean addNewFollowedShowsToTheList, final FollowManager followManager, Bus bus,
            FollowableType followableType) {
        super(true);
        mFollowManager = followManager;
        mDataLoader = dataLoader;
        mBus = bus;
        mFollowableType = followableType;
        mAddNewFollowedShowsToTheList = addNewFollowedShowsToTheList;
    }

    /**
     * Defaults the followable type to SHOW.
     */
    public FeedFollowDataSource(final FeedDataLoader dataLoader, final boolean addNewFollowedShowsToTheList, final FollowManager followManager, Bus bus) {
        this(dataLoader, addNewFollowedShowsToTheList, followManager, bus, FollowableType.SHOW);
    }

    @Override
    public void onStart() {
        mBus.register(this);

    }

    @Override
    public void onStop() {
        mBus.unregister(this);

    }

    @Override
    public void getDataFromServer(String marker) {
        mDataLoader.loadMore(mFeedCallback, marker);
    }

    /**
     * Example: the user follows a new genre while a followed-genres list is open. Cached genres
     * that are not yet in mData are appended, then every held item's flag is recomputed, and then
     * the adapter is told to redraw. An unfollowed item stays in the list with its flag cleared.
     */
    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        if (mAddNewFollowedShowsToTheList) {
            addNewShows(mFollowManager.getCachedFollowedEntitesByType(mFollowableType));
        }
        updateFollowedStates(mData);
        mDataSourceListener.notifyDataSetChanged();
    }

    /**
     * Membership is tested with equals against mData only. The new items are added at the end, in
     * the order the cache yields them.
     */
    private void addNewShows(Collection<Followable> followedShows) {
        List<Followable> newShows = Lists.newArrayList();
        for (Followable feedItem : followedShows) {
            if (!mData.contains(feedItem)) {
                newShows.add(feedItem);
            }
        }
        mData.addAll(newShows);
    }

    private FeedApi.FeedCallback mFeedCallback = new FeedApi.FeedCallback() {
        @Override
        public void onFeedLoaded(FeedItems feedItems) {
            if (feedItems != null && feedItems.getItems() != null) {
                // A page with more to come but no items triggers an immediate next load instead of
                // passing an empty page to the adapter.
                if (feedItems.hasMore() && feedItems.getItems().size() == 0) {
                    loadMoreData();
                } else {
                    final List<FeedDescriptor> feedDescriptors = feedItems.getItems();
                    // This edits the list returned by getItems in place. For a page of A, B and C
                    // where B is already held, only A and C are passed on.
                    feedDescriptors.removeAll(mData);
                    // Items that were already held are refreshed too, since follow states may have
                    // changed since they were loaded.
                    updateFollowedStates(mData);
                    updateFollowedStates(feedDescriptors);
                    onResultLoaded(feedItems.getMarker(), feedItems.hasMore(), feedDescriptors);
                }
            } else {
                // A null response or a null item list is reported the same way as a network error.
                onResultError();
            }
        }

        @Override
        public void onFeedError() {
            onResultError();
        }
    };

    /**
     * Null entries are skipped. Each flag comes from the follow manager's cache, with no server
     * request.
     */
    private void updateFollowedStates(List<? extends Followable> followList) {
        for (Followable followable : followList) {
            if (followable != null) {
                followable.setIsFollowing(mFollowManager.isCachedFollowing(followable.getId()));
            }
        }
    }

    public static MarkerSupportedAdapterDataSource<Followable> createFollowedShowsDataSource(final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                followManager.getFollowedShows(marker, feedCallback);
            }
        };
        // Set to true so that shows the user follows while the screen is open appear without a
        // reload.
        return new FeedFollowDataSource(dataLoader, true, followManager, bus);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createFollowedGenresDataSource(final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                followManager.getFollowedGenres(marker, feedCallback);
            }
        };
        // Passing GENRE makes follow changes append genres rather than shows.
        return new FeedFollowDataSource(dataLoader, true, followManager, bus, FollowableType.GENRE);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createFollowedGamesDataSource(final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                followManager.getFollowedGames(marker, feedCallback);
            }
        };
        return new FeedFollowDataSource(dataLoader, true, followManager, bus, FollowableType.GAME);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createSuggestedShowsDataSource(final FeedApi feedApi, final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                feedApi.getSuggestedShows(marker, feedCallback);
            }
        };
        // Suggested and hot sources only update flags on follow changes; they never gain items.
        return new FeedFollowDataSource(dataLoader, false, followManager, bus);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createSuggestedCelebsDataSource(final FeedApi feedApi, final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                feedApi.getSuggestedCelebrities(marker, feedCallback);
            }
        };
        return new FeedFollowDataSource(dataLoader, false, followManager, bus);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createSuggestedGenresDataSource(final FeedApi feedApi, final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                feedApi.getSuggestedGenres(marker, feedCallback);
            }
        };
        return new FeedFollowDataSource(dataLoader, false, followManager, bus);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createHotCelebsDataSource(final FeedApi feedApi, final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                feedApi.getHotCelebrities(marker, feedCallback);
            }
        };
        return new FeedFollowDataSource(dataLoader, false, followManager, bus);
    }

    public static MarkerSupportedAdapterDataSource<Followable> createHotShowsDataSource(final FeedApi feedApi,
            final FollowManager followManager, Bus bus) {
        final FeedDataLoader dataLoader = new FeedDataLoader() {

            @Override
            public void loadMore(FeedApi.FeedCallback feedCallback, String marker) {
                feedApi.getHotShows(marker, feedCallback);
            }
        };
        return new FeedFollowDataSource(dataLoader, false, followManager, bus);
    }

    /**
     * Builds a different source type, which is not marker-paged. The followed genre ids are read
     * from the cache each time loadMore runs, so they reflect the follows at that moment.
     */
    public static AdapterDataSource<Followable> createHotShowsForGenresDataSourceB(final FeedApi feedApi,
            final FollowManager followManager) {
        final HotShowsForGenresDataSource.HotShowsForGenresDataLoader dataLoader = new HotShowsForGenresDataSource.HotShowsForGenresDataLoader() {
            @Override
            public void loadMore(FeedApi.HotShowsForGenresCallback callback) {
                final Collection<String> followedGenreIds = getFollowedGenreIds(followManager);
                feedApi.getHotShowsForGenres(followedGenreIds, callback);
            }

        };
        return new HotShowsForGenresDataSource(dataLoader, followManager);
    }

    /**
     * A hash set removes duplicate ids and null entries are skipped. With no cached genres, the
     * result is an empty collection.
     */
    private static Collection<String> getFollowedGenreIds(FollowManager followManager) {
        final Collection<String> followedGenreIds = Sets.newHashSet();
        final Iterable<Followable> genres = followManager.getCachedFollowedEntitesByType(FollowableType.GENRE);
        for (Followable followable : genres) {
            if (followable != null) {
                followedGenreIds.add(followable.getId());
            }
        }
        return followedGenreIds;
    }

}
