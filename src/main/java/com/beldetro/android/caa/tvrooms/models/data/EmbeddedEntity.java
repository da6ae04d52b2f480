/*
 * Describes one marked range inside a piece of text as a type, a character offset and a length,
 * with an EmbeddedEntityData holding the value the range points to, such as a user, feed, TV room,
 * hashtag or sticker. The type is kept as its JSON string and turned into an EmbeddedEntityType on
 * each read, so an unknown string survives but reads as null. Instances are passed between
 * components as Parcelables, with the data written field by field behind a presence byte.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.Sticker;

@SuppressWarnings("unused")
public class EmbeddedEntity implements Parcelable {

	/**
	 * The type is stored as the JSON string rather than the enum, so the value comes back
	 * unchanged even when parse does not recognise it.
	 */
	private String type;
	private int offset;
	private int length;
	private EmbeddedEntityData data;

	public EmbeddedEntity(EmbeddedEntityType type, int offset, int length, EmbeddedEntityData data) {
		this.type = type.getJsonRepresentation();
		this.offset = offset;
		this.length = length;
		this.data = data;
	}

	/**
	 * Parses on every call and returns null for a string that no constant matches.
	 */
	public EmbeddedEntityType getType() {
		return EmbeddedEntityType.parse(type);
	}

	public EmbeddedEntityData getEmbeddedEntityData() {
		return data;
	}

	public String getData() {
		// The null check is required because switching on a null enum throws a
		// NullPointerException. A POLL type, or a type whose field was never set, also yields
		// null.
		if (data != null && getType() != null) {
			switch (getType()) {
				case HASHTAG:
					return data.hashtag;
				case USER_MENTION:
					return data.user_id;
				case FEED_MENTION:
					return data.feed_id;
				case TV_ROOM_MENTION:
					return data.tv_room_id;
				case STICKER:
					return data.image_template;
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 when there is no data. Data that was not built from a sticker keeps the default
	 * of 0.
	 */
	public double getAspectRatio () {
		return data == null ? -1 : data.aspect_ratio;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public enum EmbeddedEntityType {
		USER_MENTION("mention"),
		FEED_MENTION("feed_mention"),
		TV_ROOM_MENTION("tv_room_mention"),
		HASHTAG("hashtag"),
		STICKER("sticker"),
		POLL("poll");

		private final String mJsonRepresentation;

		EmbeddedEntityType(String jsonRepresentation) {
			mJsonRepresentation = jsonRepresentation;
		}

		/**
		 * Linear search over the constants for an exact, case-sensitive match: "feed_mention"
		 * gives FEED_MENTION, while "Hashtag" gives null.
		 */
		public static EmbeddedEntityType parse(String jsonRepresentation) {
			for (EmbeddedEntityType type : values()) {
				if (type.getJsonRepresentation().equals(jsonRepresentation)) {
					return type;
				}
			}
			return null;
		}

		public String getJsonRepresentation() {
			return mJsonRepresentation;
		}
	}

	public static class EmbeddedEntityData {

		private static final String LOG_TAG = EmbeddedEntityData.class.getSimpleName();
		
		private String hashtag;
		private String user_id;
		private String feed_id;
		private String tv_room_id;
		private String sticker_id;
		private String name;
		private String image_template;
		private double aspect_ratio;

		/**
		 * Each factory sets only its own field and leaves the others null.
		 */
		public static EmbeddedEntityData createWithHashtag(String hashtag) {
			EmbeddedEntityData entity = new EmbeddedEntityData();
			entity.hashtag = hashtag;
			return entity;
		}

		public static EmbeddedEntityData createWithUserId(String userId) {
			EmbeddedEntityData entity = new EmbeddedEntityData();
			entity.user_id = userId;
			return entity;
		}

		public static EmbeddedEntityData createWithFeedId(String feedId) {
			EmbeddedEntityData entity = new EmbeddedEntityData();
			entity.feed_id = feedId;
			return entity;
		}

		public static EmbeddedEntityData createWithTvRoomId(String tvRoomId) {
			EmbeddedEntityData entity = new EmbeddedEntityData();
			entity.tv_room_id = tvRoomId;
			return entity;
		}

		/**
		 * Looks the sticker up through StickersManager. If it is not found, the error is logged
		 * and an empty data object is returned, so the entity has no sticker id, name, image or
		 * ratio.
		 */
		public static EmbeddedEntityData createWithSticker(String stickerId) {
			EmbeddedEntityData entity = new EmbeddedEntityData();
			Sticker sticker = BeldetroApplication.get(StickersManager.class).getStickerFromID(stickerId);
			if (sticker != null) {
				entity.sticker_id = sticker.getId();
				entity.name = sticker.getName();
				entity.image_template = sticker.getImageUrl();
				entity.aspect_ratio = sticker.getAspectRatio();
			} else {
				Log.e(LOG_TAG, "Unable to create sticker; sticker is probably not in user's stickers.");
			}
			return entity;
		}

		public String getStickerId() {
			return sticker_id;
		}
	}

// Parcelable implementation ---------------------------------------------------------------------

	private EmbeddedEntity(Parcel in) {
		// Read order: type, offset, length, presence byte, then the data fields, exactly as
		// writeToParcel writes them.
		type = in.readString();
		offset = in.readInt();
		length = in.readInt();

		// A byte of 1 means a data block follows. A byte of 0 means data was null, and nothing
		// more is read.
		if (in.readByte() == 1) {
			data = new EmbeddedEntityData();
			data.hashtag = in.readString();
			data.user_id = in.readString();
			data.feed_id = in.readString();
			data.tv_room_id = in.readString();
			data.sticker_id = in.readString();
			data.name = in.readString();
			data.image_template = in.readString();
			data.aspect_ratio = in.readDouble();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeInt(offset);
		dest.writeInt(length);

		// The presence byte comes before the data so that null data can be told apart from data
		// whose fields are null.
		if (data == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeString(data.hashtag);
			dest.writeString(data.user_id);
			dest.writeString(data.feed_id);
			dest.writeString(data.tv_room_id);
			dest.writeString(data.sticker_id);
			dest.writeString(data.name);
			dest.writeString(data.image_template);
			dest.writeDouble(data.aspect_ratio);
		}
	}

	public static final Parcelable.Creator<EmbeddedEntity> CREATOR
		= new Parcelable.Creator<EmbeddedEntity>() {

		public EmbeddedEntity createFromParcel(Parcel in) {
			return new EmbeddedEntity(in);
		}

		public EmbeddedEntity[] newArray(int size) {
			return new EmbeddedEntity[size];
		}
	};
}
