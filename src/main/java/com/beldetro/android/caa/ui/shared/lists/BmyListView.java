/*
 * A ListView that always uses the bmyListViewStyle theme attribute as its default style. Its
 * setAdapter overload for BmyListAdapter steers callers away from the deprecated plain ListAdapter
 * version.
 */
package com.beldetro.android.caa.ui.shared.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldetro.android.caa.R;

public class BmyListView extends ListView {
	
	public BmyListView(Context context) {
		// attrs is null here, so only the theme's bmyListViewStyle supplies attributes.
		super(context, null, R.attr.bmyListViewStyle);
	}
	
	public BmyListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.bmyListViewStyle);
	}
	
	public BmyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, R.attr.bmyListViewStyle);
	}
	
	@Override
	@Deprecated
	/** You probably wanted BmyListView.setAdapter(BmyListAdapter<?> adapter) ! */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Both overloads pass the adapter to ListView unchanged; they differ only in the declared
	 * parameter type.
	 */
	public void setAdapter(BmyListAdapter<?> adapter) {
		super.setAdapter(adapter);
	}
	
}
