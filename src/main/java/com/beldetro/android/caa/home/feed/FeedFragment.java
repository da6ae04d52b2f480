/*
 * Shows a news feed in a fragment backed by either a ListView or a StaggeredGridView. onAttach
 * builds a NewsFeedContext and injects fields. onCreateView then wires FeedItemModel,
 * FeedDownloadManager, FeedAdapter, an empty view, a hidden footer, floating buttons and
 * pull-to-refresh around that context. Bus events fade out and remove hidden items, start an undo
 * handler, or reinsert undone items. Lifecycle calls register the bus between onStart and onStop
 * and forward resume and pause to the collaborators; refreshIfNeeded runs on resume and on
 * selection.
 */
package com.beldetro.android.caa.home.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.HideFeedItemEvent;
import com.beldetro.android.caa.events.feed.HideFeedItemUndoEvent;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.feed.HideFeedItemTaskQueue;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedEmptyView;
import com.beldetro.android.caa.ui.feed.FeedEmptyViewManager;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.feed.NewsFeedContext;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.undohandlers.HideFeedItemUndoHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tracking.easytracker.beldetro.GaLocation;

public class FeedFragment extends ZeeFragmentBase {
    private FeedItemModel mFeedModel;
    private FeedContext mFeedContext;
    private AbsListView mListView;
    private FeedDownloadManager mFeedDownloadManager;
    private FeedEmptyViewManager mEmptyViewManager;
    private FeedAdapter mFeedAdapter;

