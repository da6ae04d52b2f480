/*
 * Supplies the row layout and the default image resource used to build list rows.
 */
package com.beldetro.android.caa.ui.shared.lists;

public interface BmyListStyle {
	
	int getLayoutResId();
	int getDefaultImageResId();

}
