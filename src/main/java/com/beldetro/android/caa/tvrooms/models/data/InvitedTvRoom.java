/*
 * A TV room reached through an invitation, adding the invite id, the inviting user, the user's
 * attribute strings and a local flag for an ignored invite.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.ArrayList;
import java.util.List;

public class InvitedTvRoom extends TvRoomsRoom {

	private String invite_id;
	private TvRoomUser inviter;
	private List<String> user_attrib;

	// Whether this invite has been ignored
	private boolean mInviteIgnored;

	public String getInviteId() {
		return invite_id;
	}

	public TvRoomUser getInviter() {
		return inviter;
	}

	public boolean isJoined() {
		return user_attrib != null && user_attrib.contains("joined");
	}

	/**
	 * Creates the attribute list on first use, adds "joined" only if it is absent, and removes one
	 * occurrence when clearing.
	 */
	public void setJoined(boolean joined) {
		if (user_attrib == null) {
			user_attrib = new ArrayList<>(5);
		}
		if (joined && !isJoined()) {
			user_attrib.add("joined");
		} else if (!joined) {
			user_attrib.remove("joined");
		}
	}

	public boolean isInviteIgnored() {
		return mInviteIgnored;
	}

	public void setInviteIgnored(boolean inviteIgnored) {
		mInviteIgnored = inviteIgnored;
	}
}
