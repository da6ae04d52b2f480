/*
 * Connects the pull-to-refresh library to a feed. setup configures the layout found in the root
 * view, and a pull asks the FeedDownloadManager to refresh. When that manager reports its first
 * download completed, the spinner stops and an optional listener is told. setup must run before
 * setColor, because the header transformer it colours is only created there.
 */
package com.beldetro.android.caa.ui.feed;

import android.app.Activity;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarPullToRefreshCustomHeaderTransformer;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FeedPullToRefreshAttacher {

    private final View mRootView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ActionBarPullToRefreshCustomHeaderTransformer mActionBarPullToRefreshCustomHeaderTransformer;

    private final Activity mActivity;
    private final FeedDownloadManager mFeedDownloadManager;

    /**
     * Runs on each user pull, and the manager's refresh does the actual reload.
     */
    private final OnRefreshListener mOnPullToRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            mFeedDownloadManager.refresh(true);
        }
    };

    private final OnFirstDownloadCompletedListener mOnFirstDownloadCompletedListener = new OnFirstDownloadCompletedListener() {
        @Override
        public void onFirstDownloadCompleted() {
            // Guards against a callback arriving before setup has found the layout. It acts only
            // while a pull is in progress, so the external listener hears only about pulls that
            // finished.
            if(mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
                mPullToRefreshLayout.setRefreshComplete();

                if(mPullToRefreshListener != null) {
                    mPullToRefreshListener.onRefreshComplete();
                }
            }
        }
    };

    public FeedPullToRefreshAttacher(final Activity activity,
                                     final View rootView,
                                     final FeedDownloadManager feedDownloadManager) {
        mActivity = activity;
        mRootView = rootView;
        mFeedDownloadManager = feedDownloadManager;
    }

    /**
     * Optional. When null, nothing is told that a pull finished.
     */
    private PullToRefreshListener mPullToRefreshListener;

    public FeedPullToRefreshAttacher setup() {
        mFeedDownloadManager.addOnFirstDownloadCompletedListener(mOnFirstDownloadCompletedListener);
        mActionBarPullToRefreshCustomHeaderTransformer = new ActionBarPullToRefreshCustomHeaderTransformer(mActivity);

        // allChildrenArePullable lets a pull start from any child of the layout. The custom header
        // layout and transformer replace the library's default header.
        ActionBarPullToRefresh.SetupWizard ptr = ActionBarPullToRefresh.from(mActivity)
                .allChildrenArePullable()
                .listener(mOnPullToRefreshListener)
                .options(
                        Options.create()
                                .headerLayout(R.layout.actionbar_pull_to_refresh_header)
                                .headerTransformer(mActionBarPullToRefreshCustomHeaderTransformer)
                                .build()
                );

        // Expects a PullToRefreshLayout with id ptr_layout inside the root view.
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptr_layout);
        ptr.setup(mPullToRefreshLayout);

        // Returns this so construction and setup can be chained.
        return this;
    }

    public void setPullToRefreshListener( PullToRefreshListener pullToRefreshListener) {
        mPullToRefreshListener = pullToRefreshListener;
    }

    public void setColor(int color) {
        mActionBarPullToRefreshCustomHeaderTransformer.setColor(color);
    }

    public interface PullToRefreshListener {
        public void onRefreshComplete();
    }

}
