package com.beldetro.android.caa.home.discover;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.staggeredGridView.StaggeredGridView;

import java.util.List;

import tracking.impressiontracker.ImpressionTrackerManager;

public class DiscoverFragment extends ZeeFragmentBase implements DiscoverManager.DiscoverManagerListener {

    private static final String ANALYTICS_PAGE_URL = "/discover/:subpage";

    private ImpressionTrackerManager<DiscoverImpressionTrackerInfo> mImpressionTrackerManager;
    private DiscoverAdapter mAdapter;
    private DiscoverManager mDiscoverManager;
    private boolean mIsSelectedCalled;
    private boolean mIsSelected;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Created on attach, because onCreateView passes it to the list and the adapter.
        mImpressionTrackerManager = new ImpressionTrackerManager<>(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final StaggeredGridView listView = (StaggeredGridView) inflater.inflate(R.layout.discover_fragment, container, false);

        if (mAppPreferences.isDebugMode()) {
            setHasOptionsMenu(true);
        }

        mImpressionTrackerManager.setParentView(listView);
        mDiscoverManager = BeldetroApplication.get(DiscoverManager.class);
        int displayColumns = getResources().getInteger(R.integer.grid_columns);
        // With 0 columns, every item of a HEROED section would go into the horizontal row and none
        // would be a hero.
        if (displayColumns == 0) { //We should never get 0 columns, but just in case...
            displayColumns = 1;
        }
        if (displayColumns == 1) { // No item margin with a single column
            listView.setItemMargin(0);
        }
        // The same column count drives both the grid and how many hero rows each HEROED section
        // gets.
        mAdapter = new DiscoverAdapter(getActivity(), displayColumns, mImpressionTrackerManager);
        listView.setColumnCount(displayColumns);
        listView.setAdapter(mAdapter);

        return listView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (mActivity.shouldShowOptionsMenu()) {
            if (mAppPreferences.isDebugMode()) {
                inflater.inflate(R.menu.discover_menu, menu);
                MenuItem draftItem = menu.findItem(R.id.discover_featured_draft);
                if (draftItem != null) {
                    // mDiscoverManager is only set in onCreateView, so it is fetched here if the
                    // menu is built first.
                    if (mDiscoverManager == null) {
                        mDiscoverManager = BeldetroApplication.get(DiscoverManager.class);
                    }
                    draftItem.setChecked(mDiscoverManager.isFeatureDraftMode());
                }
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // The draft toggle works only in debug mode. Flipping it restarts the manager, which then
        // requests the draft URL.
        if (item.getItemId() == R.id.discover_featured_draft && mAppPreferences.isDebugMode()) {
            item.setChecked(!item.isChecked());
            mDiscoverManager.setFeatureDraftModeAndRestart(item.isChecked());
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as listener and triggers an immediate fetch.
        mDiscoverManager.resume(this);
        if (mIsSelected) {
            onSelection();
        } else {
            onUnselection();
        }
    }

    /**
     * When this fragment is selected it tracks the page view and resumes impression tracking
     */
    @Override
    public void onSelection() {
        // Repeated calls are ignored until onUnselection resets the flag, so each selection tracks
        // one page view.
        if (!mIsSelectedCalled) {
            mIsSelectedCalled = true;
            mIsSelected = true;
            super.onSelection();
            trackPageView();

            // START OF IMPRESSION TRACKING CODE SNIPPET

            mImpressionTrackerManager.resume();

            // END OF IMPRESSION TRACKING CODE SNIPPET

        }
    }

    @Override
    public void onPause() {
        // Stops fetching and drops the listener before impressions are flushed.
        mDiscoverManager.pause();
        final boolean wasSelected = mIsSelected;
        onUnselection();
        // Keep the selection so onResume can select the tab again.
        mIsSelected = wasSelected;
        super.onPause();
    }

    /**
     * When this fragment is unselected, we pause tracking of impressions by calling <code>pause()</code>
     * and also send the tracking data
     */
    @Override
    public void onUnselection() {
        Log.v("aaa", "onUnselection()");

        // Reset the states to the default of "Not Selected"
        mIsSelectedCalled = false;
        mIsSelected = false;

        // START OF IMPRESSION TRACKING CODE SNIPPET

        // Put the impression tracker to sleep for a bit
        mImpressionTrackerManager.pause();
        // Impressions collected so far are sent and the counts reset on every unselection,
        // including from onPause.
        mImpressionTrackerManager.sendTrackingAndResetSeenCount();

        // END OF IMPRESSION TRACKING CODE SNIPPET

        super.onUnselection();
    }

    /**
     * Track that the discover screen is shown. The subpage name "featured" is used.
     */
    private void trackPageView() {
        // Gives "/discover/featured".
        String pageView = ANALYTICS_PAGE_URL.replace(":subpage", "featured");
        mEasyTracker.trackPageView(pageView);
    }

    @Override
    public void onDiscoverResponse(final List<DiscoverModel.DiscoverSection> sections) {
        // A response that arrives before onCreateView is dropped.
        if (mAdapter != null) {
            mAdapter.notifyDiscoverDataSetChanged(sections);
        }
    }

}
