/*
 * Builds the page for a follow step of setup. It inflates the follow layout, highlights the page
 * indicators up to activePage, and sets the subtitle. It then places a new instance of the given
 * fragment class into follow_container through the stored FragmentManager. The Activity supplies
 * resources for colours and the context for creating the fragment.
 */
package com.beldetro.android.caa.setup.screen;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import misc.FragmentUtils;

public class SetupFollowHelper {

	private final Activity mActivity;
	private final FragmentManager mFragmentManager;

	public SetupFollowHelper(Activity activity, FragmentManager fragmentManager) {
		mActivity = activity;
		mFragmentManager = fragmentManager;
	}
	
	View createFollowView(LayoutInflater inflater, ViewGroup container, int activePage, int subtitleResId, Class<?> fragmentClass) {
		View mMainView = inflater.inflate(R.layout.setup_follow_layout, container, false);
		ViewGroup pageIndicators = (ViewGroup) mMainView.findViewById(R.id.follow_page_container);
		// Every child of follow_page_container is cast to TextView. Indicator i is on when i <=
		// activePage. For example, activePage 1 with three indicators turns on 0 and 1 and leaves
		// 2 off, and activePage -1 turns none on.
		for (int i = 0, len = pageIndicators.getChildCount(); i < len; i++) {
			TextView pageIndicator = (TextView) pageIndicators.getChildAt(i);
			pageIndicator.setTextColor(mActivity.getResources().getColor(
					activePage >= i ? R.color.white : R.color.zbxLightGrayColor));
			pageIndicator.setBackgroundResource(activePage >= i ? R.drawable.setup_follow_page_indicator_on
					: R.drawable.setup_follow_page_indicator_off);
		}

		((TextView) mMainView.findViewById(R.id.setup_subtitle)).setText(subtitleResId);
		// Fragment.instantiate creates the fragment by class name, so fragmentClass must be a
		// Fragment subclass with a public no-argument constructor.
		Fragment fragment = Fragment.instantiate(mActivity, fragmentClass.getName());
		FragmentUtils.replaceFragment(mFragmentManager, R.id.follow_container, fragment);
		return mMainView;
	}
}
