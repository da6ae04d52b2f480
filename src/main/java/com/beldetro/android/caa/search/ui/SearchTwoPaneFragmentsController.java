/*
 * Drives the search fragments for the two-pane layout: sections in a master container, and the
 * chosen section's results in a detail container beside it. Each handler finds its fragment by
 * tag, creates it from a bundle if it is absent or updates it otherwise, and then shows it.
 * Repeated searches and clicks therefore reuse the same two fragments.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.ArrayList;

import misc.FragmentUtils;

public class SearchTwoPaneFragmentsController extends SearchFragmentsController {

    SearchTwoPaneFragmentsController(ZeeActivityBase activity) {
        super(activity);
    }

    @Override
    void handleSearchResults(ArrayList<SearchSection> searchSections, boolean isAutoPredict) {
        SearchSectionFragment searchSectionFragment = FragmentUtils.<SearchSectionFragment>findFragmentByTag(mFragmentManager, SearchSectionFragment.TAG);
        if (searchSectionFragment == null) { // not added yet
            Bundle bundle = SearchSectionFragment.getBundle(searchSections, isAutoPredict);
            searchSectionFragment = FragmentUtils.instantiateFragment(mActivity, SearchSectionFragment.TAG, bundle);
            FragmentUtils.addFragment(mFragmentManager, R.id.master_detail_container, searchSectionFragment, SearchSectionFragment.TAG, true);
        } else {
            // Updating also makes the fragment check its first row and post a click for its first
            // section.
            searchSectionFragment.setSearchSections(searchSections, isAutoPredict);
        }
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, searchSectionFragment, true);
    }

    @Override
    void handleSectionClicked(SearchSection searchSection, String term, int moreFrom, ArrayList<SearchResult> results,
            int remainingCount, boolean isAutoPredict) {
        final String tag = searchSection.getTag();
        // For the "top" section the count is the size of the given results rather than the
        // remaining count. For example, 5 results with 40 remaining gives 5 for "top" and 40 for
        // any other tag.
        int totalCount = remainingCount;
        if ("top".equals(tag)) {
            totalCount = results.size();
        }
        SearchDetailFragment searchDetailFragment = FragmentUtils.<SearchDetailFragment>findFragmentByTag(mFragmentManager,
                SearchDetailFragment.TAG_TWO_PANE);
        if (searchDetailFragment == null) { // not added yet
            // Both the creation and the update pass the results and the count, unlike the
            // single-pane controller.
            Bundle bundle = SearchDetailFragment.getBundle(tag, term, moreFrom, results, totalCount, isAutoPredict);
            searchDetailFragment = FragmentUtils.<SearchDetailFragment>instantiateFragment(mActivity, SearchDetailFragment.class.getName(),
                    bundle);
            FragmentUtils.addFragment(mFragmentManager, R.id.detail_container, searchDetailFragment, SearchDetailFragment.TAG_TWO_PANE, true);
        } else {
            searchDetailFragment.setSearchDetails(tag, term, moreFrom, results, totalCount, isAutoPredict);
        }
        // Showing the fragment after either branch undoes any earlier hideFragments.
        FragmentUtils.showFragmentAllowingStateLoss(mFragmentManager, searchDetailFragment, true);
    }

    @Override
    void hideFragments() {
        // Both panes are hidden, master first and then detail.
        FragmentUtils.hideFragmentAllowingStateLoss(mFragmentManager, SearchSectionFragment.TAG);
        FragmentUtils.hideFragmentAllowingStateLoss(mFragmentManager, SearchDetailFragment.TAG_TWO_PANE);
    }
}
