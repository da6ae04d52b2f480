/*
 * Holds one incoming push: a numeric id, the intent and text to show, and fields copied from a
 * string map of extras under fixed keys. The constructor does all the work once: "type" becomes a
 * Type constant through Type.parse, "temporal_to" becomes a Date through parseDate, and the
 * getters only return stored values. A missing string key leaves its field null, and a missing or
 * unknown type gives a null type.
 */
package com.beldetro.android.caa.notifications.models;

import android.content.Intent;

import java.util.Date;
import java.util.Map;

import misc.DateUtilsISO8601;

/**
 * Incoming Push notification data model
 */
public class PushNotification {
    private final int mId;

    private final Intent mIntent;
    private final String mText;

    private final String mBeldetroId;
    private final Type mType;
    private final String mAction;
    private final Date mTemporalTo;

    private final String mActorId;
    private final String mActorName;
    private final String mActorImage;

    private final String mObjectId;
    private final String mObjectType;

    private final String mTargetId;
    private final String mTargetType;

    /**
     * extras must be non-null, since get is called on it directly for every key.
     */
    public PushNotification(int id, Intent intent, String message, Map<String, String> extras) {
        mId = id;
        mIntent = intent;
        mText = message;

        mBeldetroId = extras.get("id");
        mType = Type.parse(extras.get("type"));
        mAction = extras.get("action");
        mTemporalTo = parseDate(extras.get("temporal_to"));

        mActorId = extras.get("actor_id");
        mActorName = extras.get("actor_name");
        mActorImage = extras.get("actor_image");

        mObjectId = extras.get("object_id");
        mObjectType = extras.get("object_type");

        mTargetId = extras.get("target_id");
        mTargetType = extras.get("target_type");
    }

    public int getId()
    {
        return mId;
    }

    public Intent getIntent()
    {
        return mIntent;
    }

    public String getText()
    {
        return mText;
    }

    public String getBeldetroId()
    {
        return mBeldetroId;
    }

    public Type getType()
    {
        return mType;
    }

    public String getAction()
    {
        return mAction;
    }

    public Date getTemporalTo()
    {
        return mTemporalTo;
    }

    public String getActorId()
    {
        return mActorId;
    }

    public String getActorName()
    {
        return mActorName;
    }

    public String getActorImage()
    {
        return mActorImage;
    }

    public String getObjectId()
    {
        return mObjectId;
    }

    public String getObjectType()
    {
        return mObjectType;
    }

    public String getTargetId()
    {
        return mTargetId;
    }

    public String getTargetType()
    {
        return mTargetType;
    }

    /**
     * Catches any Exception, not just ParseException, so malformed input yields null with a
     * printed stack trace.
     */
    private Date parseDate(String date) {
        Date temporalTo = null;
        try {
            temporalTo = DateUtilsISO8601.deserializeDate(date);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return temporalTo;
    }

    /**
     * Each constant is keyed by the dotted string that arrives in the "type" extra.
     */
    public static enum Type {
        BOOKINGS_REMINDER("bookings.reminder"),

        USER_FOLLOW("user.follow"),
        USER_MENTIONED("user.mentioned"),
        FRIEND_JOINED("friend.joined"),

        FRIEND_INVITE_TO_WATCH("friend.invite_to_watch"),
        FRIEND_INVITE_TO_WATCH_LATER("friend.invite_to_watch_later"),

        CONTENT_REPLY("content.reply"),
        CONTENT_LIKE("content.like"),

        TV_ROOM_INVITE("tv_room.invite"),
        TV_ROOM_COMMENT("tv_room.comment"),

        TV_ROOM_COMMENT_LIKE("tv_room_comment.like"),
        TV_ROOM_PING("tv_room.ping"),

        TV_ROOM_USER_JOINED("tv_room.user_joined");

        private String mKey;

        Type(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * The match is exact and case-sensitive: "content.like" gives CONTENT_LIKE, while
         * "Content.Like" or null gives null.
         */
        public static Type parse(String value) {
            for(Type type : values()) {
                if (type.getKey().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
