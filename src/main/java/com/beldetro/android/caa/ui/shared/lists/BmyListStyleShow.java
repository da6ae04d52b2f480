/*
 * List style for show rows: the show row layout, with a small missing-image drawable as the
 * default image.
 */
package com.beldetro.android.caa.ui.shared.lists;

import com.beldetro.android.caa.R;

public class BmyListStyleShow implements BmyListStyle {
	
	@Override
	public int getLayoutResId() {
		return R.layout.bmy_list_item_show;
	}

	@Override
	public int getDefaultImageResId() {
		return R.drawable.missing_image_small_with_bg;
	}

}
