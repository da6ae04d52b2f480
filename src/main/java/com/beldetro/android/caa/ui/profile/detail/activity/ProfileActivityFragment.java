/*
 * Shows a user's activity wall as a feed list inside a profile screen. The host supplies Contract,
 * which gives the user id, whether it is the viewer's own profile, the user and the empty-view
 * text. From these onCreateView builds one WallContext, shared by the model, download manager,
 * adapter and floating buttons. The empty view is set in two stages: the first-download listener
 * sets it from the model count and raises a flag, and from then on the adapter's observer keeps it
 * matching the adapter count. Observer, download manager, floating buttons and bus registration
 * follow onResume and onPause.
 */
package com.beldetro.android.caa.ui.profile.detail.activity;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.feed.FeedContentDeletedEvent;
import com.beldetro.android.caa.home.HomeListView;
import com.beldetro.android.caa.home.feed.FeedAdapter;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.profile.detail.ProfileDetailEmptyView;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;
import com.beldetro.android.caa.user.connector.user.User;

public class ProfileActivityFragment
        extends ZeeContractFragment<ProfileActivityFragment.Contract> {

    public interface Contract {
        String getUserId();

        boolean isMe();

        User getUser();

        int getEmptyViewTitleResId();
    }

    private HomeListView mListView;
    private FeedDownloadManager mWallDownloadManager;
    private FeedAdapter mWallAdapter;
    private boolean mIsFirstContentDownloadCompleted;
    private FeedItemModel mWallModel;
    private FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.profile_activity_fragment, container, false);

        final Contract contract = getContract();
        final WallContext wallContext =
                new WallContext(contract.getUserId(), contract.isMe(), contract.getUser());

        /*
         * We need to declare all the stuff related to the Wall Content Download and display.
         */
        mWallModel = new FeedItemModel(wallContext);
        mWallDownloadManager = FeedDownloadManager.newInstance(mActivity, wallContext, mWallModel, false);
        // The listener is attached before the manager is resumed below, because this listener is
        // what first shows or hides the empty view.
        mWallDownloadManager.addOnFirstDownloadCompletedListener(mOnFirstDownloadCompletedListener);
        mWallAdapter = new FeedAdapter(mActivity, wallContext, mWallDownloadManager);

        // Pull-to-refresh on the root view drives the same download manager as the list.
        new FeedPullToRefreshAttacher(mActivity, rootView, mWallDownloadManager).setup();

        mListView = (HomeListView) rootView.findViewById(R.id.list);
        mListView.setAdapter(mWallAdapter);

        ProfileDetailEmptyView profileDetailEmptyView = (ProfileDetailEmptyView) rootView.findViewById(R.id.empty);

        // Set up string appropriate for user
        profileDetailEmptyView.setText(contract.getEmptyViewTitleResId());
        // The list toggles this view by adapter emptiness, and setNoCommentsUiVisibility also sets
        // its visibility directly and changes the list background.
        mListView.setEmptyView(profileDetailEmptyView);

        // The manager is resumed here during view creation, and onResume resumes it again when the
        // fragment resumes.
        mWallDownloadManager.onResume();

        mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(false, mListView, rootView, wallContext.getEntityType(),
                new FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener() {
                    @Override
                    public void onFloatingPostButtonClicked(View view) {
                        startActivity(wallContext.getPostActivityIntent(view.getContext(), contract.getUser()));
                    }

                    @Override
                    public void onFloatingNewPostsButtonClicked(View view) {
                        // Adds the staged items to the feed, then scrolls to the top, skipping the
                        // first row when the model has featured content.
                        mWallDownloadManager.addStagedData();
                        mListView.smoothScrollToPosition((mWallModel.hasFeaturedContent() ? 1 : 0));
                    }
                });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered here and unregistered in onPause, so adapter changes while
        // paused don't touch the empty view.
        mWallAdapter.registerDataSetObserver(mContentObserver);
        if (mWallDownloadManager != null) {
            mWallDownloadManager.onResume();
        }
        mFloatingFeedButtonsViewHandler.onResume();

        // Deletion events reach onEvent only between this registration and the unregister in
        // onPause.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        mWallAdapter.unregisterDataSetObserver(mContentObserver);
        if (mWallDownloadManager != null) {
            mWallDownloadManager.onPause();
        }
        mFloatingFeedButtonsViewHandler.onPause();

        mBus.unregister(this);

        // Superclass pause runs last, after this fragment has released its observer, manager and
        // bus registration.
        super.onPause();
    }

    @Override
    protected Class<Contract> getContractClass() {
        return Contract.class;
    }

    /**
     * Observer on the data shown by the Wall Adapter.
     */
    private DataSetObserver mContentObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Before the first download completes, an empty adapter may only mean nothing has
            // loaded yet, so the observer acts only once the flag is set.
            if (mIsFirstContentDownloadCompleted) {
                if (mWallAdapter.getCount() > 0) {
                    setNoCommentsUiVisibility(false);
                } else {
                    setNoCommentsUiVisibility(true);
                }
            }
        }
    };

    /**
     * Listener which monitors the first download of content.
     */
    private OnFirstDownloadCompletedListener mOnFirstDownloadCompletedListener =
            new OnFirstDownloadCompletedListener() {
                @Override
                public void onFirstDownloadCompleted() {
                    // Zero items in the model after the first download shows the empty view, and
                    // any other count hides it.
                    boolean emptyContent =
                            mWallDownloadManager.getModel().getModelCount() == 0;
                    setNoCommentsUiVisibility(emptyContent);
                    // The flag is set after the first decision, handing later updates to the
                    // data-set observer.
                    mIsFirstContentDownloadCompleted = true;
                }
            };

    @Subscribe
    public void onEvent(FeedContentDeletedEvent e) {
        // Removes the deleted item from the model, then notifies the adapter so the observer
        // rechecks; if the adapter then reports no items, the empty view appears.
        mWallModel.remove(e.getContentId());
        mWallAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the state differs from what is shown. Empty shows the view on a white list
     * background, and non-empty hides it with GONE and clears the background to transparent.
     * Repeating the same state does nothing.
     */
    private void setNoCommentsUiVisibility(boolean emptyContent) {
        final View emptyView = mListView.getEmptyView();

        if (emptyContent && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setBackgroundColor(Color.WHITE);
        } else if (!emptyContent && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
            mListView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
