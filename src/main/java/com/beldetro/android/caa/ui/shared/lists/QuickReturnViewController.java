/*
 * Slides views pinned to the top or bottom of a list off screen in step with the list's scrolling,
 * and snaps them fully on or fully off once scrolling stops. onScrollStateChanged records a
 * baseline when a gesture starts. onScroll then moves every registered view by the pixel change of
 * the first row's top. The idle state posts SCROLL_FINISHED to the Handler. handleMessage runs
 * that snap and the delayed animateOnScreen/animateOffScreen requests, each of which becomes one
 * 200 ms AnimatorSet. mScrolling, mScrollY and mFirstVisibleListItem are shared across these paths
 * and reset by clearStateValues.
 */
package com.beldetro.android.caa.ui.shared.lists;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class QuickReturnViewController implements AbsListView.OnScrollListener, Handler.Callback {
	
	private static final String TAG = QuickReturnViewController.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Handler message codes. The AUTO_SCROLL messages carry a target view id in arg1.
	 */
	private static final int SCROLL_FINISHED = 1;
	private static final int AUTO_SCROLL_ON = 2; //animate views onto the screen
    private static final int AUTO_SCROLL_OFF = 3; //animate views off the screen
	
	/**
	 * The arg1 value that selects every registered view. Empty messages carry 0 in arg1, so they
	 * target all views.
	 */
	private static final int ALL_VIEWS = 0;
	
	public static enum Position {
		TOP, BOTTOM;
	}
	
	/**
	 * MOVING is set while views follow a drag. getCurrentViewState also reports it for a view that
	 * was never registered.
	 */
	public static enum ViewState {
		ON_SCREEN, OFF_SCREEN, MOVING;
	}
	
	private final AbsListView mListView;
	private final List<QuickReturnViewHolder> mViewHolders = Lists.newArrayList();
	
	/**
	 * True from the first touch or fling event of a gesture until a snap or an animation clears
	 * it. onScroll does nothing while it is false.
	 */
	private boolean mScrolling;
	private int mFirstVisibleListItem;
	/**
	 * The first row's top at the last applied move; mFirstVisibleListItem is the row that top
	 * belongs to.
	 */
	private int mScrollY;
	
	/**
	 * The running snap or auto animation, kept so that a newer animation or a new gesture can
	 * cancel it.
	 */
	private AnimatorSet mAnimatorSet;
	
	private final Handler mHandler;
	
	/**
	 * One listener is shared by all animations. The view-specific animate calls set it, and it is
	 * called at the end of each later animation until another such call replaces it.
	 */
	private AnimationEndListener mAnimationListener; 
	
	public QuickReturnViewController(AbsListView listView) {
		mListView = listView;
		// The Handler uses this object as its callback, so posted and delayed requests arrive in
		// handleMessage.
		mHandler = new Handler(this);
		
		ViewUtils.addOrSetOnScrollListener(listView, this);
	}
	
	public void addQuickReturnView(final View view, Position position, boolean shouldRotate, boolean startOffScreen) {
		
		// Holders start as ON_SCREEN and are kept in insertion order.
		final QuickReturnViewHolder viewHolder = new QuickReturnViewHolder(view, position, shouldRotate);
		mViewHolders.add(viewHolder);
		if( startOffScreen ) {
			viewHolder.setViewState(ViewState.OFF_SCREEN);
			// INVISIBLE keeps the view from flashing in place until it has been moved off screen.
			view.setVisibility(View.INVISIBLE);
			
			// Deferred through post because getTranslateTo reads the view height, which is 0
			// before layout. Without the delay the view would not move.
			view.post(new Runnable() {
				
				@Override
				public void run() {
					float translateTo = getTranslateTo(false, viewHolder);
					view.setTranslationY(translateTo);
					view.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public void animateOnScreen() {
		animateOnScreen(0);
	}
	
	public void animateOnScreen(long delay) {
    	// An empty message, so arg1 is 0 (ALL_VIEWS) and every view animates. It is dropped if a
    	// scroll is in progress when it arrives.
    	mHandler.sendEmptyMessageDelayed(AUTO_SCROLL_ON, delay);
    }
	
	public void animateOnScreen(View view) {
		animateOnScreen(view, 0);
	}
	
	public void animateOnScreen(View view, long delay) {
		animateOnScreen(view, delay, null);
	}
	
	public void animateOnScreen(View view, long delay, AnimationEndListener listener) {
		mAnimationListener = listener;
		Message msg = Message.obtain();
		msg.what = AUTO_SCROLL_ON;
		// Views are matched by id. A view whose id is 0 equals ALL_VIEWS and animates every view,
		// and all views sharing the same id animate together.
		msg.arg1 = view.getId();
		mHandler.sendMessageDelayed(msg, delay);
    }
	
	public void animateOffScreen() {
		animateOffScreen(0);
	}
	
	public void animateOffScreen(long delay) {
		mHandler.sendEmptyMessageDelayed(AUTO_SCROLL_OFF, delay);
	}
	
	public void animateOffScreen(View view) {
		animateOffScreen(view, 0);
	}
	
	public void animateOffScreen(View view, long delay) {
		animateOffScreen(view, delay, null);
	}
	
	public void animateOffScreen(View view, long delay, AnimationEndListener listener) {
		mAnimationListener = listener;
		Message msg = Message.obtain();
		msg.what = AUTO_SCROLL_OFF;
		msg.arg1 = view.getId();
		mHandler.sendMessageDelayed(msg, delay);
	}
	
	public ViewState getCurrentViewState(View view) {
		for( QuickReturnViewHolder viewHolder : mViewHolders ) {
			// The first holder with a matching id wins.
			if( viewHolder.getView().getId() == view.getId() ) {
				return viewHolder.getViewState();
			}
		}
		return ViewState.MOVING;
	}
	
	private void setViewStates(ViewState viewState) {
		for( QuickReturnViewHolder viewHolder : mViewHolders ) {
			viewHolder.setViewState(viewState);
		}
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch( scrollState ) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        	
        	// Only the first event of a gesture sets the baseline, so a touch scroll that turns
        	// into a fling keeps it. clearStateValues also cancels a running animation, so the
        	// views follow the list from wherever they stopped.
        	if( !mScrolling ) {
        		clearStateValues();
        		mScrollY = getScrollPosition();
        		mFirstVisibleListItem = mListView.getFirstVisiblePosition();
        		mScrolling = true;
        	}
        	// Cancels a pending snap so the views aren't snapped while the list is still moving.
        	mHandler.removeMessages(SCROLL_FINISHED);
        	
        	break;
        default: //OnScrollListener.SCROLL_STATE_IDLE,
        /* Although we might sometimes call sendEmptyMessage(SCROLL_FINISHED) multiple times 
         * consecutively (thus flooding the main thread with multiple identical messages), this 
         * is necessary, because we cannot easily detect ourselves that the list has finished  
         * scrolling. It is also necessary for the views to snap into the correct state (top or bottom)!
         */
			mHandler.sendEmptyMessage(SCROLL_FINISHED);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Ignores scroll callbacks outside a touch or fling gesture, for example after a snap has
		// cleared the state.
		if( !mScrolling ) { return; }
		
		int scrollY = getScrollPosition();
		// A new first row means child 0 is a different view whose top can't be compared with
		// mScrollY. The baseline is rebased and the views stay put for this event.
		if( firstVisibleItem != mFirstVisibleListItem ) { //Scrolled to next row. Don't do anything yet...
			mFirstVisibleListItem = firstVisibleItem;
			mScrollY = scrollY;
		}
		else { //Scrolled up or down in the same row as before (i.e. within a top-level item)
			// Example: the first row's top goes from -20 to -30 as the content moves up, so
			// translate = -20 - (-30) = 10. scrollViews then moves TOP views up by 10 and BOTTOM
			// views down by 10, toward hiding them.
			int translate = mScrollY - scrollY;
			if( translate != 0 && mScrolling ) {
				scrollViews( translate );
				mScrollY = scrollY;
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
        boolean result = true;
		
        switch( msg.what ) {
	        case SCROLL_FINISHED:
	    		clearStateValues();
	    		animateToRestingPlace();
	        	break;
	        case AUTO_SCROLL_ON:
	        	// Auto animations requested during a scroll are dropped, not retried.
	        	if(!mScrolling) {
	        		autoScroll(true, msg.arg1);
	        	}
	        	break;
	        case AUTO_SCROLL_OFF:
	        	if(!mScrolling) {
	        		autoScroll(false, msg.arg1);
	        	}
	        	break;
	        default:
	        	result = false;
	        }
		
		return result;
	}
	
	private void scrollViews(int translate) {
		for( QuickReturnViewHolder viewHolder : mViewHolders ) {
			int viewHeight = viewHolder.getViewHeightWithMargin();
			float newPosition;
			
			if( viewHolder.getPosition() == Position.TOP ) {
				newPosition = viewHolder.getView().getTranslationY() - translate;
				// TOP views are clamped to [-height, 0] and BOTTOM views to [0, height], where
				// height includes the outer margin. 0 means fully shown.
				newPosition = Math.min( Math.max( newPosition, -viewHeight ), 0 );
			}
			else { //Position BOTTOM
				newPosition = viewHolder.getView().getTranslationY() + translate;
				newPosition = Math.max( newPosition, 0 );
				newPosition = Math.min( newPosition, viewHeight );
			}
			viewHolder.getView().setTranslationY( newPosition );
			viewHolder.setViewState(ViewState.MOVING);
			
			if( viewHolder.shouldRotate() ) {
				// Rotation follows the hidden fraction: 0 when fully shown, -90 for a fully hidden
				// BOTTOM view (position = height) and +90 for a fully hidden TOP view (position =
				// -height).
				float rotation = (-90 * newPosition) / viewHeight;
				viewHolder.getView().setRotation(rotation);
			}
			
		}
	}
	
	private int getScrollPosition() {
		int result;
		
		// Top of the first visible child relative to the list, or 0 when the list is empty. It
		// turns negative as that row scrolls out of view.
		result = mListView.getChildCount() != 0 ? mListView.getChildAt(0).getTop() : 0;
		
		return result;
	}

	private void animateToRestingPlace() {
		QuickReturnViewHolder tallestViewHolder = getTallestViewHolder();
		if( tallestViewHolder != null ) {
			float translation = tallestViewHolder.getView().getTranslationY();
			// Integer division: a 90 px view gives a threshold of 60. A TOP view at -50 snaps back
			// on, and one at -70 snaps off. Near the top of the list (row 0 shown and scrolled
			// less than 60 px) the views always come back on.
			float scrollThreshold = 2 * tallestViewHolder.getViewHeightWithMargin() / 3;
			autoScroll( 
					Math.abs(translation) < scrollThreshold ||
					(mListView.getFirstVisiblePosition() == 0 && Math.abs(getScrollPosition()) < scrollThreshold )
				);
		}
	}
	
	/**
	 * Only VISIBLE views with a height above 0 count, and on a tie the earlier holder stays. Null
	 * when none qualify, which skips the snap.
	 */
	private QuickReturnViewHolder getTallestViewHolder() {
		int tallestHeight = 0;
		QuickReturnViewHolder tallest = null;
		
		for( QuickReturnViewHolder viewHolder : mViewHolders ) {
			if( viewHolder.getView().getVisibility() == View.VISIBLE ) {
				int height = viewHolder.getViewHeightWithMargin();
				if( height > tallestHeight ) {
					tallestHeight = height;
					tallest = viewHolder;
				}
			}
		}
		return tallest;
	}
	
	private void autoScroll(final boolean on) {
		autoScroll(on, ALL_VIEWS);
	}
	
	private void autoScroll(final boolean on, int viewId) {
		// Listeners are removed before cancel because cancel fires onAnimationEnd. Otherwise the
		// aborted animation would set the view states and call the end listener.
		stopAutoScroll();
		
		List<Animator> animators = createAutoScrollAnimators(on, viewId);
		
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(200);
		mAnimatorSet.playTogether(animators);
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// This also calls stopAutoScroll, which releases the set that has just finished.
				clearStateValues();
				setViewStates(on ? ViewState.ON_SCREEN : ViewState.OFF_SCREEN);
				if( mAnimationListener != null ) {
					mAnimationListener.onAnimationEnd(animation);
				}
			}
			
		});
		mAnimatorSet.start();
		
	}
	
	//TODO does it work if a view has top AND bottom position?
	private List<Animator> createAutoScrollAnimators(final boolean on, int viewId) {
		List<Animator> animators = Lists.newArrayList();
		
		for( final QuickReturnViewHolder viewHolder : mViewHolders ) {
			// ALL_VIEWS selects every holder; otherwise only holders whose view id matches are
			// animated.
			if( viewId != ALL_VIEWS && viewHolder.getView().getId() != viewId ) { continue; }
			int translateTo = getTranslateTo(on, viewHolder);
			
			// Only the end value is given, so the animation starts from the current translation
			// and a snap continues from wherever a drag left the view.
			ObjectAnimator translator = ObjectAnimator.ofFloat(viewHolder.getView(), "translationY", translateTo);
			animators.add(translator);
			
			if( viewHolder.shouldRotate() ) {
				int rotateTo = getRotateTo(on, viewHolder);
				
				ObjectAnimator rotator = ObjectAnimator.ofFloat(viewHolder.getView(), "rotation", rotateTo);
				animators.add(rotator);
			}
		}
		
		return animators;
	}

	private int getTranslateTo(boolean on, QuickReturnViewHolder viewHolder) {
		// Example with a height of 120 including margin: on gives 0 for both positions; off gives
		// 120 for BOTTOM and -120 for TOP.
		int translateTo = on ? 0 : viewHolder.getViewHeightWithMargin();
		translateTo = viewHolder.getPosition() == Position.TOP ? translateTo * -1 : translateTo;
		return translateTo;
	}

	private int getRotateTo(boolean on, QuickReturnViewHolder viewHolder) {
		// Matches the angles in scrollViews: off is -90 for BOTTOM and 90 for TOP.
		int rotateTo = on ? 0 : -90;
		rotateTo = viewHolder.getPosition() == Position.TOP ? rotateTo * -1 : rotateTo;
		return rotateTo;
	}
	
	private void stopAutoScroll() {
		if( mAnimatorSet != null ) {
			mAnimatorSet.removeAllListeners();
			mAnimatorSet.cancel();
			mAnimatorSet = null;
		}
	}
	
	/**
	 * Ends any animation and resets the gesture baseline, so the next touch or fling event starts
	 * a new gesture.
	 */
	private void clearStateValues() {
		stopAutoScroll();
		mFirstVisibleListItem = 0;
		mScrollY = 0;
		mScrolling = false;
	}

	
	/**
	 * Holds one registered view's position and rotate setting, plus the last state recorded for
	 * it.
	 */
	private static class QuickReturnViewHolder {
		private final View mView;
		private final Position mPosition;
		private final boolean mShouldRotate;
		
		private ViewState mViewState;
		
		public QuickReturnViewHolder( View view, Position position, boolean shouldRotate ) {
			mViewState = ViewState.ON_SCREEN;
			mView = view;
			mPosition = position;
			mShouldRotate = shouldRotate;
		}
		
		private View getView() {
			return mView;
		}
		
		private Position getPosition() {
			return mPosition;
		}
		
		private boolean shouldRotate() {
			return mShouldRotate;
		}
		
		private ViewState getViewState() {
			return mViewState;
		}
		
		private void setViewState(ViewState viewState) {
			mViewState = viewState;
		}
		
		private int getViewHeightWithMargin() {
			// Adds the margin on the side the view slides out through, so that the view clears it
			// when fully hidden.
			int height = mView.getHeight();
			
			if( mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
				height += mPosition == Position.TOP ? margins.topMargin : margins.bottomMargin;
			}
			return height;
		}
	}
	
	/**
	 * Receives the AnimatorSet that finished. It runs after the view states have been updated.
	 */
	public interface AnimationEndListener {
        public void onAnimationEnd(Animator animation);
    }
	
}
