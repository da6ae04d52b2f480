/*
 * Thumbnail of a download item, holding only its href string.
 */
package com.beldetro.android.caa.downloads;

public class DownloadsThumbnail {

	private String href;
	
	public String getHref() {
		return href;
	}
}
