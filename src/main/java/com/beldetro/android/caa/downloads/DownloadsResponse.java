/*
 * Downloads response body: a summary item list and the categorised item lists that
 * DownloadsManager filters.
 */
package com.beldetro.android.caa.downloads;

import java.util.List;

public class DownloadsResponse {

	private List<DownloadsItem> summary;
	private List<DownloadsCategory> categories;
	
	public List<DownloadsItem> getSummary() {
		return summary;
	}
	
	public List<DownloadsCategory> getCategories() {
		return categories;
	}
}
