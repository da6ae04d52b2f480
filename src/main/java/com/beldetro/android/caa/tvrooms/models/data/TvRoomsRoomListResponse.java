/*
 * Paged room list reply: the outer object wraps the rows, a has-more flag and a marker string, and
 * the getters guard against a missing wrapper.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.ArrayList;
import java.util.List;

public class TvRoomsRoomListResponse {

	private static class TvRoomsRooms {
		private List<TvRoomsRoom> rows;
		private boolean has_more;
		private String marker;
		
		/**
		 * Creates and keeps an empty list when none was received.
		 */
		private List<TvRoomsRoom> getRooms() {
			if (rows == null) {
				rows = new ArrayList<TvRoomsRoom>();
			}
			return rows;
		}

		@Override
		public String toString() {
			return "TvRoomsMyRoomsInfoResponse [rows=" + rows + ", has_more=" + has_more + ", marker=" + marker + "]";
		}
	}

	private TvRoomsRooms rooms;

	/**
	 * Never null: creates the wrapper and list as needed and returns the stored list, so changes
	 * to it persist in this response.
	 */
	public List<TvRoomsRoom> getRooms() {
		if (rooms == null) {
			rooms = new TvRoomsRooms();
		}
		return rooms.getRooms();
	}

	/**
	 * False when no rooms object exists; a wrapper created by getRooms also reads false here, and
	 * getMarker likewise returns null.
	 */
	public boolean hasMore() {
		return rooms == null ? false : rooms.has_more;
	}

	public String getMarker() {
		return rooms == null ? null : rooms.marker;
	}

	@Override
	public String toString() {
		return "TvRoomsMyRoomsInfoResponse [rooms=" + rooms + "]";
	}

}
