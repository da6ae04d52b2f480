/*
 * Supplies the celebrity settings for a recommendation widget: follow and check-mark icons, title
 * and subtitle strings, the celebrity tab of the follow-more screen, the MY_TV tracking location,
 * a suggested-celebs data source, item clicks turned on and a yellow image border. Item rows carry
 * no subtitle, and tapping an item opens that entity's detail screen.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.content.Context;
import android.view.View;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.ui.follow.FeedFollowDataSource;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;

import tracking.easytracker.beldetro.GaLocation;

public class CelebRecommendationWidgetContext extends RecommendationWidgetContext {

    public CelebRecommendationWidgetContext(FeedApi feedApi, FollowManager followManager, Bus bus) {
        // The data source is built here, once per context, so each widget made with this context
        // owns its own suggested-celebs list.
        super(WidgetType.CELEBRITIES, R.drawable.ic_user_follow_normal, R.drawable.ic_user_follow_active,
                        R.string.reco_widget_celebs_title, R.string.reco_widget_celebs_subtitle,
                        FollowMoreActivity.Tab.CELEBS, GaLocation.MY_TV,
                        FeedFollowDataSource.createSuggestedCelebsDataSource(feedApi, followManager, bus), true,
                        R.drawable.imageborder_yellow_thick);
    }

    /**
     * FeedRecommendationWidget hides the subtitle row when this returns null, since
     * TextUtils.isEmpty treats null as empty.
     */
    @Override
    public String getSubtitleForItem(Context context, Followable item) {
        // no subtitle for celebs
        return null;
    }

    @Override
    public View.OnClickListener getItemClickListener(final Followable followable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is started with EntityType.FEED, the item's id, name and image
                // URL, and the location held in this context's shared tracking template.
                new EntityMasterDetailActivity.IntentBuilder(v.getContext(), EntityType.FEED, followable.getId(),
                                getGaData().getLocation()).setName(followable.getName())
                                .setImageUrl(followable.getImageUrl()).startActivity();
            }
        };
    }

}
