package com.beldetro.android.caa.tvrooms.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint.TvREndpointType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which address a rooms call goes to for a signed-out user: the public one, or none when it needs a user or an id. */
@RunWith(RobolectricTestRunner.class)
public class TvREndpointTest {

    private static final String PUBLIC = "http://127.0.0.1:18080/connectorPublic/";

    @Test
    public void signedOutCallsGoPublicOrNowhere() {
        assertEquals(PUBLIC + "2/feeds/tv_room/r1/content?tvc=au",
                new TvREndpoint(TvREndpointType.ROOM_COMMENTS_GET).setRoomId("r1").getUrl());
        assertEquals(PUBLIC + "1/feeds/tv_room/r1/users/joined?tvc=au&invite_id=i9",
                new TvREndpoint(TvREndpointType.ROOM_MEMBERS_GET).setRoomId("r1").setInviteId("i9").getUrl());
        // a room opened from a push says so
        assertEquals(PUBLIC + "2/feeds/tv_room/r1?tvc=au&present=false",
                new TvREndpoint(TvREndpointType.ROOM_INFO_GET).setRoomId("r1").getUrl(true));

        // these need a signed-in user, or an id that wasn't set
        assertNull(new TvREndpoint(TvREndpointType.JOIN_ROOM_PUT).setRoomId("r1").getUrl());
        assertNull(new TvREndpoint(TvREndpointType.CREATE_ROOM_POST).getUrl());
        assertNull(new TvREndpoint(TvREndpointType.ROOM_COMMENTS_GET).setRoomId("").getUrl());
        assertNull(new TvREndpoint(TvREndpointType.CURATED_ROOMS_GET).setBrandId("101").getUrl());
    }
}