    private FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;
    /**
     * Each pending hide keeps its position in a one-element array so that the fade callbacks of
     * other hides can shift it. Entries are found and removed by array identity, not by value.
     */
    private final List<int[]> mPendingHidePositions = new ArrayList<int[]>();
    @Inject FeedRefreshIndicator mFeedRefreshIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The context is built here, before onCreateView, which passes it to the floating buttons,
        // model, download manager and adapter.
        mFeedContext = new NewsFeedContext(mActivity, GaLocation.MY_TV);
        // refreshIfNeeded dereferences mFeedRefreshIndicator without a null check, so this
        // injection has to set it before the first onResume or onSelection.
        BeldetroApplication.inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.feed_fragment, container, false);

        // The layout carries either a list or a staggered grid, and the rest of the fragment works
        // through the common AbsListView type.
        mListView   = findListView(rootView);
        // The footer is attached before setAdapter is called further down, since older ListView
        // versions reject addFooterView once an adapter is set.
        final View footerView = addHiddenFooterView(mListView);

        mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(
            false, mListView, rootView, mFeedContext.getEntityType(), new FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener() {
                @Override
                public void onFloatingPostButtonClicked(final View v) {
                    final WallContext wallContext = new WallContext("", true, mFeedContext.getGaLocation());
                    startActivity(wallContext.getPostActivityIntent(mActivity,null));
                }

                @Override
                public void onFloatingNewPostsButtonClicked(final View v) {
                    mFeedDownloadManager.addStagedData();
                    // For the staggered grid, clearing and resetting the adapter rebuilds it from
                    // the top with the staged items. A plain list instead scrolls to row 0, or to
                    // row 1 when a featured item holds row 0.
                    if (mListView instanceof StaggeredGridView) {
                        mListView.setAdapter(null);
                        mListView.setAdapter(mFeedAdapter);
                    } else {
                        mListView.smoothScrollToPosition(mFeedModel.hasFeaturedContent() ? 1 : 0);
                    }
                }
            }
        );

        final FeedEmptyView emptyView               = (FeedEmptyView) rootView.findViewById(R.id.empty);
        mEmptyViewManager         = new FeedEmptyViewManager(emptyView, null);
        // The loading state stays until mOnFirstDownloadCompletedListener clears it after the
        // first download.
        mEmptyViewManager.setIsLoading(true);

        // The model gets the inner FeedEmptyView returned by addHiddenFooterView, so it can toggle
        // that view's visibility when history is completely loaded.
        mFeedModel                  = new FeedItemModel(mFeedContext, footerView);
        mFeedDownloadManager        = FeedDownloadManager.newInstance(mActivity, mFeedContext, mFeedModel, true);
        mFeedDownloadManager.addOnFirstDownloadCompletedListener(mOnFirstDownloadCompletedListener);

        mFeedAdapter = new FeedAdapter(mActivity, mFeedContext, mFeedDownloadManager);
        mListView.setAdapter(mFeedAdapter);
        mListView.setEmptyView(emptyView);

        new FeedPullToRefreshAttacher(mActivity, rootView, mFeedDownloadManager).setup();

        return rootView;
    }

    /**
     * Returns null when neither id is in the layout; onCreateView does not check for that.
     */
    private AbsListView findListView(final View rootView) {
        AbsListView listView = (AbsListView) rootView.findViewById(R.id.list);
        if (listView == null) {
            listView = (AbsListView) rootView.findViewById(R.id.staggered_grid);
        }
        return listView;
    }

    @Subscribe
    public void onEvent(final HideFeedItemEvent e) {
        final View view = e.getRootView();
        // For example, if rows 3 and 5 are hidden together and row 3's fade ends first, row 3 is
        // removed and the pending 5 becomes 4, so the second removal still hits the item that was
        // tapped.
        final int[] position = {e.getPosition()};
        mPendingHidePositions.add(position);
        view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The position is the one carried by the event, shifted for rows removed above it
                // while the fade ran.
                mPendingHidePositions.remove(position);
                removeFromModel(position[0]);
                // Only positions below the removed row (greater index) move up by one; rows above
                // it keep their index.
                for (final int[] pending : mPendingHidePositions) {
                    if (pending[0] > position[0]) {
                        pending[0]--;
                    }
                }
                // Alpha is restored because the adapter may reuse this row view for another item.
                view.setAlpha(1);
            }
        });

        // The undo handler starts at once, alongside the fade; an undo comes back as a
        // HideFeedItemUndoEvent, which the handler below handles.
        final HideFeedItemTaskQueue hideFeedItemTaskQueue = BeldetroApplication.get(TaskQueueManager.class).getHideFeedItemTaskQueue();
        final HideFeedItemUndoHandler hideFeedItemUndoHandler = new HideFeedItemUndoHandler(hideFeedItemTaskQueue, e, mBus);
        hideFeedItemUndoHandler.handleUndo(mActivity);
    }

    private void removeFromModel(final int position) {
        mFeedModel.remove(position);
        mFeedAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEvent(final HideFeedItemUndoEvent e) {
        // Reinserts the stored content at the position carried by the event and redraws the list.
        mFeedModel.addAtPosition(e.getPosition(), e.getDeletedFeedContent());
        mFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the activity does not want an options menu, nothing is inflated and super is not
        // called either.
        if(mActivity.shouldShowOptionsMenu()) {
            inflater.inflate(R.menu.feed_menu, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled;

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.feed_follow:
                FollowMoreActivity.startActivity(getActivity(), GaLocation.FEEDS);
                wasHandled = true;
                break;

            default:
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }

        return wasHandled;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so hide and undo events are
        // handled only while it is started.
        mBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download manager is resumed before refreshIfNeeded, which may ask it to refresh.
        mFeedDownloadManager.onResume();
        refreshIfNeeded();
        mFeedAdapter.notifyDataSetChanged();
        mEmptyViewManager.onResume();
        // The handler is created only in onCreateView, so it may be null here.
        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mEmptyViewManager.onPause();
        mFeedDownloadManager.onPause();
        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    /**
     * Wraps a hidden footer-style FeedEmptyView in a FrameLayout and attaches the frame to the
     * list. The inner view is returned so that the model toggles its visibility while the frame
     * stays attached.
     */
    private View addHiddenFooterView(final AbsListView listView) {
        final FeedEmptyView emptyView = new FeedEmptyView(mActivity, FeedEmptyView.LayoutType.FOOTER);
        emptyView.setVisibility(View.GONE);
        final FeedEmptyViewManager emptyViewManager = new FeedEmptyViewManager(emptyView, null);
        emptyViewManager.update();
        
        final FrameLayout footer = new FrameLayout(mActivity);
        footer.addView(emptyView);
        
        addFooterView(listView, footer);
        return emptyView;
    }

    private void addFooterView(final AbsListView listView, final View footer) {
        // StaggeredGridView and ListView each declare their own addFooterView, so the call is
        // dispatched by type; any other AbsListView is cast to ListView.
        if (listView instanceof StaggeredGridView) {
            ((StaggeredGridView) listView).addFooterView(footer);
        } else {
            ((ListView) listView).addFooterView(footer);
        }
    }

    @Override
    public void onSelection() {
        super.onSelection();
        trackPageView();
        refreshIfNeeded();
    }

    private void refreshIfNeeded() {
        // The flag is cleared after a refresh request so that the next resume or selection does
        // not refresh again. It is cleared even when the download manager is still null.
        if (mFeedRefreshIndicator.isRefreshRequired(mFeedContext)) {
            if (mFeedDownloadManager != null) {
                mFeedDownloadManager.refresh(false);
            }
            mFeedRefreshIndicator.setIsRefreshRequired(false);
        }
    }

    private void trackPageView() {
        // For example, with the preference enabled the tracked page is "/feed?bob=1", otherwise
        // "/feed?bob=0".
        String pageView = "/feed?bob=:bob";
        pageView = pageView.replace(":bob", mAppPreferences.isBestOfBeamlyEnabled() ? "1" : "0");
        mEasyTracker.trackPageView(pageView);
    }

    /**
     * A field initializer, so the listener already exists when onCreateView registers it with the
     * download manager.
     */
    private final OnFirstDownloadCompletedListener mOnFirstDownloadCompletedListener = new OnFirstDownloadCompletedListener() {
        @Override
        public void onFirstDownloadCompleted() {
            mEmptyViewManager.setIsLoading(false);
        }
    };
}
