/*
 * List style for person rows: the person row layout, with the default avatar shown until a row's
 * image is set.
 */
package com.beldetro.android.caa.ui.shared.lists;

import com.beldetro.android.caa.R;

public class BmyListStylePerson implements BmyListStyle {
	
	@Override
	public int getLayoutResId() {
		return R.layout.bmy_list_item_person;
	}

	@Override
	public int getDefaultImageResId() {
		return R.drawable.avatar_default;
	}

}
