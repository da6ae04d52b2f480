/*
 * Contract for post bodies that collect embedded entities: mentions identified by an id, and
 * stickers, each placed at a character position and length within the post.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity.EmbeddedEntityType;

public interface PostWithMentions {

	/**
	 * A mention covers the characters starting at position for length characters of the post text.
	 */
	void addMention(EmbeddedEntityType type, String id, int position, int length);

	void addSticker(EmbeddedEntityType type, Sticker sticker, int position, int length);

}
