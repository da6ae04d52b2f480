/*
 * Maps the content_type strings of feed items to constants, where each constant's label is the
 * exact wire string and also its toString. parse returns null for null or empty input and OTHER
 * for any unknown non-empty label.
 */
package com.beldetro.android.caa.home.feed.json;

import android.text.TextUtils;

import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public enum FeedContentType implements TvRoomsRoomActivity.IRef {
	
    ACTIVITY("activity"),
    ENTITY_FEED("entity_feed"),
    NEWS_FEED("news_feed"),
    SOCIAL_FEED("social_feed"),
    OTHER("other"),
    SHARE("share"),
    TV_ROOM_COMMENT("tv_room_comment"),
    USER_FEED("user_feed"),
    USER_TO_USER("user_to_user"),
    FEEDVERT("feedvert"),
    POLL("poll");

	private final String mLabel;
	
	FeedContentType(final String label) {
		mLabel = label;
	}
	
	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public String toString() {
		return mLabel;
	}
	
	/**
	 * Linear scan over the constants with case-sensitive matching; for example "Poll" gives OTHER,
	 * not POLL.
	 */
	public static FeedContentType parse(String value) {
		if (!TextUtils.isEmpty(value)) {
		    for (FeedContentType type : FeedContentType.values()) {
		        if (value.equals(type.getLabel())) {
		            return type;
		        }
		    }
		    return OTHER; //Other is default
		}
		return null;
    }

}
