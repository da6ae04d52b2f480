/*
 * Configures a recommendation widget that suggests shows to follow. It passes its icons, text
 * resources, the shows tab, a tracking location and a suggested-shows data source to the base
 * class, building that data source from the feed API, follow manager and event bus. Items get no
 * subtitle, and tapping one opens the entity detail screen for it.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.content.Context;
import android.view.View;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.ui.follow.FeedFollowDataSource;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;

import tracking.easytracker.beldetro.GaLocation;

public class ShowRecommendationWidgetContext extends RecommendationWidgetContext {

    /**
     * Kept so the click listeners, which are created later, have a context to start the detail
     * activity from.
     */
    private Context mContext;

    public ShowRecommendationWidgetContext(Context context, FeedApi feedApi, FollowManager followManager, Bus eventBus) {
        super(WidgetType.SHOWS,
                R.drawable.ic_follow_normal,
                R.drawable.ic_follow_active,
                R.string.reco_widget_show_title,
                R.string.reco_widget_show_subtitle,
                FollowMoreActivity.Tab.SHOWS,
                GaLocation.MY_TV,
                FeedFollowDataSource.createSuggestedShowsDataSource(feedApi, followManager, eventBus),
                true,
                0);
        mContext = context;
    }

    @Override
    public String getSubtitleForItem(Context mContext, Followable mFollowable) {
        // Returns null for every item, whatever the followable.
        return null;
    }

    @Override
    public View.OnClickListener getItemClickListener(final Followable followable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only feed descriptors open a detail screen, with the FEEDS tracking location; a
                // tap on any other followable does nothing.
                if (followable instanceof FeedDescriptor) {
                    EntityMasterDetailActivity.startActivity(mContext, (FeedDescriptor) followable, GaLocation.FEEDS);
                }
            }
        };
    }
}
