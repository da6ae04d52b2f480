/*
 * Signs up a new user and checks the default and user sticker sets that StickersManager downloads.
 * It then opens the preview dialog for a set parsed from JSON, as an entity page would, and adds
 * it. The test then polls the user's sets until the new set shows up second, after the user's
 * first set.
 */
package com.beldetro.android.caa.stickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.stickers.json.StickersResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * Stickers downloaded (a new user has the default sets), another set previewed the way an entity page offers it (its
 * stickers shown) and added: the user's sets then hold it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersPreviewDialogActivityTest {

    /**
     * Fetches the user's sets or the global defaults through the StickersManager callback. It
     * waits until either callback method runs, for up to ten seconds; after an error the returned
     * list is empty.
     */
    private static List<StickerSet> load(boolean mine) {
        List<StickerSet> sets = new ArrayList<StickerSet>();
        // A one-element array, because the anonymous callback and the lambda can only capture
        // effectively final locals yet must share this flag.
        boolean[] done = new boolean[1];
        StickersManager.Callback callback = new StickersManager.Callback() {
            @Override
            public void onStickersLoaded(StickersResponse response) {
                sets.addAll(response.getStickerSets());
                done[0] = true;
            }

            @Override
            public void onStickersError() {
                done[0] = true;
            }
        };
        if (mine) {
            BeldetroApplication.get(StickersManager.class).getStickerSetsForCurrentUser(callback);
        } else {
            BeldetroApplication.get(StickersManager.class).getDefaultStickerSetsGlobal(callback);
        }
        assertTrue(FeedTests.await(() -> done[0], 10000));
        return sets;
    }

    @Test
    public void previewedSetIsAddedToTheUsersSets() throws Exception {
        FeedTests.signUp();
        assertEquals("set-faces", load(false).get(0).getId());
        // A new user starts with exactly one set of their own.
        assertEquals(1, load(true).size());

        // Two stickers, the second with an aspect ratio of 0.5; both image templates carry width
        // and height placeholders for the preview to fill.
        StickerSet tv = new Gson().fromJson("{\"stickerset_id\":\"set-tv\",\"name\":\"TV time\",\"stickers\":["
                + "{\"sticker_id\":\"st-popcorn\",\"name\":\"popcorn\",\"image_template\":\"http://127.0.0.1:18080/feed/img/p.png?w={width}&h={height}\"},"
                + "{\"sticker_id\":\"st-remote\",\"name\":\"remote\",\"aspect_ratio\":0.5,\"image_template\":\"http://127.0.0.1:18080/feed/img/r.png?w={width}&h={height}\"}]}",
                StickerSet.class);
        Activity entityPage = Robolectric.buildActivity(Activity.class).setup().get();
        StickersPreviewDialogActivity.startActivity(entityPage, tv, "b-harbour");
        StickersPreviewDialogActivity preview = (StickersPreviewDialogActivity) AppDriver.startNamed(shadowOf(entityPage).getNextStartedActivity());
        assertEquals("Add the TV time stickers to your keyboard",
                ((TextView) preview.findViewById(R.id.stickers_preview_subtitle)).getText().toString());
        // The preview lays the stickers out in a GridView inside its pager; a child count of two
        // means both stickers were shown.
        assertTrue(FeedTests.await(() -> FeedTests.find(preview.findViewById(R.id.view_pager), GridView.class) != null
                && FeedTests.find(preview.findViewById(R.id.view_pager), GridView.class).getChildCount() == 2, 10000));

        preview.findViewById(R.id.stickers_preview_add_button).performClick();
        assertTrue(preview.isFinishing());
        // The add is not seen at once, so each poll calls load, which itself waits for the fetch,
        // until the user holds two sets.
        assertTrue(FeedTests.await(() -> load(true).size() == 2, 10000));
        assertEquals("set-tv", load(true).get(1).getId());
    }
}
