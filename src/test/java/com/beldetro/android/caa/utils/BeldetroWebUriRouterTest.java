/*
 * Feeds web URLs to BeldetroWebUriRouter.getIntentForAction and checks the intent it builds.
 * Episode links open ProgrammeActivity with an episodeid extra, user links open ProfileActivity
 * with the user id, and hyphenated show links carry the BRAND entity type and the show id. Hosts
 * outside the accepted ones, and paths with too few or too many segments, give null.
 */
package com.beldetro.android.caa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links to the web site open the app's own screens: the segment each link shape names, on this TVC's hosts only. */
@RunWith(RobolectricTestRunner.class)
public class BeldetroWebUriRouterTest {

    /**
     * DefaultIntentType.NULL is passed, and the null test shows that an unmatched URL then yields
     * null.
     */
    private static Intent open(String url) {
        Context context = BeldetroApplication.getInstance();
        return BeldetroApplication.get(BeldetroWebUriRouter.class)
                .getIntentForAction(context, Uri.parse(url), false, BeldetroURIRouter.DefaultIntentType.NULL);
    }

    @Test
    public void linkShapesPickTheirSegments() {
        Intent episode = open("https://au.beamly.com/tv/episode/50101/the-first-storm");
        assertEquals(ProgrammeActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals("50101", episode.getStringExtra("episodeid"));
        // The longer shows/episodes shape, on a stage host, takes the last segment, 50102, as the
        // episode id, not the show's 101.
        assertEquals("50102", open("http://stage-au.beldetro.com/tv/shows/the-keepers/101/episodes/50102").getStringExtra("episodeid"));

        Intent user = open("https://au.beldetro.com/users/u9001");
        assertEquals(ProfileActivity.class.getName(), user.getComponent().getClassName());
        // Counts the extras whose value is the user id and expects exactly one, so the check does
        // not depend on the key name; on failure the message prints all extras.
        assertEquals(user.getExtras().toString(), 1, user.getExtras().keySet().stream().filter(k -> "u9001".equals(user.getExtras().get(k))).count());
    }

    @Test
    public void aHyphenatedShowLinkOpensTheShowsBrandPage() {
        Bundle extras = open("https://au.beamly.com/tv-shows/the-keepers/101").getExtras();
        // As with the user link, extras are matched by value, not by key: one must be
        // EntityType.BRAND and one the show id 101.
        assertTrue(extras.toString(), extras.keySet().stream().anyMatch(k -> EntityType.BRAND.equals(extras.get(k))));
        assertTrue(extras.toString(), extras.keySet().stream().anyMatch(k -> "101".equals(extras.get(k))));
    }

    @Test
    public void otherHostsAndShapesOpenNothing() {
        // Refused: a valid shape on a uk host, the same path on another domain, an episode link
        // with no id, and one with extra segments.
        assertNull(open("https://uk.beamly.com/tv/episode/50101"));
        assertNull(open("https://au.example.com/tv/episode/50101"));
        assertNull(open("https://au.beamly.com/tv/episode"));
        assertNull(open("https://au.beamly.com/tv/episode/1/2/3/4"));
    }
}
