/*
 * Supplies an adapter with one user's following or followers list, depending on which factory
 * built the UserDataLoader. There is no paging: hasMore is always false, and each loaded result
 * replaces the whole list. After the replacement, mDataSourceListener is told that the load
 * finished and the data changed. On an error it gets onLoadError instead, and the list is left
 * untouched.
 */
package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.json.UserFollower;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class UserFollowDataSource extends AdapterDataSource<Followable> {

	private UserDataLoader mDataLoader;

	private final List<Followable> mFollowables;

	public UserFollowDataSource(UserDataLoader dataLoader) {
		super(false);
		mFollowables = Lists.newArrayList();
		mDataLoader = dataLoader;
	}

	/**
	 * Clears before adding, so a repeated load replaces the rows rather than appending to them.
	 */
	private FollowManager.UserFollowCallback mUserFollowCallback = new FollowManager.UserFollowCallback() {
		@Override
		public void onUserFollowLoaded(List<UserFollower> userFollowers) {
			mFollowables.clear();
			mFollowables.addAll(userFollowers);
			mDataSourceListener.onLoadFinished();
			mDataSourceListener.notifyDataSetChanged();
		}

		@Override
		public void onUserFollowError() {
			mDataSourceListener.onLoadError();
		}
	};

	public static UserFollowDataSource createUserFollowingDataSource(final FollowManager followManager, final String userId) {
		UserDataLoader dataLoader = new UserDataLoader() {
			@Override
			public void loadMore(FollowManager.UserFollowCallback userFollowCallback) {
				followManager.getUserFollowing(userId, userFollowCallback);
			}
		};
		return new UserFollowDataSource(dataLoader);
	}

	public static UserFollowDataSource createUserFollowersDataSource(final FollowManager followManager, final String userId) {
		UserDataLoader dataLoader = new UserDataLoader() {
			@Override
			public void loadMore(FollowManager.UserFollowCallback userFollowCallback) {
				followManager.getUserFollowers(userId, userFollowCallback);
			}
		};
		return new UserFollowDataSource(dataLoader);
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
		return mFollowables.get(position);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void loadMoreData() {
		mDataLoader.loadMore(mUserFollowCallback);
	}

	@Override
	public void reload() {
		mFollowables.clear();
		loadMoreData();
		mDataSourceListener.notifyDataSetChanged();
	}

	/**
	 * Runs the single request for the list and passes its result or error to the given callback.
	 */
	public interface UserDataLoader {
		void loadMore(FollowManager.UserFollowCallback mUserFollowCallback);
	}
}
