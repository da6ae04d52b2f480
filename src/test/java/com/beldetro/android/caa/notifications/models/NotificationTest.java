/*
 * Builds inbox notifications from lenient JSON with Gson and checks what the model derives from
 * them: the shown message with its placeholders filled and the object's name coloured, the read
 * state, the sort order by creation time, and the activity a tap opens. Each test parses its own
 * notifications, so the tests share no state.
 */
package com.beldetro.android.caa.notifications.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules an inbox entry is shown and opened by: its placeholders, its read state, its order and its link. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Gson's fromJson reads leniently, which lets the fixtures use single quotes and unquoted
     * names.
     */
    private static Notification parse(String json) {
        return new Gson().fromJson(json, Notification.class);
    }

    @Test
    public void placeholdersTakeTheActorTargetAndObjectNames() {
        // Every {actor} takes the first actor's name, so the second actor is parsed but never
        // shown.
        Notification n = parse("{id:'n1', message:'{actor} replied to {actor} in {target} about {object}', state:'UNREAD',"
                + "actors:[{zuid:'7', name:'Ann'}, {zuid:'8', name:'Bob'}], target:{name:'Night Owls'}, object:{name:'the finale'}}");
        assertEquals("Ann replied to Ann in Night Owls about the finale", n.getDisplayableMessage().toString());
        // The UNREAD state reads as not read.
        assertFalse(n.isRead());

        // a placeholder with nothing to stand for stays as it is
        Notification bare = parse("{id:'n2', message:'{actor} and {target}', state:'sideways'}");
        // With no actors, target or object, the braces stay in the text untouched.
        assertEquals("{actor} and {target}", bare.getDisplayableMessage().toString());
        // Gson reads a state string that matches no constant as null instead of rejecting it.
        assertNull(bare.getState());
        assertNull(bare.getImageUrl());
        // setRead sets the read state even when the parsed state was null.
        bare.setRead(true);
        assertTrue(bare.isRead());
    }

    @Test
    public void theObjectNameIsDrawnInAVisibleColour() {
        SpannableString text = parse("{id:'n3', message:'{actor} invited you to {object}', actors:[{zuid:'7', name:'Ann'}],"
                + " object:{name:'Night Owls'}}").getDisplayableMessage();
        assertEquals("Ann invited you to Night Owls", text.toString());
        // The text before the object's name is a three-letter name, a space and "invited you to "
        // (4 + 15 = 19 characters), and the name is 10 long, so 19 to 29 covers exactly the name;
        // one span must lie there.
        ForegroundColorSpan[] spans = text.getSpans(19, 29, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // A non-zero alpha means the colour is not fully transparent.
        assertTrue(Color.alpha(spans[0].getForegroundColor()) > 0);
    }

    @Test
    public void newestFirstAndTheObjectLinkBeforeTheTargetLink() {
        // The older entry links through its object's URL; the newer one has an empty object URL
        // and a target URL.
        Notification older = parse("{id:'a', created:'2015-03-04T20:30:00Z', object:{url:'beldetro://user/id/42'}}");
        Notification newer = parse("{id:'b', created:'2015-03-05T08:00:00Z', object:{url:''}, target:{url:'beldetro://tv/rooms/room9'}}");
        List<Notification> inbox = new ArrayList<Notification>(Arrays.asList(older, newer));
        // Collections.sort uses Notification's own ordering, which must put the later creation
        // time first.
        Collections.sort(inbox);
        assertEquals(Arrays.asList(newer, older), inbox);

        // The user URL opens the profile screen, with the id taken from the URL's last segment,
        // 42.
        Intent profile = older.getOnClickIntent(BeldetroApplication.getInstance());
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("42", profile.getStringExtra(ProfileActivity.INTENT_EXTRA_USER_ID));
        // An empty object URL counts as none, so the target's room URL is used, and its last
        // segment, room9, becomes the room id.
        Intent room = newer.getOnClickIntent(BeldetroApplication.getInstance());
        assertEquals(TvRoomsRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("room9", room.getStringExtra("room_id"));
        // With neither an object nor a target there is nothing to open, and the intent is null.
        assertNull(parse("{id:'c'}").getOnClickIntent(BeldetroApplication.getInstance()));
    }
}
