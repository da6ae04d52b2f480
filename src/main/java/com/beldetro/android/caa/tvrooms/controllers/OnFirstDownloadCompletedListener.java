package com.beldetro.android.caa.tvrooms.controllers;

/**
 * Classes may implement this interface in order to be notified the first time their data is downloaded on data source changes.
 *
 */
public interface OnFirstDownloadCompletedListener {

	/**
	 * Indicates the first download after a data source change is completed.
	 */
	void onFirstDownloadCompleted();
}
