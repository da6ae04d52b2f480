/*
 * Loads a push's actor before the notification is finished. The user is fetched, then their square
 * profile image, which becomes the large icon. The subclass is then told through onUserLoaded,
 * whether or not the image arrived, or through onUserNotFound. Each of these must end with
 * notifyCallback. The loaded user is also kept in a field for subclasses.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserManager;

import images.ZeeImageLoader;

import com.android.volley.VolleyError;

/**
 * A factory for push notification relating an actor of type User. The {@link User} is fetched from
 * the server asynchronously and the user's profile image set as the large image of the notification.
 */
public abstract class UserPushNotificationFactory extends PushNotificationFactory {

    final UserManager mUserManager = BeldetroApplication.get(UserManager.class);

    /**
     * Set only on success; stays null when the user is not found.
     */
    User mUser;

    UserPushNotificationFactory() {
    }

    @Override
    void build(final NotificationCompat.Builder builder, final PushNotification pushNotification, final NotificationCallback callback) {
        final String userId = pushNotification.getActorId();
        mUserManager.loadUserAsync(userId, true, new UserManager.SimpleGetUserCallback() {
            @Override
            public void onGetUserSuccess(final User user) {
                mUser = user;

                final String template = user.getProfileImageUrl(true);
                // Square: a 96 px dimension gives 96 by 96.
                final String url = getImageUrl(template, R.dimen.push_notification_icon_size, false);
                mImageLoader.get(url, new ZeeImageLoader.ZeeImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An image failure still completes the notification, just without a large
                        // icon.
                        onUserLoaded(user, builder, pushNotification, callback);
                    }

                    @Override
                    public void onCacheMiss() {
                    }

                    @Override
                    public void onResponse(ZeeImageLoader.ImageContainer imageContainer, boolean immediate) {
                        builder.setLargeIcon(imageContainer.getBitmap());

                        onUserLoaded(user, builder, pushNotification, callback);
                    }
                });
            }

            @Override
            public void onGetUserNotFound() {
                onUserNotFound(builder, pushNotification, callback);
            }
        });
    }

    abstract void onUserLoaded(User user, NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback);

    abstract void onUserNotFound(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback);

}
