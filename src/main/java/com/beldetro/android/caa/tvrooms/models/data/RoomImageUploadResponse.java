/*
 * Read-only holder for an image upload reply: the outer object exposes one nested image record
 * whose URI, URI template and size list are returned as stored, or null when absent.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import java.util.List;

public class RoomImageUploadResponse {

	public static class RoomImage {
		private String uri;
		private String uri_template;
		private List<String> sizes;

		public String getUri() {
			return uri;
		}
		
		public String getUriTemplate() {
			return uri_template;
		}

		public List<String> getSizes() {
			return sizes;
		}
	}

	private RoomImage tvroom_image;

	public RoomImage getRoomImage() {
		return tvroom_image;
	}

}
