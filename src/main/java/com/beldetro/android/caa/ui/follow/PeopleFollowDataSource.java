/*
 * Supplies an adapter with a paged list of followed people, either for the signed-in user (ME) or
 * for another user (USER), with no two rows holding equal entities. loadMoreData passes the stored
 * marker to the injected PeopleDataLoader, and the result comes back through mFeedCallback. That
 * callback merges the rows, refreshes follow flags from the FollowManager cache and notifies
 * mDataSourceListener. Between onStart and onStop the instance is on the bus, so
 * FollowablesChangedEvent keeps the list in step with follows made elsewhere.
 */
package com.beldetro.android.caa.ui.follow;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.follow.json.PeopleFollowingResponse;
import com.beldetro.android.caa.follow.json.PeopleFollowingResponse.CelebFollowing;
import com.beldetro.android.caa.follow.json.PeopleFollowingResponse.FollowablePersonContainer;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PeopleFollowDataSource extends AdapterDataSource<Followable> {

	/**
	 * Paging cursor taken from the last response; null means start from the first page, as after
	 * reload or once the last page has arrived.
	 */
	private String mMarker;

	private boolean mHasMore = true;
	private final FollowManager mFollowManager;
	/**
	 * Rows in display order, with each entity held once by equals; getItem unwraps each container.
	 */
	private final List<FollowablePersonContainer> mFollowables;

	private FollowManager.PeopleFollowCallback mFeedCallback = new FollowManager.PeopleFollowCallback() {

		@Override
		public void onPeopleFollowLoaded(PeopleFollowingResponse response) {
			mHasMore = response.hasMore();
			mMarker = response.getMarker();
			// This check runs before the page's rows are merged, so if the list was empty before
			// this response and more pages exist, the next page is requested at once with the new
			// marker.
			if (response.hasMore()) {
				if (mFollowables.size() == 0) {
					loadMoreData();
				}
			} else {
				mMarker = null;
				mHasMore = false;
			}

			addAllPeopleWithoutDuplication(response.getRows());
			// For ME, the cache is reset from the whole merged list first; the order matters
			// because the next step reads every row's flag back from that cache.
			if (mType == Type.ME) {
				resetFollowedPeopleInFollowManager(getFollowables());
			}
			updatesFollowedStatesFromFollowManager();
			mDataSourceListener.onLoadFinished();
			mDataSourceListener.notifyDataSetChanged();
		}

		@Override
		public void onPeopleFollowError() {
			mDataSourceListener.onLoadError();
		}
	};
	private final PeopleDataLoader mDataLoader;
	private final Bus mBus;
	private final Type mType;

	/**
	 * ME marks new rows as followed, resets the manager's cache and takes in celebrities from
	 * FollowablesChangedEvent; USER does none of these.
	 */
	enum Type {
		ME, USER
	}

	public PeopleFollowDataSource(Type type, PeopleDataLoader dataLoader, FollowManager followManager, Bus bus) {
		super(true);
		mType = type;
		mFollowManager = followManager;
		mFollowables = Lists.newArrayList();
		mDataLoader = dataLoader;
		mBus = bus;
	}

	public static PeopleFollowDataSource createUserFollowingPeopleDataSource(final FollowManager followManager, Bus bus, final String userId) {
		PeopleDataLoader dataLoader = new PeopleDataLoader() {
			@Override
			public void loadMore(FollowManager.PeopleFollowCallback callback, String marker) {
				followManager.getUserFollowingPeople(userId, marker, callback);
			}
		};

		return new PeopleFollowDataSource(Type.USER, dataLoader, followManager, bus);
	}

	public static PeopleFollowDataSource createMeFollowingPeopleDataSource(final FollowManager followManager, Bus bus) {
		PeopleDataLoader dataLoader = new PeopleDataLoader() {
			@Override
			public void loadMore(FollowManager.PeopleFollowCallback callback, String marker) {
				followManager.getMeFollowingPeople(marker, callback);
			}
		};
		return new PeopleFollowDataSource(Type.ME, dataLoader, followManager, bus);
	}

	@Override
	public void onStart() {
		// Lets onEvent receive FollowablesChangedEvent; must be paired with the unregister in
		// onStop.
		mBus.register(this);
	}

	@Override
	public void onStop() {
		mBus.unregister(this);
	}

	@Override
	public boolean isEmpty() {
		return mFollowables.isEmpty();
	}

	@Override
	public int getCount() {
		return mFollowables.size();
	}

	@Override
	public Followable getItem(int position) {
		return mFollowables.get(position).getEntity();
	}

	@Override
	public boolean hasMore() {
		return mHasMore;
	}

	@Override
	public void loadMoreData() {
		mDataLoader.loadMore(mFeedCallback, mMarker);
	}

	@Override
	public void reload() {
		mFollowables.clear();
		mMarker = null;
		loadMoreData();
		// Notifies right after clearing, so the adapter sees the emptied list without waiting for
		// the load callback.
		mDataSourceListener.notifyDataSetChanged();
	}

	@Subscribe
	public void onEvent(FollowablesChangedEvent e) {
		// In the ME list, adds celebrities followed elsewhere that are not listed yet, then
		// refreshes the follow flags of the celebrity rows.
		if (mType == Type.ME) {
			addNewCelebs(mFollowManager.getCachedFollowedEntitesByType(FollowableType.CELEBRITY));
		}
		updateFollowedStates();
		mDataSourceListener.notifyDataSetChanged();
	}

	private List<Followable> getFollowables() {
		List<Followable> result = Lists.newArrayList();
		for (FollowablePersonContainer person : mFollowables) {
			result.add(person.getEntity());
		}
		return result;
	}

	public interface PeopleDataLoader {
		void loadMore(FollowManager.PeopleFollowCallback callback, String marker);
	}

	private void resetFollowedPeopleInFollowManager(final List<Followable> followables) {
		mFollowManager.resetCachedPeople(followables);
	}

	/**
	 * Copies the cached collection, drops any entity equal to one already listed, then wraps each
	 * remaining FeedDescriptor in a CelebFollowing and appends it; other types are skipped. E.g.
	 * cache {A, X} with A listed appends only X.
	 */
	private void addNewCelebs(final Collection<Followable> followedShows) {
		final ArrayList<Followable> newShows = new ArrayList<Followable>(followedShows);
		for (final FollowablePersonContainer peopleFollowing : mFollowables) {
			if (newShows.contains(peopleFollowing.getEntity())) {
				newShows.remove(peopleFollowing.getEntity());
			}
		}

		for (final Followable feedItem : newShows) {
			if (feedItem instanceof FeedDescriptor) {
				mFollowables.add(new CelebFollowing((FeedDescriptor)feedItem));
			}
		}
	}

	/**
	 * Only CelebFollowing rows are refreshed from the FollowManager cache; other rows keep their
	 * flags.
	 */
	private void updateFollowedStates() {
		for (final FollowablePersonContainer followable : mFollowables) {
			if (followable instanceof CelebFollowing){
				if (followable != null) {
					final Followable celeb = followable.getEntity();
					celeb.setIsFollowing(mFollowManager.isCachedFollowing(celeb.getId()));
				}
			}
		}
	}

	/**
	 * Each incoming row is compared by entity equals against the whole list, including rows just
	 * added from the same page. E.g. list A, B and page B, C gives A, B, C. New rows are marked
	 * followed in ME and keep their server flag in USER.
	 */
	private void addAllPeopleWithoutDuplication(List<FollowablePersonContainer> peopleList) {
		for (final FollowablePersonContainer personToAdd : peopleList) {
			boolean shouldAdd = true;
			for (final FollowablePersonContainer followable : mFollowables) {
				if (followable.getEntity().equals(personToAdd.getEntity())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				final boolean shouldFollow = mType == Type.ME || personToAdd.getEntity().isFollowing();
				personToAdd.getEntity().setIsFollowing(shouldFollow);
				mFollowables.add(personToAdd);
			}
		}
	}

	/**
	 * Overwrites the flag of every row, old or new, with the FollowManager cache entry for the
	 * entity's id.
	 */
	private void updatesFollowedStatesFromFollowManager() {
		for (final FollowablePersonContainer followable : mFollowables) {
			final String feedId = followable.getEntity().getId();
			followable.getEntity().setIsFollowing(mFollowManager.isCachedFollowing(feedId));
		}
	}
}
