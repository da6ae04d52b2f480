package com.beldetro.android.caa.tvrooms.controllers;

/**
 * Used when the user reaches a room from a cascade entry point,
 * where they may not be a member yet.
 */
public interface TvRoomsCascadeJoinRoomAction {
	/**
	 * Lets a screen reached from a cascade check membership before it offers the join dialog.
	 */
	public boolean isJoined();
	public void showJoinDialog();
}
