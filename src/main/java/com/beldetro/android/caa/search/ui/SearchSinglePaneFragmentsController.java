/*
 * Drives the search fragments for the one-pane layout, where the results list and a section's
 * detail share one container. Results go into a single SearchFragment, which is created from a
 * bundle on first use and updated in place afterwards. A section click hides that fragment and
 * slides in a SearchDetailFragment in a back-stack transaction. It then sets the title to the
 * section and the subtitle to the term.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.ArrayList;

import misc.FragmentUtils;

public class SearchSinglePaneFragmentsController extends SearchFragmentsController {

    SearchSinglePaneFragmentsController(ZeeActivityBase activity) {
        super(activity);
    }

    @Override
    void handleSearchResults(ArrayList<SearchSection> searchSections, boolean isAutoPredict) {
        // Lookup by tag decides between first-time creation from arguments and updating the
        // existing instance.
        SearchFragment searchFragment = FragmentUtils.<SearchFragment>findFragmentByTag(mFragmentManager, SearchFragment.TAG);
        if (searchFragment == null) { // not added yet
            Bundle bundle = SearchFragment.getBundle(searchSections, isAutoPredict);
            searchFragment = FragmentUtils.instantiateFragment(mActivity, SearchFragment.TAG, bundle);
            FragmentUtils.addFragment(mFragmentManager, R.id.container, searchFragment, SearchFragment.TAG, true);
        } else {
            searchFragment.setSearchSections(searchSections, isAutoPredict);
        }
        // Shown in both branches, so a list hidden by hideFragments comes back on new results.
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, searchFragment, true);
    }

    @Override
    void handleSectionClicked(SearchSection searchSection, String term, int moreFrom, ArrayList<SearchResult> results,
            int remainingCount, boolean isAutoPredict) {
        final String tag = searchSection.getTag();
        SearchDetailFragment searchDetailFragment = FragmentUtils.<SearchDetailFragment>findFragmentByTag(mFragmentManager, SearchDetailFragment.TAG_SINGLE_PANE);
        if (searchDetailFragment == null) { // not added yet
            // On first creation the bundle carries no results or remaining count, unlike the
            // update branch.
            Bundle bundle = SearchDetailFragment.getBundle(tag, term, moreFrom, isAutoPredict);
            searchDetailFragment = FragmentUtils.<SearchDetailFragment>instantiateFragment(mActivity, SearchDetailFragment.class.getName(), bundle);
            // Added hidden so that the animated transaction below is what reveals it.
            FragmentUtils.addHiddenFragment(mFragmentManager, R.id.container, searchDetailFragment, SearchDetailFragment.TAG_SINGLE_PANE);
        } else {
            searchDetailFragment.setSearchDetails(tag, term, moreFrom, results, remainingCount, isAutoPredict);
        }

        // The last two animations play when this transaction is popped from the back stack.
        FragmentTransaction fm = mFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
        SearchFragment searchFragment = FragmentUtils.<SearchFragment>findFragmentByTag(mFragmentManager, SearchFragment.TAG);
        if (searchFragment != null) {
            fm.hide(searchFragment);
        }
        // The back-stack entry lets Back reverse the hide and show, bringing the results list
        // back.
        fm.show(searchDetailFragment).addToBackStack(SearchDetailFragment.TAG_SINGLE_PANE).commit();

        // The action bar switches from its custom view to the plain title and subtitle set here.
        mActivity.setTitle(searchSection.getDisplayType());
        mActivity.setSubtitle(term);
        mActivity.getActionBar().setDisplayShowTitleEnabled(true);
        mActivity.getActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    void hideFragments() {
        // Only the results list is hidden; the detail fragment is left as it is.
        FragmentUtils.hideFragmentAllowingStateLoss(mFragmentManager, SearchFragment.TAG);
    }
}
