package com.beldetro.android.caa.tvrooms.controllers;

/**
 * Classes may implement this interface to receive a callback on room joined.
 *
 */
public interface OnRoomJoinedListener {
	
	/**
	 * Called once per joined room.
	 * 
	 * @param broadcaster The broadcaster that owns the joined room.
	 * @param roomId The roomId of the joined room.
	 */
	void onRoomJoined(String broadcaster, String roomId);
}
