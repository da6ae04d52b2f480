/*
 * Hosts two guide pages, the full guide at position 0 and the personal guide at 1, behind a
 * two-tab bar and swaps them into the section container with the child fragment manager. Both
 * pages are created once in onAttach and reused. A tab tap calls showFragment, which unselects the
 * outgoing page, sets each page's selected-on-start flag so the incoming page's onResume replays
 * the right state, then replaces the container. Selection and unselection of this fragment are
 * passed on to whichever page is current.
 */
package com.beldetro.android.caa.home.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.home.epg.EpgFragment;
import com.beldetro.android.caa.home.mytv.MyTvWeekFragment;
import com.beldetro.android.caa.ui.shared.PageIndicator;
import com.beldetro.android.caa.ui.shared.SecondaryTabBar;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.ArrayList;
import java.util.List;

import misc.FragmentUtils;

public class GuideSlitherFragment extends ZeeFragmentBase {

	private SecondaryTabBar mSlither;
	private MyTvWeekFragment mMyGuideFragment;
	private EpgFragment mFullGuideFragment;
	private ZeeFragmentBase mCurrentGuidePageFragment;

	/**
	 * Tab taps come through here with page-view tracking requested.
	 */
	private PageIndicator.OptionSelectedListener mOnOptionSelectedListener = new PageIndicator.OptionSelectedListener() {

		@Override
		public void onOptionSelected(int position) {
			showFragment(position, true);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created at attach time, before any view, because onSelection may set a flag on the full
		// guide before showFragment has run.
		mMyGuideFragment = (MyTvWeekFragment) Fragment.instantiate(activity,
				MyTvWeekFragment.class.getName());
		mFullGuideFragment = (EpgFragment) Fragment.instantiate(activity,
				EpgFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View result = inflater.inflate(R.layout.guide_slither_fragment,
				container, false);

		// Title order must match the position mapping in showFragment: index 0 is the full guide
		// and index 1 is the personal guide.
		List<String> titles = new ArrayList<String>(2);
		titles.add(getResources().getString(
				HomeActivity.HomePanelType.FULL_GUIDE.getLabelResId()));
		titles.add(getResources().getString(
				HomeActivity.HomePanelType.MY_GUIDE.getLabelResId()));
		mSlither = (SecondaryTabBar) result.findViewById(R.id.indicator);
		mSlither.initialize(titles, mOnOptionSelectedListener);
		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSlither.setCurrentPage(0);
		showFragment(0, false);
	}

	/**
	 * Shows fragment for tab.
	 *
	 * @param position
	 *            the position
	 */
	private void showFragment(int position, boolean shouldTrackPageView) {
		// One tag per position, for example "GuideSlither1" for the personal guide.
		final String fragmentTag = "GuideSlither" + position;
		FragmentManager fm = getChildFragmentManager();

		// Tapping the tab that is already shown does not unselect its page.
		if (mCurrentGuidePageFragment != null
				&& mCurrentGuidePageFragment != (position == 0 ? mFullGuideFragment : mMyGuideFragment)) {
			mCurrentGuidePageFragment.onUnselection();
		}
		if (position == 0) {
			// On the first show no page is current, so the full guide keeps whatever flag
			// onSelection has already given it.
			if (mCurrentGuidePageFragment != null) {
				mMyGuideFragment.setSelectedOnStart(false);
				mFullGuideFragment.setSelectedOnStart(true);
			}
			mCurrentGuidePageFragment = mFullGuideFragment;
		} else {
			mCurrentGuidePageFragment = mMyGuideFragment;
			mFullGuideFragment.setSelectedOnStart(false);
			mMyGuideFragment.setSelectedOnStart(true);
		}

		FragmentUtils.replaceFragment(fm, R.id.section_container,
				mCurrentGuidePageFragment, fragmentTag, true);
	}

	@Override
	public void onSelection() {
		super.onSelection();
		if (mCurrentGuidePageFragment != null) {
			mCurrentGuidePageFragment.onSelection();
		} else {
			// No page has been shown yet, so mark the full guide as selected and its first
			// onResume then runs onSelection.
			mFullGuideFragment.setSelectedOnStart(true);
		}
	}

	@Override
	public void onUnselection() {
		super.onUnselection();
		if (mCurrentGuidePageFragment != null) {
			mCurrentGuidePageFragment.onUnselection();
		}
	}

}
