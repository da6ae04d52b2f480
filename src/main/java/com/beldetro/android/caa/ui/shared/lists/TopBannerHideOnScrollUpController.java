package com.beldetro.android.caa.ui.shared.lists;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import misc.Utils;

/**
 * Moves a banner below the action bar or above the screen, depending on scroll direction, once the
 * first row is scrolled more than three action bar heights.
 */
public class TopBannerHideOnScrollUpController implements AbsListView.OnScrollListener {

	private static final String LOG_TAG = TopBannerHideOnScrollUpController.class.getSimpleName();
	
	private int mLastFirstVisibleItem;
	private boolean mIsScrollingUp;
	private int mLastScrollPos;
	private View mView;
	
	private final AbsListView mListView;
	
	public TopBannerHideOnScrollUpController(AbsListView listView) {
		mListView = listView;
		ViewUtils.addOrSetOnScrollListener(listView, this);
	}
	
	public void addView(View view) {
		// Only one view is kept; a later call replaces it.
		mView = view;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { /* Do nothing */ }

	/*
	 * The OnScrollListener object returns info about the following:
	 *		view – This is the view where scrolling happened
	 * 		firstVisibleItem – Index of the first visible view
	 * 		visibleItemCount – The number of visible views
	 * 		totalItemCount – Total number of views
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// The absolute top of the first visible child, so it measures only the offset within that
		// row.
		int scrollPosition = Math.abs(getScrollPosition());
		
		// Callbacks are handled only for a view whose id matches the list's id.
		if (view.getId() == mListView.getId()) {
			final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
			
			/*
			 *	Total scroll up ⇒ scroll position of first item == 0!!!
			 *	Hence we need to COUNT when new item comes UP! 
			 */
	        if (currentFirstVisibleItem < mLastFirstVisibleItem) {
	        	mIsScrollingUp = false;
	        } else if (currentFirstVisibleItem > mLastFirstVisibleItem) {
	        	mIsScrollingUp = true;
	        } else {
	        	// Within the same row, the direction comes from whether the row's offset grew or
	        	// shrank.
	        	if (firstVisibleItem == mLastFirstVisibleItem && (mLastScrollPos != Math.abs(getScrollPosition()))) {
	        		if (mLastScrollPos > Math.abs(getScrollPosition())) {
	        			/*
	        			 * We're scrolling DOWN
	        			 */
	        			mIsScrollingUp = false;
	        		} else {
	        			mIsScrollingUp = true;
	        		}
	        	}
	        }
	        
	        if(mView != null) {
		        // Within three action bar heights of offset, the banner is always hidden.
		        if (scrollPosition > Utils.getActionBarHeight(BeldetroApplication.getInstance()) * 3) {
		        	if (mIsScrollingUp) {
		        		hideView();
		        	}  else {
			        	showView();
			        }
		        } else {
		        	hideView();
		        }
	        }

	        mLastFirstVisibleItem = firstVisibleItem;
	        mLastScrollPos = Math.abs(getScrollPosition());
	        
			
		}
	}
	
	private void hideView() {
		/*
		 * Hide banner by animating it to the top
		 */
		ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mView, "y", -mView.getHeight());
		hideAnimator.setDuration(300);
		hideAnimator.setStartDelay(0);
		hideAnimator.start();
		
	}
	
	private void showView() {
		/*
		 * Show banner by animating it to bottom of ActionBar
		 */
		ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mView, "y", Utils.getActionBarHeight(BeldetroApplication.getInstance()));
		showAnimator.setDuration(300);
		showAnimator.setStartDelay(0);
		showAnimator.start();
		
	}
	
	private int getScrollPosition() {
		return mListView.getChildCount() != 0 ? mListView.getChildAt(0).getTop() : 0;
	}

}
