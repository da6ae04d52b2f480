/*
 * Request body for a room post: the text, an optional single UGC attachment, and a list of
 * embedded entities (mentions, hashtags, stickers) whose ranges point into the text. Mentions
 * clamp their range to the current text, so the text should be set before they are added. Adding a
 * sticker replaces the text with the sticker name in parentheses. getPollURL reads the attachment
 * map back and takes the URI from the first attachment.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity.EmbeddedEntityData;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity.EmbeddedEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TVRoomContentPostData implements PostWithMentions {

	private String content;
	private boolean tweet_link_shortened;
	/**
	 * Created on the first added entity, so it stays null for posts with none; entries keep
	 * insertion order.
	 */
	private List<EmbeddedEntity> embedded_entities;
	private HashMap<String, JsonElement[]> ugc;

	public TVRoomContentPostData(String content) {
		this.content = content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTweetLink(boolean isLinkShortened) {
		tweet_link_shortened = isLinkShortened;
	}

	/**
	 * Replaces any earlier attachment map with one holding a single-element array under
	 * "attachments".
	 */
	public void setUgc(JsonElement data) {
		ugc = new HashMap<String, JsonElement[]>();
		ugc.put("attachments", new JsonElement[] { data });
	}
	
	public void clearUgc() {
		ugc = null;
	}

	public HashMap<String, JsonElement[]> getUgc() {
		return ugc;
	}
	
	/**
	 * True only when the first entity added is a sticker; later entries are not checked.
	 */
	public boolean hasSticker() {
		return embedded_entities != null && embedded_entities.size() > 0 && embedded_entities.get(0) != null 
				&& embedded_entities.get(0).getType() == EmbeddedEntityType.STICKER;
	}
	
	/**
	 * Returns the "uri" member of the first element in the first map value, with every double
	 * quote removed, or null when there is no map or no such member.
	 */
	public String getPollURL() {
		String ret = null;
		if (ugc != null && ugc.values().size() > 0) {
			JsonElement[] ugcRaw = (JsonElement[]) ugc.values().toArray()[0];
			JsonObject jsonObject = (JsonObject) ((Object[]) ugc.values().toArray()[0])[0];
			if (ugcRaw != null && jsonObject != null && jsonObject.get("uri") != null) {
				// String.valueOf gives the JSON text of the element, so a string value "abc"
				// arrives with its surrounding quotes, and the replace strips them to abc.
				ret = String.valueOf(jsonObject.get("uri")).replace("\"", "");
			}
		}
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.beldetro.android.caa.tvrooms.models.data.PostWithMentions#addMention(com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity.EmbeddedEntityType, java.lang.String, int, int)
	 */
	@Override
	public void addMention(EmbeddedEntityType type, String id, int position, int length) {
		// Only user and feed mentions produce entity data; for any other type nothing is added.
		EmbeddedEntityData data = null;
		switch (type) {
			case USER_MENTION:
				data = EmbeddedEntityData.createWithUserId(id);
				break;
				
			case FEED_MENTION:
				data = EmbeddedEntityData.createWithFeedId(id);
				
			default:
				break;
		}
		
		// Example: with 12 characters of content, position 5 and length 10 reach past the end, so
		// length becomes 12 - 5 = 7.
		if (data != null) {
			// Validate the length (clamp it to the max valid value).
			length = (position + length > this.content.length()) ? (this.content.length() - position) : length;
			
			addEmbeddedEntity(new EmbeddedEntity(type, position, length, data));
		}
	}

	/**
	 * Unlike mentions, hashtag ranges are not clamped to the content length.
	 */
	public void addHashtag(String hashtag, int position, int length) {
		addEmbeddedEntity(new EmbeddedEntity(EmbeddedEntityType.HASHTAG, position, length, EmbeddedEntityData.createWithHashtag(hashtag)));
	}
	
	/* (non-Javadoc)
	 * @see com.beldetro.android.caa.tvrooms.models.data.PostWithMentions#addSticker(com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity.EmbeddedEntityType, com.beldetro.android.caa.stickers.json.Sticker, int, int)
	 */
	@Override
	public void addSticker(EmbeddedEntityType type, Sticker sticker, int position, int length) {
		EmbeddedEntityData data = null;
		
		// The entity stores only the sticker id; the given type is kept as passed.
		data = EmbeddedEntityData.createWithSticker(sticker.getId());

		if (data != null) {
			addEmbeddedEntity(new EmbeddedEntity(type, position, length, data));
		}
		
		// The post text becomes the sticker name in parentheses and any earlier text is dropped,
		// so entities added before this call keep ranges measured on the old text.
		this.content = "(" + sticker.getName() + ")";
	}
	
	private void addEmbeddedEntity(EmbeddedEntity embeddedEntity) {
		if (embedded_entities == null) {
			embedded_entities = new ArrayList<EmbeddedEntity>();
		}
			
		embedded_entities.add(embeddedEntity);
	}
}
