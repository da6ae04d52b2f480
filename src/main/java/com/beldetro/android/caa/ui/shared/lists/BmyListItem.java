/*
 * Read-only data that a list row displays: a title, a subtitle and an image URL.
 */
package com.beldetro.android.caa.ui.shared.lists;

public interface BmyListItem {
	
	String getTitle();
	String getSubtitle();
	String getImageUrl();
	
}
