/*
 * Base for guide tab pages that keeps a selected flag and uses it to decide whether the page adds
 * its filter menu. The host sets the starting flag with setSelectedOnStart before the page
 * resumes, and onResume then replays onSelection or onUnselection to match it. Both of those call
 * invalidateOptionsMenu, so onCreateOptionsMenu runs again with the new flag. Subclasses supply
 * the popup that the filter item opens.
 */
package com.beldetro.android.caa.home.guide;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

public abstract class GuideFragment extends ZeeFragmentBase {

	protected boolean mIsSelected;
	protected boolean mIsSelectedCalled;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsSelected) {
			onSelection();
		} else {
			onUnselection();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater menuInflater) {
		// If the page is unselected or the activity declines, nothing is added, not even the items
		// from super.
		if (mIsSelected && mActivity.shouldShowOptionsMenu()) {
			if (mIsSelected) {
				menuInflater.inflate(R.menu.guide_menu, menu);
			}
			super.onCreateOptionsMenu(menu, menuInflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.guide_filter:
			showFilterPopup();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	protected abstract void showFilterPopup();

	public void setSelectedOnStart(boolean isSelected) {
		mIsSelected = isSelected;
	}

	@Override
	public void onSelection() {
		if (!mIsSelectedCalled) {
			// crude guard so the selection work runs only once until the
			// next unselection
			mIsSelectedCalled = true;
			super.onSelection();
			mIsSelected = true;
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onUnselection() {
		mIsSelectedCalled = false;
		mIsSelected = false;
		// The activity can be null when a host unselects a page that is not attached.
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
		super.onUnselection();
	}
}
