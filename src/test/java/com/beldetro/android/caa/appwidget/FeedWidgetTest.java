/*
 * Tests the feed widget through Robolectric's AppWidgetManager shadow. createWidget runs the
 * provider's update, and getViewFor returns the view the widget shows. The rows come from the
 * factory FeedWidgetService returns. Factory calls that read the feed go through offMainThread, so
 * the main looper can keep delivering network responses while those calls block. The signed-in
 * tests call FeedTests.signUp first; the signed-out test only starts the back end.
 */
package com.beldetro.android.caa.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The home-screen widget lists the news feed's stories (those with a title and a picture); signed out, it asks
 * to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedWidgetTest {

    @Test
    public void widgetListsTheFeedsPictureStories() throws Exception {
        FeedTests.signUp();
        Application app = RuntimeEnvironment.getApplication();
        // Creating the widget runs FeedWidgetProvider's update for the new id, which fills in the
        // layout the next lines read.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FeedWidgetProvider.class, R.layout.feed_widget_layout);

        // the provider's update shows the signed-in widget: the stack, the refresh button, no login view
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // Signed in, the provider shows the story stack and the refresh button.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.stack_view).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh_button).getVisibility());

        // the stack's rows come from the widget service, which reads the feed off the main thread
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(FeedWidgetService.class)
                .onGetViewFactory(new Intent(app, FeedWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate comes before onDataSetChanged, the order a widget host uses.
        rows.onCreate();
        // onDataSetChanged blocks until the feed has been read. Run on the test thread, it would
        // hold the main looper that has to deliver the responses.
        offMainThread(rows::onDataSetChanged);

        // Two rows: only the feed's stories with both a title and a picture are listed.
        assertEquals(2, rows.getCount());
        // A one-element array lets the lambda on the other thread hand the row back.
        RemoteViews[] first = new RemoteViews[1];
        offMainThread(() -> first[0] = rows.getViewAt(0));
        // apply inflates the RemoteViews into a real view, so its title and image can be read.
        View row = first[0].apply(app, null);
        assertEquals("Harbour Street: episode 12 preview", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A drawable on the photo view shows the row's picture was loaded.
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void signedOutWidgetAsksToSignIn() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FeedWidgetProvider.class, R.layout.feed_widget_layout);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // Signed out, the stack is hidden, and the loading view carries the sign-in prompt
        // instead.
        assertEquals(View.GONE, widget.findViewById(R.id.stack_view).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.loading_view).getVisibility());
        assertEquals("Sign in to Beldetro", ((TextView) widget.findViewById(R.id.empty_title)).getText().toString());

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(FeedWidgetService.class)
                .onGetViewFactory(new Intent(app, FeedWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        offMainThread(rows::onDataSetChanged);
        // Signed out, the data load yields no rows.
        assertEquals(0, rows.getCount());
    }

    @Test
    public void eachWidgetsRowClicksCarryItsOwnId() throws Exception {
        FeedTests.signUp();
        Application app = RuntimeEnvironment.getApplication();
        // Two widgets at once, to check that their click templates don't share an id.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(FeedWidgetProvider.class, R.layout.feed_widget_layout, 2);

        // the stack keeps the template its rows' clicks are sent through
        for (int widgetId : ids) {
            View stack = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.stack_view);
            // The stack's tag holds the PendingIntent template; its saved intent must carry this
            // widget's own id, and the -1 default makes a missing extra fail.
            assertEquals(widgetId, shadowOf((PendingIntent) stack.getTag()).getSavedIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    /** Runs what a widget host runs on a binder thread, while the main looper delivers the network's answers. */
    private static void offMainThread(Runnable work) {
        Thread thread = new Thread(work);
        // A daemon thread can't keep the JVM alive if the work never returns.
        thread.setDaemon(true);
        thread.start();
        // waitFor runs the main looper while the thread works; its false result after 20 seconds
        // is ignored, so the caller's assertions then check whatever state was reached.
        AppDriver.waitFor(() -> !thread.isAlive(), 20000);
    }
}
