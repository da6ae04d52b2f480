/*
 * Holds the two ids sent as the POST body of postWatching, with field names written in snake_case.
 */
package com.beldetro.android.caa.user.connector.watching;

public class WatchingRequest {

	final String broadcastevent_id;
	final String masterbrand_id;

	public WatchingRequest(String broadcastEventId, String masterbrandId) {
		broadcastevent_id = broadcastEventId;
		masterbrand_id = masterbrandId;
	}

}
