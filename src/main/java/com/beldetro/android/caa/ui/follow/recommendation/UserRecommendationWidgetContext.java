/*
 * Configures a recommendation widget that suggests users in general, with the users tab, the MY_TV
 * tracking location and a suggested-users data source built from the feed API. User items show
 * their description as subtitle, and tapping any item opens that followable's profile by id and
 * name.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.follow.SuggestedUsersDataSource;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;

import tracking.easytracker.beldetro.GaLocation;

public class UserRecommendationWidgetContext extends RecommendationWidgetContext {

    /**
     * Held for starting the profile activity from click listeners returned later.
     */
    private Context mContext;

    public UserRecommendationWidgetContext(Context context, FeedApi feedApi) {
        super(WidgetType.USERS,
                R.drawable.ic_user_follow_normal,
                R.drawable.ic_user_follow_active,
                R.string.reco_widget_users_title,
                R.string.reco_widget_users_subtitle,
                FollowMoreActivity.Tab.USERS,
                GaLocation.MY_TV,
                new SuggestedUsersDataSource(feedApi),
                true,
                0);
        mContext = context;
    }

    @Override
    public String getSubtitleForItem(Context mContext, Followable followable) {
        if(followable instanceof User){
            return ((User)followable).getDescription();
        }
        // Any followable that is not a User gets a null subtitle.
        return null;
    }

    @Override
    public View.OnClickListener getItemClickListener(final Followable followable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored context field, since this listener is built without a context
                // parameter.
                ProfileActivity.startActivity(mContext, followable.getId(), followable.getName());
            }
        };
    }
}
