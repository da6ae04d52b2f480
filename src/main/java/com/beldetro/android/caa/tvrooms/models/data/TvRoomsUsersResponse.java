/*
 * Member list reply whose getter creates a missing wrapper and list on demand, plus a static
 * lookup of a member by id.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class TvRoomsUsersResponse {
	
	public static class TvRoomUserRows {
		private List<TvRoomUser> rows;
		
		public List<TvRoomUser> getUserRows() {
			if(rows == null) {
				rows = Lists.newArrayList();
			}
			return rows;
		}
		
		/**
		 * Linear search that returns the first member whose id equals the given id, or null when
		 * the list is null or has no match.
		 */
		public static TvRoomUser getUserModelByIdFrom(String id, List<TvRoomUser> tvRoomMembers) {
			TvRoomUser userModel = null;
			if(tvRoomMembers != null) {
				for(TvRoomUser currentUser : tvRoomMembers){
					if(currentUser.getUserId().equals(id)){
						userModel = currentUser;
						break;
					}
				}
			}
			return userModel;
		}
	}
	
	private TvRoomUserRows users;

	/**
	 * Never null; returns the stored list, so edits to it persist.
	 */
	public List<TvRoomUser> getTvRoomUsers() {
		if (users == null) {
			users = new TvRoomUserRows();
		}
		return users.getUserRows();
	}
	
}
