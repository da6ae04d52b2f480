/*
 * Base master-pane fragment that must be attached to a MasterDetailActivityHost and builds its
 * view differently in each pane mode. onCreateView inflates the layout. In two-pane mode it moves
 * the parallax layout and the header into a scroll container. In single pane it passes the
 * ListView with id android.R.id.list to the parallax sliding setup, with a fading action bar if
 * the host asks for one. The title and subtitle setters consult the host, so they rely on onAttach
 * having stored mMasterActivity, and they must not run after onDetach clears it.
 */
package com.beldetro.android.caa.ui.shared.masterdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ObservableScrollView;
import com.beldetro.android.caa.ui.shared.ParallaxFrameLayout;
import com.beldetro.android.caa.ui.shared.ParallaxViewFragment;
import com.beldetro.android.caa.ui.shared.ViewUtils;

abstract class MasterFragment extends ParallaxViewFragment {
    protected MasterDetailActivityHost<?> mMasterActivity;
    private ListView mListView;
    protected View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here keeps the later unchecked uses of mMasterActivity, in view creation and in
        // the title setters, from running with the wrong activity type.
        if (!(activity instanceof MasterDetailActivityHost)) {
            throw new IllegalStateException("This fragment is expected to be used only with a "
                    + MasterDetailActivityHost.class.getSimpleName() + " class as its Activity");
        }
        mMasterActivity = (MasterDetailActivityHost<?>) activity;
    }

    /**
     * @return The resource id of the layout used for this fragment
     * A single pane layout may contain a ListView with id android.R.id.list
     */
    protected int getLayoutResId() {
        return R.layout.master_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        // The same condition the host's onCreate uses to offset the drawers: a fading bar is used
        // only in single pane.
        boolean isAddFadingActionBar = mMasterActivity.hasFadingActionBarInSinglePane() && !mMasterActivity.isTwoPane();
        // May be null when the layout has no list; the single-pane branch and setListAdapter both
        // allow for that.
        mListView= (ListView) mRootView.findViewById(android.R.id.list);
        if (mMasterActivity.isTwoPane()){
            handleTwoPaneViews(mRootView);
        } else if (mListView!=null){
            addSlidingOnParallaxLayout(mListView, isAddFadingActionBar);
        }
        return mRootView;
    }



    protected void handleTwoPaneViews(View mRootView) {
        // In TwoPane view, use individual views inside a scroll view instead of a ListView
        ObservableScrollView masterTwoPaneScrollView = (ObservableScrollView) mRootView.findViewById(R.id.master_twopane_container);
        if (masterTwoPaneScrollView != null) {
            // Caps the offset sent to the parallax layout at its own height. With a height of 300,
            // y = 450 is passed as 300 and y = 120 as 120, so the effect stops once the layout has
            // scrolled past.
            masterTwoPaneScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
                @Override
                public void onScroll(int x, int y) {
                    ParallaxFrameLayout pfm = getSlidingOnParallaxLayout();
                    if (y > pfm.getHeight()) {
                        pfm.onScroll(pfm.getHeight());
                    } else {
                        pfm.onScroll(y);
                    }
                }
            });
        }
        LinearLayout twoPaneScrollViewContainer = (LinearLayout) mRootView.findViewById(R.id.scrollview_container);
        if (twoPaneScrollViewContainer != null) {
            // The parallax layout is added first and the header after it, so the container lists
            // them in that order; only the parallax layout goes through the null-safe helper.
            ViewUtils.addViewNullSafe(twoPaneScrollViewContainer, getSlidingOnParallaxLayout());
            twoPaneScrollViewContainer.addView(getHeaderView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mMasterActivity = null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty or null titles are ignored, and the previous title stays.
        if (!TextUtils.isEmpty(title)) {
            final String titleStr = title.toString();
            // Sets the parallax title
            if (mMasterActivity.shouldSetActivityTitle()) {
                super.setTitle(titleStr);
            } else {
                mTitleSpannableString = new SpannableString(title);
            }
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // Subtitles are applied only in two-pane mode; in single pane, or for an empty value, the
        // call does nothing.
        if (!TextUtils.isEmpty(subtitle) && mMasterActivity.shouldSetActivityTitle()) {
            super.setSubtitle(subtitle.toString());
        }
    }

    /**
     * This method only does something if the created layout holds a ListView
     */
    protected void setListAdapter(ListAdapter listAdapter) {
        if (mListView!=null) {
            mListView.setAdapter(listAdapter);
        }
    }

    public ListView getListView(){
        return mListView;
    }

}
