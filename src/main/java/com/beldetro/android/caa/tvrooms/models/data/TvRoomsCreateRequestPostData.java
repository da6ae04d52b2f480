/*
 * Request body for creating a room; the constructor copies its arguments and turns the two enums
 * into their lowercase names.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.beldetro.android.caa.tvrooms.models.data.Nodes.NodeToCreate;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom.TvRoomPrivacyType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom.TvRoomState;

import java.util.List;

public class TvRoomsCreateRequestPostData {
	private String name;
	private String description;
	private String privacy;
	private String image_template;
	private List<NodeToCreate> nodes;
	private String room_state;
	private List<String> default_permissions;

	/**
	 * Through the enums' toString, PUBLIC becomes "public" and LOCKED_ALLOW_REPLIES becomes
	 * "locked_allow_replies"; a null privacy or roomState throws NullPointerException.
	 */
	public TvRoomsCreateRequestPostData(String name, String description, TvRoomPrivacyType privacy, String imageUrl, List<NodeToCreate> nodesToCreate, TvRoomState roomState) throws NullPointerException {
		this.name = name;
		this.description = description;
		this.privacy = privacy.toString();
		this.image_template = imageUrl;
		this.nodes = nodesToCreate;
		this.room_state = roomState.toString();
	}
}
