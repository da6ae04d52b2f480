package com.beldetro.android.caa.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The feed home-screen widget. Widget updates rebuild each widget's view; the widget's own
 * broadcasts (item, login, refresh and follow clicks, refresh finished) go to
 * {@link FeedWidgetEventHandler}, which built them.
 */
public class FeedWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        FeedWidgetEventHandler eventHandler = FeedWidgetObjectFactory.getFeedWidgetEventHandler(context);
        eventHandler.onHandleIntent(intent, eventHandler);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FeedWidgetEventHandler eventHandler = FeedWidgetObjectFactory.getFeedWidgetEventHandler(context);
        for (int appWidgetId : appWidgetIds) {
            eventHandler.onUpdate(appWidgetId);
        }
    }
}
