/*
 * Checks how PushNotification reads the string map a push carries. The type key is mapped to a
 * Type constant, the end time is parsed from a UTC timestamp, and fields such as actor, object and
 * target are read by key. Values that don't parse come back as null rather than raising errors.
 */
package com.beldetro.android.caa.notifications.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules a push's extras are read by: its type key, its reminder end time and the fields it carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushNotificationTest {

    @Test
    public void readsTypeTimeAndActorFromExtras() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("type", "tv_room.invite");
        extras.put("temporal_to", "2015-03-04T20:30:00Z");
        extras.put("actor_name", "Ann");
        extras.put("object_id", "room7");
        PushNotification push = new PushNotification(3, new Intent(), "Ann invited you", extras);

        // The dotted lower-case key selects its constant.
        assertEquals(PushNotification.Type.TV_ROOM_INVITE, push.getType());
        // The expected value is the UTC timestamp in temporal_to, expressed as epoch milliseconds.
        assertEquals(1425501000000L, push.getTemporalTo().getTime());
        assertEquals("Ann", push.getActorName());
        assertEquals("room7", push.getObjectId());
        // A key the map lacks gives null.
        assertNull(push.getTargetId());
    }

    @Test
    public void unknownTypeAndBadDateGiveNull() {
        Map<String, String> extras = new HashMap<String, String>();
        // Type keys match case-sensitively, so this upper-case key selects nothing.
        extras.put("type", "TV_ROOM.INVITE");
        // A string that is not a timestamp yields null instead of throwing.
        extras.put("temporal_to", "tomorrow");
        PushNotification push = new PushNotification(1, new Intent(), "text", extras);

        assertNull(push.getType());
        assertNull(push.getTemporalTo());
        // Type.parse can also be called on its own, here with the comment-like key.
        assertEquals(PushNotification.Type.TV_ROOM_COMMENT_LIKE, PushNotification.Type.parse("tv_room_comment.like"));
        // A null key parses to null.
        assertNull(PushNotification.Type.parse(null));
    }
}
