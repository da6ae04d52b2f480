/*
 * Controls which search fragments an activity shows, with a two-pane or single-pane subclass
 * chosen by newInstance. setupEmptyView places the shared empty fragment. The loading, no-results
 * and error paths each hide the subclass's fragments, show the empty fragment and set its state.
 * Results instead hide the empty fragment and pass the sections to the subclass, and section
 * clicks go straight to the subclass hook.
 */
package com.beldetro.android.caa.search.ui;

import android.support.v4.app.FragmentManager;

import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.ArrayList;

import misc.FragmentUtils;

abstract public class SearchFragmentsController {
    final ZeeActivityBase mActivity;
    final FragmentManager mFragmentManager;
    private SearchEmptyFragment mSearchEmptyFragment;

    SearchFragmentsController(ZeeActivityBase activity) {
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * The cast is unchecked, so the caller's T must match the class that isTwoPane selects, or
     * assigning the result throws ClassCastException.
     */
    static <T extends SearchFragmentsController> T newInstance(ZeeActivityBase activity, boolean isTwoPane) {
        return isTwoPane
                ? (T) new SearchTwoPaneFragmentsController(activity)
                : (T) new SearchSinglePaneFragmentsController(activity);
    }

    /**
     * Must run before onLoad, onNoResults, onError or onSearchResults, all of which use
     * mSearchEmptyFragment.
     */
    void setupEmptyView(int container) {
        mSearchEmptyFragment = (SearchEmptyFragment) FragmentUtils.maybeInstantiateFragment(
                mActivity, mFragmentManager, SearchEmptyFragment.TAG);
        FragmentUtils.replaceFragment(mFragmentManager, container, mSearchEmptyFragment, SearchEmptyFragment.TAG);
    }

    void onLoad() {
        hideFragments();
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, mSearchEmptyFragment);
        mSearchEmptyFragment.onLoad();
    }

    void onNoResults() {
        hideFragments();
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, mSearchEmptyFragment);
        mSearchEmptyFragment.onNoResults();
    }

    void onError() {
        hideFragments();
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, mSearchEmptyFragment);
        mSearchEmptyFragment.onError();
    }

    abstract void hideFragments();

    void onSearchResults(ArrayList<SearchSection> searchSections, boolean isAutoPredict) {
        FragmentUtils.hideFragmentAllowingStateLoss(mFragmentManager, mSearchEmptyFragment);
        handleSearchResults(searchSections, isAutoPredict);
    }

    abstract void handleSearchResults(ArrayList<SearchSection> searchSections, boolean isAutoPredict);

    void onSectionClicked(SearchSection section, String searchTerm, int moreFrom, ArrayList<SearchResult> results, int totalCount, boolean isAutoPredict) {
        handleSectionClicked(section, searchTerm, moreFrom, results, totalCount, isAutoPredict);
    }

    abstract void handleSectionClicked(SearchSection section, String searchTerm, int moreFrom, ArrayList<SearchResult> results, int totalCount, boolean isAutoPredict);

}
