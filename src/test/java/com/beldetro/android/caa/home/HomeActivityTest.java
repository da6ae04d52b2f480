package com.beldetro.android.caa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allavel.libs.undobar.UndoBar;
import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.home.HomeActivity.HomePanelType;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.feed.HideFeedItemTaskQueue;
import com.beldetro.android.caa.taskqueues.feed.HideFeedItemTaskService;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;
import com.beldetro.android.caa.ui.shared.MenuDrawerFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;

import epg.GuideFixture;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Home with its panels; the news feed loads (with its recommendations widget), refreshes on a pull,
 * pages on, takes a like, shares a story, and hides one with an undo, then for good (the hide reaches the back end);
 * home opened on Discover and, from the side menu, on My TV shows their items, and the user's own post is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Up before the app starts, which loads its config and guide from it. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
        NavigationController.instance().setUsingSlidingDrawer(NavigationController.SLIDE_IS_APP_DEFAULT, false);
    }

    @Test
    public void feedLoadsRefreshesPagesOnAndLikes() throws Exception {
        // the provider's guide restarts the app's services: sign up after that
        GuideFixture.loadGuide();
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

        // the recommendations widget among the stories: shows or celebrities to follow, whichever the app picked
        boolean shows = new FeedCustomWidgetController(home).getFeedWidgetType() == RecommendationWidgetContext.WidgetType.SHOWS;
        list.setSelection(RecommendationWidgetContext.WidgetType.SHOWS.getPosition());
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, shows ? "Follow shows" : "Follow celebs") != null
                && FeedTests.findText(root, shows ? "The Lighthouse Keepers" : "Ava Marlow") != null, 10000));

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
        hideRow(home, list, 0);
        String story = "Tonight on Harbour Street: the ferry finally arrives.";
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, story) == null, 10000));
        View undo = home.findViewById(com.allavel.libs.undobar.R.id.undoBar);
        assertEquals("Hidden from your feed", ((TextView) undo.findViewById(com.allavel.libs.undobar.R.id.message)).getText().toString());
        assertEquals(home.getResources().getDimensionPixelSize(com.allavel.libs.undobar.R.dimen.undo_bar_height), undo.getHeight());
        undo.findViewById(com.allavel.libs.undobar.R.id.button).performClick();
        list.setSelection(0);
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, story) != null, 10000));

        // hidden again and the bar let go: its service sends the hide, and the back end's feed leaves the story out
        hideRow(home, list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UndoBar.DEFAULT_DURATION_MS));
        Intent started = shadowOf(home.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(HideFeedItemTaskService.class.getName())).findFirst().get();
        Robolectric.buildService(HideFeedItemTaskService.class, started).create().startCommand(0, 1);
        HideFeedItemTaskQueue queue = BeldetroApplication.get(TaskQueueManager.class).getHideFeedItemTaskQueue();
        assertTrue(FeedTests.await(() -> queue.size() == 0, 10000));
        assertFalse(SocialTests.text("GET", "/connector/2/me/feed/news/content", AuthenticationFacade.getAccessToken(), null).contains(story));
    }

    @Test
    @Config(qualifiers = SocialTests.TALL_SCREEN)
    public void twoStoriesHiddenDuringOneFadeAreTheOnesTakenOut() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        HomeActivity home = AppDriver.start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        View root = home.getCurrentPanel().getFragment().getView();
        ListView list = (ListView) root.findViewById(R.id.list);
        String first = "Tonight on Harbour Street: the ferry finally arrives.";
        String second = "Who else is watching Harbour Street tonight?";
        String third = "Which show had the best finale this week?";
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, third) != null, 10000));

        // the second story hidden while the first one still fades out: those two go, the third stays
        hideRow(home, list, 0);
        hideRow(home, list, 1);
        assertTrue(FeedTests.await(() -> FeedTests.findText(root, first) == null && FeedTests.findText(root, second) == null, 10000));
        assertTrue(FeedTests.findText(root, third) != null);
    }

    /** Hides the story in this row from its menu, with the first reason the dialog offers, with no time let pass on the clock. */
    private static void hideRow(HomeActivity home, ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.feed_item_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(FeedContentMenu.ItemType.HIDE.getId()));
        home.getSupportFragmentManager().executePendingTransactions();
        ListView reasons = FeedTests.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
    }

    @Test
    public void discoverMyTvAndOwnPostDeleted() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        // the user's own post, sent from another phone
        SocialTests.call("POST", "/connector/1/me/wall/posts", AuthenticationFacade.getAccessToken(), "{\"content\":\"Off to the quiz tonight\"}");

        // the side menu on (Settings' "Use the side menu"); opened on Discover: its sections, a hero, the row beside it
        // and a list item
        NavigationController.instance().setUsingSlidingDrawer(true, false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, open(HomePanelType.DISCOVER)).setup();
        HomeActivity home = controller.get();
        assertEquals(HomePanelType.DISCOVER, home.getCurrentPanel().getPanelTypeEnum());
        View discover = home.getCurrentPanel().getFragment().getView();
        assertTrue(FeedTests.await(() -> FeedTests.findText(discover, "Featured") != null && FeedTests.findText(discover, "Garden Makeover") != null
                && FeedTests.findText(discover, "Harbour Street tops the ratings") != null, 10000));

        // My TV, picked from the side menu: today's shows for the user's guide
        ((ListView) home.findViewById(R.id.listview)).performItemClick(null, MenuDrawerFragment.MenuDrawerItem.MY_GUIDE.ordinal(), 0);
        controller.newIntent(AppDriver.nextStarted(home));
        assertEquals(HomePanelType.MY_GUIDE, home.getCurrentPanel().getPanelTypeEnum());
        View myTv = home.getCurrentPanel().getFragment().getView();
        assertTrue(FeedTests.await(() -> FeedTests.findText(myTv, "Quiz Night Live") != null && FeedTests.findText(myTv, "You follow this show") != null, 10000));

        // the feed: Delete from the own post's menu takes it out
        controller.newIntent(open(HomePanelType.FEED));
        View feed = home.getCurrentPanel().getFragment().getView();
        ListView list = (ListView) feed.findViewById(R.id.list);
        String post = "Off to the quiz tonight";
        assertTrue(FeedTests.await(() -> FeedTests.findText(feed, post) != null, 10000));
        list.getChildAt(0).findViewById(R.id.feed_item_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(FeedContentMenu.DELETE_ID));
        assertTrue(FeedTests.await(() -> FeedTests.findText(feed, post) == null && list.getAdapter().getCount() > 0, 10000));
    }

    @Test
    public void signingOutTakesTheUserOutOfTheSideMenu() throws Exception {
        GuideFixture.loadGuide();
        FeedTests.signUp();
        NavigationController.instance().setUsingSlidingDrawer(true, false);
        HomeActivity home = AppDriver.start(HomeActivity.class, open(HomePanelType.FEED));
        View drawer = (View) home.findViewById(R.id.listview).getParent();
        TextView name = (TextView) drawer.findViewById(R.id.user_name);
        assertTrue(FeedTests.await(() -> "Feed Tester".contentEquals(name.getText()), 10000));

        // signed out (as when the back end no longer knows the user): the side menu names nobody
        BeldetroApplication.get(AuthenticationFacade.class).logoutLocally();
        assertTrue(name.getText().toString(), FeedTests.await(() -> name.getText().length() == 0, 10000));
    }

    private static Intent open(HomePanelType panel) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.EXTRAS_FRAGMENT_TO_START_WITH, panel.ordinal());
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
