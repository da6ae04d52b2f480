/*
 * Carries the fields of a request to share a watched broadcast event, with recipients, message
 * text and two flags. The constructor sets every field at once, and each setter overwrites one of
 * them afterwards. There are no getters, so nothing in the class reads its fields back.
 */
package com.beldetro.android.caa.user.connector.watching;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor replaces the empty list with beldetroIds as given, so "to" holds whatever the
 * caller passed, null included.
 */
public class ShareWatchingRequest {

	private List<String> to = new ArrayList<String>();
	private String message;
	private String broadcastevent_id;
	private String masterbrand_id;
	private boolean share_to_facebook;
	private boolean message_is_user_generated;

	public ShareWatchingRequest(String message, String broadcastevent_id, String masterbrand_id, boolean share_to_facebook,
			boolean message_is_user_generated, List<String> beldetroIds) {
		this.to = beldetroIds;
		this.message = message;
		this.broadcastevent_id = broadcastevent_id;
		this.masterbrand_id = masterbrand_id;
		this.share_to_facebook = share_to_facebook;
		this.message_is_user_generated = message_is_user_generated;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show up here; null is accepted.
	 */
	public void setTo(List<String> to) {
		this.to = to;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setBroadcastevent_id(String broadcastevent_id) {
		this.broadcastevent_id = broadcastevent_id;
	}

	public void setMasterbrand_id(String masterbrand_id) {
		this.masterbrand_id = masterbrand_id;
	}

	public void setShare_to_facebook(boolean share_to_facebook) {
		this.share_to_facebook = share_to_facebook;
	}

	public void setMessage_is_user_generated(boolean message_is_user_generated) {
		this.message_is_user_generated = message_is_user_generated;
	}

}
