/*
 * Provides FeedWidgetEventHandler instances through one lazily created factory object. Each call
 * builds a new handler, wired with the AppWidgetManager for the given context, a new
 * FeedWidgetViewUpdater and the EasyTracker from the application graph. Only the factory itself is
 * shared between calls.
 */
package com.beldetro.android.caa.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.beldetro.android.caa.BeldetroApplication;

import tracking.easytracker.beldetro.EasyTracker;

public class FeedWidgetObjectFactory {

    private static FeedWidgetObjectFactory sInstance;

    /**
     * The instance is created on the first call and returned on each later call.
     */
    public static FeedWidgetObjectFactory getInstance() {
        if (sInstance == null) {
            sInstance = new FeedWidgetObjectFactory();
        }
        return sInstance;
    }

    public static FeedWidgetEventHandler getFeedWidgetEventHandler(Context context) {
        return getInstance().createFeedWidgetEventListener(context);
    }

    public FeedWidgetEventHandler createFeedWidgetEventListener(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        FeedWidgetViewUpdater viewUpdater = new FeedWidgetViewUpdater(context, appWidgetManager);
        return new FeedWidgetEventHandler(context, appWidgetManager
                , viewUpdater, BeldetroApplication.get(EasyTracker.class));
    }
}
