/*
 * Configures a recommendation widget that suggests users related to one feed, using a data source
 * keyed by the feed id and the users tab. The subtitle is formatted with the feed's name, and each
 * user item shows that user's description. No more button is offered, and tapping an item opens
 * the user's profile.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.follow.SuggestedUsersForFeedDataSource;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;

import tracking.easytracker.beldetro.GaLocation;

public class UserRecommendationForFeedWidgetContext extends RecommendationWidgetContext {

    private Context mContext;
    /**
     * Display name substituted into the subtitle string; the feed id itself goes only to the data
     * source.
     */
    private String mFeedName;

    public UserRecommendationForFeedWidgetContext(Context context, FeedApi feedApi, String feedId, String feedName) {
        super(WidgetType.USERS_FOR_FEED,
                R.drawable.ic_user_follow_normal,
                R.drawable.ic_user_follow_active,
                R.string.reco_widget_feed_users_title,
                R.string.reco_widget_feed_users_subtitle,
                FollowMoreActivity.Tab.USERS,
                GaLocation.FEED,
                new SuggestedUsersForFeedDataSource(feedApi, feedId),
                true,
                0);
        mContext = context;
        mFeedName = feedName;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        // Formats the inherited subtitle resource with the feed name as its single format
        // argument.
        return context.getString(mSubTitleRes, mFeedName);
    }

    @Override
    public String getSubtitleForItem(Context mContext, Followable followable) {
        if (followable instanceof User) {
            return ((User) followable).getDescription();
        }
        // Non-user followables get a null subtitle.
        return null;
    }

    @Override
    public boolean shouldShowMoreButton() {
        return false;
    }

    @Override
    public View.OnClickListener getItemClickListener(final Followable followable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.startActivity(mContext, followable.getId(), followable.getName());
            }
        };
    }
}
