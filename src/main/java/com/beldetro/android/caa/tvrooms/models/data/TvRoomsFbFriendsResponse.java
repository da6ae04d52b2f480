/*
 * Read-only model of a friend list reply. Each friend has an id, a name and a picture nested two
 * levels deep, and the picture URL getters pass null through when any level is missing.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.List;

public class TvRoomsFbFriendsResponse {
	public static class FacebookPicture {
		private String url;
		public String getUrl() {
			return url;
		}
	}
	public static class FacebookPictureData {
		private FacebookPicture data;
		public String getUrl() {
			return data != null ? data.getUrl() : null;
		}
	}
	public static class FacebookFriend {
		private String id;
		private String name;

		private FacebookPictureData picture;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPictureUrl() {
			return picture != null ? picture.getUrl() : null;
		}
	}

	private List<FacebookFriend> data;

	/**
	 * Returns the stored list itself, or null when the reply had none.
	 */
	public List<FacebookFriend> getFriendList() {
		return data;
	}

}
