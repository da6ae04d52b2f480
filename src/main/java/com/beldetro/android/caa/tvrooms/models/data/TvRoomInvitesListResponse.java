/*
 * Null-safe reader for a paged invite list: with no rooms object, the invite list is null and
 * hasMore is false.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.List;

public class TvRoomInvitesListResponse {

	private static class TvRoomInvites {
		private List<InvitedTvRoom> rows;
		private boolean has_more;
	}

	private TvRoomInvites rooms;

	public List<InvitedTvRoom> getInvites() {
		return rooms == null ? null : rooms.rows; 
	}

	public boolean hasMore() {
		return rooms == null ? false : rooms.has_more;
	}

}
