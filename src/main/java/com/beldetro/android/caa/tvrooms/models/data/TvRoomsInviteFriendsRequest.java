/*
 * Request body that invites people to a room: a room id plus one Invitations object listing
 * invitee ids and email addresses by kind.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.List;

public class TvRoomsInviteFriendsRequest {

	/**
	 * The fields are only written; nothing in these classes reads them, hence the unused
	 * suppressions. Null lists are stored as given.
	 */
	@SuppressWarnings("unused")
	public static class Invitations {
		private List<String> twitter_ids;
		private List<String> facebook_ids;
		private List<String> beldetro_ids;
		private List<String> emails;

		public Invitations(List<String> beldetroIds, List<String> fbIds, List<String> emails) {
			this.beldetro_ids = beldetroIds;
			this.facebook_ids = fbIds;
			this.emails = emails;
		}
	}

	@SuppressWarnings("unused")
	private String room_id;
	@SuppressWarnings("unused")
	private Invitations to;

	public TvRoomsInviteFriendsRequest(String tvRoomId, Invitations invitations) {
		this.room_id = tvRoomId;
		this.to = invitations;
	}
}
