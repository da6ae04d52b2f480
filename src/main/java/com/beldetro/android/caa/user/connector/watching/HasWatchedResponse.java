/*
 * Holds the body of the watched-check reply: Gson fills mHasWatched from the JSON key "watched",
 * and it stays false when the key is absent.
 */
package com.beldetro.android.caa.user.connector.watching;

import com.google.gson.annotations.SerializedName;

public class HasWatchedResponse {

	@SerializedName("watched")
	private boolean mHasWatched;

	public boolean hasWatched() {
		return mHasWatched;
	}
}
