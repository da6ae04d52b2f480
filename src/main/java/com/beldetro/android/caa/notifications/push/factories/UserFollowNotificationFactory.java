/*
 * Builds the follow notification once the base class has loaded the follower. The push text
 * becomes the big text; on Jelly Bean and later, if the user has a description, the push text
 * becomes the title and the description the big text. The follow state is kept in a field for
 * addActions, called from notifyCallback, to decide on a follow-back action.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;

import tracking.easytracker.beldetro.GaAction;

/**
 * A factory that creates a user profile notification for follow notifications. If the user is not
 * already being followed then the "follow-back" action is added.
 */
public class UserFollowNotificationFactory extends UserPushNotificationFactory {

    /**
     * Set in onUserLoaded before notifyCallback reads it. It stays false when the user is not
     * found, so follow-back is then offered.
     */
    private boolean mIsFollowingUser;

    @Override
    void onUserLoaded(User user, NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        mIsFollowingUser = user.isFollowing();

        final String text = pushNotification.getText(); // big text title
        setBigTextStyle(builder, text);

        final String description = user.getDescription(); // big text description
        // The second setBigTextStyle replaces the first, so the push text moves to the title
        // instead of being lost.
        if (isExpandedNotificationsSupported() && !TextUtils.isEmpty(description)) {
            builder.setContentTitle(text);

            setBigTextStyle(builder, description);
        }

        notifyCallback(builder, pushNotification, callback);
    }

    @Override
    void onUserNotFound(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        notifyCallback(builder, pushNotification, callback);
    }

    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);

        // Ticker shows the push text instead of the app name.
        final String ticker = pushNotification.getText();
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);

        addAction(builder, pushNotification);
    }

    private void addAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String userId = pushNotification.getActorId();
        final String name = pushNotification.getActorName();

        if (!mIsFollowingUser) {
            // Add "follow-back" action
            final Intent follow = ProfileActivity.getLaunchIntent(mApplication, userId, name, true);
            final String actionTitle = mApplication.getString(R.string.push_notifications_action_follow_back);
            final PendingIntent pendingIntentFollow = getPendingIntent(follow, pushNotification, GaAction.FOLLOW_BACK);
            builder.addAction(R.drawable.ic_menu_user_follow, actionTitle, pendingIntentFollow);
        }
    }

}
