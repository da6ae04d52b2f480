/*
 * Maps adapter positions to the child views a list currently has on screen, correcting for
 * ListView header rows so positions count data items only; both lookup methods get positions
 * through getPositionForView.
 */
package com.beldetro.android.caa.ui.shared;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.Collection;
import java.util.List;

public class AdapterViewUtils {

	/**
	 * Returns the first on-screen child for the position, or null when that position is scrolled
	 * off or absent, since the match list is then empty.
	 */
	public static View getVisibleViewForPosition(AbsListView list, int position) {
		List<View> visibleViewsForPositions = getVisibleViewsForPositions(list, Lists.newArrayList(position));
		View view = null;
		try {
			view = visibleViewsForPositions.get(0);
		} catch (IndexOutOfBoundsException e) {
			//  Oh. OK then, we won't find it
		}
		return view;
	}

	public static List<View> getVisibleViewsForPositions(AbsListView list, Collection<Integer> positions) {
		List<View> views = Lists.newArrayList();
		int childCount = list.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = list.getChildAt(i);
			// Header rows come back negative here, so they never match a non-negative position.
			int position = getPositionForView(list, child);
			if (positions.contains(position)) {
				views.add(child);
			}
		}
		return views;
	}

	public static int getPositionForView(AdapterView<?> list, View view) {
		int position = list.getPositionForView(view);
		if (list instanceof ListView) {
			// Example: with two headers, the first data row at raw position 2 becomes 0.
			position = position - ((ListView) list).getHeaderViewsCount();
		}
		return position;
	}

}
