/*
 * Builds the feed screen for one entity. A list is fed by a FeedAdapter and a FeedDownloadManager
 * that share one FeedItemModel, with pull-to-refresh and floating buttons for posting and for
 * showing staged new posts. The entity comes from the parcelable EntityFeedContext in the
 * arguments, and the feed pieces are built only when it has an entity id. When the context carries
 * a brand id, onStart runs a schedule search, and the first result is added above the list as a
 * now/next header. The lifecycle callbacks pass resume and pause on to the download manager and
 * the button handler, and onStop cancels the search.
 */
package com.beldetro.android.caa.entity.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.ui.EntityPostActivity;
import com.beldetro.android.caa.home.feed.FeedAdapter;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.ui.feed.FeedEmptyView;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.NowNextOnModule;
import com.beldetro.android.caa.utils.ColorUtils;

import epg.ScheduleSearchResult;
import epg.ScheduleSearchTask;
import epg.SearchTask;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityFeedFragment extends ZeeFragmentBase {

	public static final String BUNDLE_FEED_CONTEXT = "feedContext";

	/**
	 * Kept so that a color set before the view exists is still applied when the pull-to-refresh
	 * attacher is created in onCreateView.
	 */
	private int mActionBarColor = ColorUtils.getDefaultColor();
	private ListView mListView;
	private FeedAdapter mAdapter;
	private FeedPullToRefreshAttacher mFeedPullToRefreshAttacher;
	private FeedDownloadManager mFeedDownloadManager;
	private FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;
    /**
     * Held so that onStop can cancel a search still in progress.
     */
    private ScheduleSearchTask mSearchTask;
    private EntityFeedContext mFeedContext;
    private FeedItemModel mFeedModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setSubtitle(R.string.feed);

		View rootView = inflater.inflate(R.layout.entity_feed_fragment, container, false);
		mListView = (ListView) rootView.findViewById(R.id.list);

		FeedEmptyView emptyView = (FeedEmptyView) rootView.findViewById(R.id.empty);
		emptyView.setLayoutType(FeedEmptyView.LayoutType.ENTITY);

		mListView.setEmptyView(emptyView);

		mFeedContext = getArguments().getParcelable(EntityFeedFragment.BUNDLE_FEED_CONTEXT);

		String feedId = mFeedContext.getEntityId();

		// Without an entity id, no model, download manager, refresh attacher or adapter is
		// created, so those fields stay null and the later lifecycle callbacks check for that.
		if (!TextUtils.isEmpty(feedId)) {
			mFeedModel = new FeedItemModel(mFeedContext);
			mFeedDownloadManager = FeedDownloadManager
                    .newInstance(mActivity, mFeedContext, mFeedModel, true);
			mFeedDownloadManager.onResume();

			mFeedPullToRefreshAttacher = new FeedPullToRefreshAttacher(mActivity, rootView, mFeedDownloadManager).setup();
			mFeedPullToRefreshAttacher.setColor(mActionBarColor);

			mAdapter = new FeedAdapter(mActivity, mFeedContext, mFeedDownloadManager);
			mListView.setAdapter(mAdapter);
		}

		// Created whatever the entity id is, so onResume and onPause call it without a null check.
		mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(false, mListView, rootView,
                mFeedContext.getEntityType(), new FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener() {
			@Override
			public void onFloatingPostButtonClicked(View v) {
				if (mFeedContext != null) {
					Intent intent = new Intent(v.getContext(), EntityPostActivity.class);
					intent.putExtra("entity_id", mFeedContext.getEntityId());
					intent.putExtra("entity_name", mFeedContext.getName());
					startActivity(intent);
				}
			}

			@Override
			public void onFloatingNewPostsButtonClicked(View v) {
				mFeedDownloadManager.addStagedData();
				// Skips any header view and then the first row when the model has featured
				// content, because ListView positions count header views too.
				mListView.smoothScrollToPosition(mFeedModel.hasFeaturedContent() ? mListView.getHeaderViewsCount() + 1 : 0);
			}
		});

		if (mFeedContext == null) {
			mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Puts a NowNextOnModule for the schedule item into a new FrameLayout header, tinted with the
	 * activity's action bar color. The adapter is detached and reattached around addHeaderView
	 * because ListView wraps its adapter to account for headers when setAdapter is called.
	 * Reattaching mAdapter keeps the feed rows under the new header.
	 */
	private void onEpgNextScheduledProgrammeLoaded(ScheduleSearchResult scheduleItem){
		FrameLayout headerView = new FrameLayout(mActivity);
		NowNextOnModule nowNextOnSection = new NowNextOnModule(mActivity);
		nowNextOnSection.inflateAndAttach(headerView);
		nowNextOnSection.setupNowNextOnModule(scheduleItem, mActivity.getActionBarColor());
		mListView.setAdapter(null);
		mListView.addHeaderView(headerView);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		// The header count stops a second search once a header exists, so a stop and restart of
		// the fragment does not stack another now/next header.
		String brandId = mFeedContext.getBrandId();
		if (!TextUtils.isEmpty(brandId) && mListView.getHeaderViewsCount() == 0) {
			mSearchTask = new ScheduleSearchTask(mSearchTaskCallback, Arrays.asList(brandId));
			mSearchTask.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mFeedDownloadManager != null) {
			mFeedDownloadManager.onResume();
		}
		mFloatingFeedButtonsViewHandler.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFeedDownloadManager != null) {
			mFeedDownloadManager.onPause();
		}
		mFloatingFeedButtonsViewHandler.onPause();
	}

	@Override
	public void onStop() {
		if(mSearchTask != null) {
            mSearchTask.cancel(true);
        }
		super.onStop();
	}

	/**
	 * Takes a color int and applies it at once if the refresh attacher exists; otherwise
	 * onCreateView applies it when the attacher is built.
	 */
	public void setActionBarColor(int barHex) {
		mActionBarColor = barHex;
		if (null != mFeedPullToRefreshAttacher) {
			mFeedPullToRefreshAttacher.setColor(mActionBarColor);
		}
	}

    /**
     * Only the first schedule result becomes a header; an empty result list leaves the list
     * unchanged.
     */
    private final SearchTask.Callback mSearchTaskCallback = new SearchTask.Callback() {
		@Override
		public void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> scheduleItems) {
			if(!scheduleItems.isEmpty()) {
				ScheduleSearchResult firstScheduleItem = scheduleItems.get(0);
				onEpgNextScheduledProgrammeLoaded(firstScheduleItem);
			}
		}
	};

}
