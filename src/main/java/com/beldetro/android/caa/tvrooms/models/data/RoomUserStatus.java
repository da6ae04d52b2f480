/*
 * Describes a user's standing in a room from two string lists. Attribute flags answer the joined,
 * admin and blocked checks, and permission names are mapped onto the permission enum on demand.
 * Neither list is required; a missing list reads as no flags or no permissions.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class RoomUserStatus {
	private List<String> attribs;
	private List<String> permissions;

	/**
	 * Each flag check is an exact, case-sensitive list lookup, false when the attribute list is
	 * absent.
	 */
	public boolean isJoined() {
		return attribs != null && attribs.contains("joined");
	}
	
	public boolean isAdmin() {
		return attribs != null && attribs.contains("admin");
	}
	
	public boolean isBlocked() {
		return attribs != null && attribs.contains("blocked");
	}

	public enum TvRoomUserPermissions {
		WRITE_COMMENT, REMOVE_COMMENT, WRITE_REPLY, REMOVE_REPLY, POST_UGC, BLOCK_USER, UNBLOCK_USER, LIST_BLOCKED_USERS, 
		ASSIGN_ROLE, EDIT_ROOM, INVITE_OTHERS, SET_CUSTOM_ROOM_IMAGE;
		
		/**
		 * Matches the enum name ignoring case, so "write_comment" yields WRITE_COMMENT; any other
		 * string yields null.
		 */
		public static TvRoomUserPermissions parse(String input) {
			for (TvRoomUserPermissions value : TvRoomUserPermissions.values()) {
				if (value.name().compareToIgnoreCase(input) == 0) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Builds a fresh set on every call, dropping unknown names and collapsing duplicates:
	 * ["post_ugc", "POST_UGC", "foo"] gives {POST_UGC}.
	 */
	public Set<TvRoomUserPermissions> getPermissions() {
		EnumSet<TvRoomUserPermissions> enumSet = EnumSet.noneOf(TvRoomUserPermissions.class);
		if (permissions != null && !permissions.isEmpty()) {
			for(String permission : permissions) {
				TvRoomUserPermissions parsedPermission = TvRoomUserPermissions.parse(permission);
				if (parsedPermission != null) {
					enumSet.add(parsedPermission);
				}
			}
		}
		
		return enumSet;
	}
	
	/**
	 * Reparses the whole permission list on each check.
	 */
	public boolean hasPermission(TvRoomUserPermissions permission) {
		return getPermissions().contains(permission);
	}
	
}
