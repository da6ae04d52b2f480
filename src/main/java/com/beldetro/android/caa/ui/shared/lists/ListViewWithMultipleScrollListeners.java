/*
 * Lets several scroll listeners share one ListView, which accepts a single OnScrollListener.
 * addOnScrollListener puts each listener into one lazily created OnScrollListenerCollection and
 * installs that collection as the list's listener. The collection then forwards each scroll
 * callback to its listeners in the order they were added.
 */
package com.beldetro.android.caa.ui.shared.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;

/**
 * A modified list view that keeps track of multiple scroll listeners added through
 * addOnScrollListener.
 *
 */
public class ListViewWithMultipleScrollListeners extends ListView {
	
	/**
	 * Created on the first add. It stays installed on the list even after all of its listeners are
	 * removed.
	 */
	private OnScrollListenerCollection mScrollListenerCollection;
	
	public ListViewWithMultipleScrollListeners(Context context) {
		super(context);
	}
	
	public ListViewWithMultipleScrollListeners(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListViewWithMultipleScrollListeners(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void addOnScrollListener(OnScrollListener scrollListener) {
		if( mScrollListenerCollection == null ) {
			mScrollListenerCollection = new OnScrollListenerCollection();
		}
		mScrollListenerCollection.add(scrollListener);
		
		// The same collection is re-installed on every add. This replaces any listener set earlier
		// through setOnScrollListener directly.
		setOnScrollListener(mScrollListenerCollection);
	}
	
	public void removeOnScrollListener(OnScrollListener scrollListener) {
		if( mScrollListenerCollection != null ) {
			// ArrayList.remove drops only the first matching entry, so a listener added twice
			// stays registered once.
			mScrollListenerCollection.remove(scrollListener);
		}
	}

	/**
	 * Fans each callback out to every stored listener in insertion order. An empty collection does
	 * nothing.
	 */
	static class OnScrollListenerCollection implements OnScrollListener {
		
		private ArrayList<OnScrollListener> mOnScrollListeners;
		
		public OnScrollListenerCollection() {
			mOnScrollListeners = Lists.newArrayList();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			for( OnScrollListener listener : mOnScrollListeners ) {
				listener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			for( OnScrollListener listener : mOnScrollListeners ) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
		
		private void add(OnScrollListener scrollListener) {
			mOnScrollListeners.add(scrollListener);
		}
		
		private void remove(OnScrollListener scrollListener) {
			mOnScrollListeners.remove(scrollListener);
		}
		
	}
	
}
