package com.beldetro.android.caa.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.NewsFeedContext;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tracking.easytracker.beldetro.GaLocation;

/**
 * The recent stickers: the last ten used, newest first, kept over restarts; picking from the recent tab keeps the order.
 * A closed replies screen's stickers keyboard no longer follows the sets.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersManagerTest {

    private static Sticker sticker(int n) {
        return new Gson().fromJson("{\"sticker_id\":\"s" + n + "\",\"name\":\"n" + n + "\"}", Sticker.class);
    }

    private static List<String> ids(List<Sticker> stickers) {
        List<String> ids = new ArrayList<String>();
        for (Sticker s : stickers) {
            ids.add(s.getId());
        }
        return ids;
    }

    @Test
    public void recentsKeepTheLastTenUsedNewestFirst() {
        StickersManager manager = BeldetroApplication.get(StickersManager.class);
        StickerSet faces = new Gson().fromJson("{\"stickerset_id\":\"set-faces\",\"stickers\":[]}", StickerSet.class);
        manager.setUserStickersWithDefaultSets(Collections.singletonList(faces));
        manager.currentlySelectedStickersSetId = "set-faces";

        // the first one used puts the recent tab in front of the sets
        manager.addStickerToRecentStickers(sticker(1));
        assertEquals(StickersManager.RECENT_STICKERS_ID, manager.userStickers.get(0).getId());
        for (int n = 2; n <= 12; n++) {
            manager.addStickerToRecentStickers(sticker(n));
        }
        assertEquals(ids(manager.getRecentStickers().getStickers()).toString(), 10, manager.getRecentStickers().getStickers().size());
        assertEquals("s12", manager.getRecentStickers().getStickers().get(0).getId());
        assertEquals("s3", manager.getRecentStickers().getStickers().get(9).getId());

        // one used again moves to the front, and the list is what a restart reads back
        manager.addStickerToRecentStickers(sticker(7));
        List<String> recent = ids(manager.getRecentStickers().getStickers());
        assertEquals("[s7, s12, s11, s10, s9, s8, s6, s5, s4, s3]", recent.toString());
        assertEquals(recent, ids(BeldetroApplication.get(AppPreferences.class).getLastUsedStickers()));

        // picked from the recent tab itself, the order stays
        manager.currentlySelectedStickersSetId = StickersManager.RECENT_STICKERS_ID;
        manager.addStickerToRecentStickers(sticker(3));
        assertEquals(recent, ids(manager.getRecentStickers().getStickers()));
    }

    @Test
    public void aClosedRepliesScreensKeyboardTakesNoMoreSets() throws Exception {
        FeedTests.signUp();
        // the replies to the stand-in's first story, with its stickers keyboard open on the new user's sets
        Intent intent = new FeedItemRepliesActivity.IntentBuilder(RuntimeEnvironment.getApplication(),
                new NewsFeedContext(null, GaLocation.MY_TV), "c1").getIntent();
        ActivityController<FeedItemRepliesActivity> replies = Robolectric.buildActivity(FeedItemRepliesActivity.class, intent).setup();
        assertTrue(FeedTests.await(() -> replies.get().getOriginalPost() != null, 10000));
        replies.get().findViewById(R.id.feed_item_replies_stickers_button).performClick();
        ViewPager pager = (ViewPager) replies.get().findViewById(R.id.stickers_wrapper).findViewById(R.id.view_pager);
        StickersManager manager = BeldetroApplication.get(StickersManager.class);
        assertTrue(FeedTests.await(() -> manager.userStickers.size() > 0 && pager.getAdapter().getCount() == manager.userStickers.size(), 10000));
        int sets = manager.userStickers.size();

        // once the screen is closed, a sticker used elsewhere adds the recent tab to the sets but not to its keyboard
        replies.pause().stop().destroy();
        manager.addStickerToRecentStickers(sticker(1));
        assertEquals(sets + 1, manager.userStickers.size());
        assertEquals(sets, pager.getAdapter().getCount());
    }

    @Test
    public void aUserWithNoSetsAndNoRecentsLoadsWhileDefaultsAreFetched() {
        StickersManager manager = BeldetroApplication.get(StickersManager.class);
        manager.setUserStickersWithMoreRecentAndDefaults(new ArrayList<StickerSet>());
        assertEquals(0, manager.userStickers.size());
    }
}
