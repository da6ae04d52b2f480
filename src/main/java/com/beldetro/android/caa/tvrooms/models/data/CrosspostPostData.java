/*
 * Builds the body of a crosspost request: a comment text with its embedded mentions, a
 * CrosspostSource built from the shared FeedContent, and an optional destination. Callers create
 * it with the text, may call setDestination, and then add mentions whose offsets index into that
 * text.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.stickers.json.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a crosspost to send back to the API (see notes in CrosspostContentWrapper for more).
 */
public class CrosspostPostData implements PostWithMentions {

	private static class Destination {
		private String entity_type;
		private String entity_id;
	}

	/**
	 * The embedded entity list stays null until the first mention is added.
	 */
	private static class ContentWrapper {
		private String content;
		private List<EmbeddedEntity> embedded_entities;

		private void addEmbeddedEntity(EmbeddedEntity entity) {
			if (embedded_entities == null) {
				embedded_entities = new ArrayList<>();
			}
			embedded_entities.add(entity);
		}
	}

	private ContentWrapper comment = new ContentWrapper();
	private CrosspostSource source;
	private Destination destination;

	public CrosspostPostData(String content, FeedContent crosspostContent) {
		comment.content = content;
		source = new CrosspostSource(crosspostContent);
	}

	public void setDestination(String entityType, String entityId) {
		destination = new Destination();
		destination.entity_type = entityType;
		destination.entity_id = entityId;
	}

	@Override
	public void addMention(EmbeddedEntity.EmbeddedEntityType type, String data, int start, int length) {
		EmbeddedEntity.EmbeddedEntityData entityData = null;
		// Only user and feed mentions get entity data. Any other type leaves it null, and the call
		// then adds nothing.
		switch (type) {
			case USER_MENTION:
				entityData
					= EmbeddedEntity.EmbeddedEntityData.createWithUserId(data);
				break;
			case FEED_MENTION:
				entityData
					= EmbeddedEntity.EmbeddedEntityData.createWithFeedId(data);
				break;
		}

		if (entityData != null) {
			// Shorten the entity so it does not run past the end of the comment text.
			if (start + length > comment.content.length()) {
				// Example: with a 15-character text, start 10 and length 8, 10 + 8 = 18 > 15, so
				// length becomes 15 - 10 = 5.
				length = comment.content.length() - start;
			}
			comment.addEmbeddedEntity(new EmbeddedEntity(type, start, length, entityData));
		}
	}

	@Override
	public void addSticker(EmbeddedEntity.EmbeddedEntityType type, Sticker sticker, int start, int length) {
		// Not implemented for crossposts.
	}

}
