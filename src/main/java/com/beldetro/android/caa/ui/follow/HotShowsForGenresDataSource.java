/*
 * Supplies an adapter with followable hot shows fetched in a single batch through an injected
 * loader, with no paging. Every response replaces the current list, and each item's following flag
 * is set from the FollowManager cache before it is stored. Progress is reported through the
 * listener that the base class holds: finished and changed on success, or error on failure.
 */
package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class HotShowsForGenresDataSource extends AdapterDataSource<Followable> {
    public interface HotShowsForGenresDataLoader {
        public void loadMore(FeedApi.HotShowsForGenresCallback callback);
    }

    private final HotShowsForGenresDataLoader mDataLoader;
    private final List<Followable> mData = Lists.newArrayList();
    private final FollowManager mFollowManager;

    public HotShowsForGenresDataSource(HotShowsForGenresDataLoader dataLoader, FollowManager followManager) {
        super(false);
        mDataLoader = dataLoader;
        mFollowManager = followManager;
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Followable getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public boolean hasMore() {
        // Always false, so the adapter never asks for another page after the first response.
        return false;
    }

    @Override
    public void reload() {
        // Clearing and notifying before the response arrives leaves the list empty while the
        // request is outstanding.
        mData.clear();
        loadMoreData();
        mDataSourceListener.notifyDataSetChanged();
    }

    @Override
    public void loadMoreData() {
        mDataLoader.loadMore(mCallback);
    }

    private final FeedApi.HotShowsForGenresCallback mCallback = new FeedApi.HotShowsForGenresCallback() {

        @Override
        public void onHotShowsForGenresResponse(HotShowsForGenresResponse response) {
            // The response's feeds replace mData, and the listener hears that loading finished
            // before it hears that the data changed.
            addAndUpdateFollowedStates(response.getFeeds());
            mDataSourceListener.onLoadFinished();
            mDataSourceListener.notifyDataSetChanged();
        }

        @Override
        public void onHotShowsForGenresError() {
            // On error mData is left as it was, which is empty if this load followed reload.
            mDataSourceListener.onLoadError();
        }
    };

    private void addAndUpdateFollowedStates(List<? extends Followable> followList) {
        // Clearing here means repeated loadMoreData calls replace the list instead of appending
        // duplicates.
        mData.clear();
        for (Followable followable: followList) {
            // Null entries are skipped, so a response of [a, null, b] gives a count of 2.
            if (followable != null) {
                // The following state comes from the FollowManager's cached follows rather than
                // from the response.
                followable.setIsFollowing(mFollowManager.isCachedFollowing(followable.getId()));
                mData.add(followable);
            }
        }
    }
}
