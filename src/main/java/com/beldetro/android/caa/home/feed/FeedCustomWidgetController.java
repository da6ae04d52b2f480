/*
 * Chooses which recommendation widget a feed shows and caches the widgets it creates.
 * getFeedWidgetType picks SHOWS or CELEBRITIES once and stores the choice in a static field shared
 * by all controllers. getWidgetInstanceForType lazily creates widgets through a factory tied to
 * this controller's feed id and title, and keeps them in an array indexed by enum ordinal.
 */
package com.beldetro.android.caa.home.feed;

import android.content.Context;

import com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;

import java.util.Random;

/**
 * Controller for obtaining the custom widget shown in a feed, keeping one
 * widget instance per widget type.
 */
public class FeedCustomWidgetController {

    /**
     * Because the field is static, every controller returns the same choice once one has been
     * made.
     */
    private static RecommendationWidgetContext.WidgetType sFeedWidgetType;

    private FeedRecommendationWidget.Factory mRecoWidgetFactory;
    private FeedRecommendationWidget[] mRecoWidgets;

    public FeedCustomWidgetController(final Context context) {
        // The factory receives a null feed id and title in this case.
        this(context, null, null);
    }

    public FeedCustomWidgetController(final Context context, final String feedId,
                                      final String feedTitle) {
        mRecoWidgetFactory = new FeedRecommendationWidget.Factory(context, feedId, feedTitle);
        // The array has one slot per WidgetType value, so every ordinal is a valid index.
        mRecoWidgets = new FeedRecommendationWidget
                [RecommendationWidgetContext.WidgetType.values().length];
    }

    public RecommendationWidgetContext.WidgetType getFeedWidgetType() {
        if (sFeedWidgetType == null) {
            // Pick shows or celebrities at random, once per process
            Random rand = new Random();
            // nextInt(2) returns 0 or 1, giving each type about even odds.
            final int rnd = rand.nextInt(2);
            if (rnd == 0) {
                sFeedWidgetType = RecommendationWidgetContext.WidgetType.SHOWS;
            } else {
                sFeedWidgetType = RecommendationWidgetContext.WidgetType.CELEBRITIES;
            }
        }
        return sFeedWidgetType;
    }

    public FeedRecommendationWidget getWidgetInstanceForType(
            final RecommendationWidgetContext.WidgetType type,
            final FeedDownloadManager downloadManager) {
        if (type == null) {
            return null;
        } else {
            int posOfType = type.ordinal();
            // Only the first request for a type creates a widget; later calls return that same
            // instance even if a different download manager is passed.
            if (mRecoWidgets[posOfType] == null) {
                mRecoWidgets[posOfType] = mRecoWidgetFactory.create(type, downloadManager);
            }
            return mRecoWidgets[posOfType];
        }
    }
}
