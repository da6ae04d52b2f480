/*
 * Base fragment for a profile detail that shows several pages in a ViewPager with tab indicators.
 * Subclasses supply the titles, the fragment for each position and a tracking label per position.
 * The title list read in onCreateView also fixes the page count. Swiping records the position,
 * tracks the page and moves the optional TabPageIndicator. Choosing a tab option moves the pager.
 * The current page is tracked again on each resume, but only while the parent fragment is visible.
 */
package com.beldetro.android.caa.ui.profile.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.shared.PageIndicator;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.ui.shared.TabPageIndicator;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.List;

public abstract class ProfileTabPageFragment extends ZeeFragmentBase {

    private static final int DEFAULT_PAGE = 0;

    private List<String> mPageTitles;
    private ViewPager mViewPager;
    private TabPageIndicator mTabIndicator;
    private int mCurrentPosition = DEFAULT_PAGE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.profile_tab_page_fragment, container, false);

        // Titles must be loaded before the adapter is attached, because getCount and getPageTitle
        // read this list.
        mPageTitles = getPageTitles();

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        PagerSlidingTabStrip indicator =
                (PagerSlidingTabStrip) rootView.findViewById(R.id.view_pager_indicator);
        // Either indicator may be absent from the inflated layout, so each one is wired up only
        // when found.
        if (indicator != null) {
            indicator.setViewPager(mViewPager);
            indicator.setOnPageChangeListener(mOnPageChangeListener);
        }

        mTabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        if (mTabIndicator != null) {
            mTabIndicator.initialize(mPageTitles, mOnOptionSelectedListener);
            mTabIndicator.setCurrentPage(DEFAULT_PAGE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-tracks the last selected page on each resume, or page 0 on the first.
        trackSubPage(mCurrentPosition);
    }

    protected abstract List<String> getPageTitles();

    protected abstract Fragment getFragment(int position);

    protected abstract String getTrackingLabel(int position);

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    trackSubPage(position);
                    if (mTabIndicator != null) {
                        mTabIndicator.setCurrentPage(position);
                    }
                }
            };

    private PageIndicator.OptionSelectedListener mOnOptionSelectedListener =
            new PageIndicator.OptionSelectedListener() {
                @Override
                public void onOptionSelected(int position) {
                    mCurrentPosition = position;
                    // When the position changes, setCurrentItem also fires onPageSelected, which
                    // tracks the page and updates the tab indicator.
                    mViewPager.setCurrentItem(position);
                }
            };

    private void trackSubPage(int position) {
        // Ensure tracking only occurs if the parent fragment is visible
        Fragment parent = getParentFragment();
        // A fragment with no parent counts as visible; otherwise the parent's user-visible hint
        // decides whether it is currently shown, for example as a page of an outer pager.
        boolean isVisible = parent == null || parent.getUserVisibleHint();
        if (isVisible) {
            ProfileFragment.trackProfileFeatureShown(mEasyTracker, null, null,
                    getTrackingLabel(position));
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that position
     * yet, so getFragment must return a new instance each time.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mPageTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitles.get(position);
        }
    }
}
