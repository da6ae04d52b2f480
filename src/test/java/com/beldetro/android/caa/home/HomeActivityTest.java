package com.beldetro.android.caa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.FeedContentMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Job 5: home with its panels; the news feed loads, refreshes on a pull, pages on, takes a like, shares a story, and
 * hides one with an undo.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void feedLoadsRefreshesPagesOnAndLikes() throws Exception {
        FeedTests.signUp();
        HomeActivity home = AppDriver.start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        // the panels, as the action bar's tabs offer them; the feed is the one home opens on
        assertEquals(5, home.getPanelCount());
        assertEquals(HomeActivity.HomePanelType.FEED, home.getCurrentPanel().getPanelTypeEnum());
        View root = home.getCurrentPanel().getFragment().getView();
        ListView list = (ListView) root.findViewById(R.id.list);
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, "Tonight on Harbour Street: the ferry finally arrives.") != null, 10000));

        // pull to refresh: a drag down from the top of the list, let go
        PullToRefreshLayout ptr = (PullToRefreshLayout) root.findViewById(R.id.ptr_layout);
        drag(ptr, 10, 10 + ptr.getHeight());
        assertTrue(ptr.isRefreshing());
        assertTrue(FeedTests.await(() -> !ptr.isRefreshing(), 10000));

        // page on: showing the end of the list fetches the older stories
        int firstPage = list.getAdapter().getCount();
        list.setSelection(firstPage - 1);
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, "Cast Q and A this Friday, send your questions.") != null
                || list.getAdapter().getCount() > firstPage, 10000));

        // like the first story: its count goes up from the seed's 12
        list.setSelection(0);
        AppDriver.settle(300);
        View likes = list.getChildAt(0).findViewById(R.id.feed_item_like);
        likes.performClick();
        assertTrue(FeedTests.await(() -> FeedTests.findText(list.getChildAt(0), "13 likes") != null, 10000));

        // share it: the chooser offers the story's text and web address
        list.getChildAt(0).findViewById(R.id.feed_item_share).performClick();
        Intent chooser = AppDriver.awaitStarted(home, 10000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Tonight on Harbour Street: the ferry finally arrives.\nhttp://127.0.0.1:18080/feed/web/"));

        // hide it (a reason picked from the dialog), then undo: it comes back
        list.getChildAt(0).findViewById(R.id.feed_item_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(FeedContentMenu.ItemType.HIDE.getId()));
        FeedTests.await(() -> false, 200);
        ListView reasons = FeedTests.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        String story = "Tonight on Harbour Street: the ferry finally arrives.";
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, story) == null, 10000));
        View undo = home.findViewById(com.allavel.libs.undobar.R.id.undoBar);
        assertEquals("Hidden from your feed", ((TextView) undo.findViewById(com.allavel.libs.undobar.R.id.message)).getText().toString());
        undo.findViewById(com.allavel.libs.undobar.R.id.button).performClick();
        list.setSelection(0);
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, story) != null, 10000));
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
