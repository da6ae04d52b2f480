/*
 * Factories for full-width divider views built in code. Each call returns a new, unattached View
 * with MATCH_PARENT width and a height read from a dimension resource.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;

public class ModuleUtils {
	/**
	 * Differs from the full divider only in its background, a drawable rather than a color
	 * resource; both use the list divider thickness.
	 */
	public static View getInsetHorizontalDivider(Context context) {
		View div = new View(context);
		div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.list_divider_thickness)));
		div.setBackgroundResource(R.drawable.bmy_list_divider);
		return div;
	}
	
	public static View getFullHorizontalDivider(Context context) {
		View div = new View(context);
		div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.list_divider_thickness)));
		div.setBackgroundResource(R.color.zbxLightGrayColor);
		return div;
	}  

	/**
	 * Takes its height from the master list view height dimension instead of the divider
	 * thickness, and uses a bordered background drawable.
	 */
	public static View getListViewDivider(Context context) {
		View view = new View(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.master_listview_height)));
		view.setBackgroundResource(R.drawable.bg_midgray_top_bottom_border_lightgray);
		return view;
	}  
}
