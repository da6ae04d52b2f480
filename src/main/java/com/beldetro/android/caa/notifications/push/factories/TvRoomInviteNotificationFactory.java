/*
 * Builds the TV room invite notification. After the base class has handled the actor, it always
 * fetches the invited room and then its widescreen image, shown as a big picture over the push
 * text. A missing user, room or image still ends in notifyCallback, which sets a ticker naming the
 * actor and adds an action opening the actor's profile.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomManager;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.User;

import images.ZeeImageLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.GaAction;

/**
 * A factory that creates a user profile notification for TV rooms invite to watch. An action is
 * added to view the user's profile.
 */
public class TvRoomInviteNotificationFactory extends UserPushNotificationFactory {

    private static final String TAG = TvRoomInviteNotificationFactory.class.getSimpleName();

    private final TvRoomsRoomManager mTvRoomsRoomManager;

    /**
     * Each factory owns a room manager on the shared Volley queue and event bus.
     */
    TvRoomInviteNotificationFactory() {
        final Bus bus = BeldetroApplication.get(Bus.class);
        mTvRoomsRoomManager = new TvRoomsRoomManager(mVolleyRequestQueue, bus);
    }

    /**
     * The room is loaded whether or not the actor was found; the actor only affects the large
     * icon.
     */
    @Override
    void onUserLoaded(User user, NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        loadTvRoom(builder, pushNotification, callback);
    }

    @Override
    void onUserNotFound(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        loadTvRoom(builder, pushNotification, callback);
    }

    /**
     * A null room, a room request error or an image error gives a big picture style with only the
     * summary text, while a loaded image adds its bitmap. Each of these paths ends in
     * notifyCallback.
     */
    private void loadTvRoom(final NotificationCompat.Builder builder, final PushNotification pushNotification, final NotificationCallback callback) {
        final String text = pushNotification.getText(); // big pic summary text
        final String roomId = pushNotification.getTargetId();
        mTvRoomsRoomManager.loadRoomAsync(TAG, roomId, true, new Response.Listener<TvRoomsRoom>() {
            @Override
            public void onResponse(TvRoomsRoom room) {
                if (room == null) {
                    setBigPictureStyle(builder, text);
                    notifyCallback(builder, pushNotification, callback);
                } else {
                    final String template = room.getImageTemplate();
                    // Widescreen, so the height is half the width dimension.
                    final String url = getImageUrl(template, R.dimen.push_notification_big_picture_width, true);
                    mImageLoader.get(url, new ZeeImageLoader.ZeeImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setBigPictureStyle(builder, text);
                            notifyCallback(builder, pushNotification, callback);
                        }

                        @Override
                        public void onCacheMiss() {
                        }

                        @Override
                        public void onResponse(ZeeImageLoader.ImageContainer imageContainer, boolean immediate) {
                            setBigPictureStyle(builder, text, imageContainer.getBitmap());
                            notifyCallback(builder, pushNotification, callback);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setBigPictureStyle(builder, text);
                notifyCallback(builder, pushNotification, callback);
            }
        });
    }

    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);

        // Replaces the app-name ticker from createBuilder with the invite string naming the actor.
        final String ticker = mApplication.getString(R.string.push_notifications_ticker_tv_room_invite, pushNotification.getActorName());
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);

        addProfileAction(builder, pushNotification);
    }

    /**
     * Button titled with the actor's name that opens their profile, tagged OPEN_PROFILE for launch
     * tracking.
     */
    private void addProfileAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final String userId = pushNotification.getActorId();
        final String username = pushNotification.getActorName();

        final Intent profile = ProfileActivity.getLaunchIntent(mApplication, userId, username);
        final PendingIntent pendingIntentProfile = getPendingIntent(profile, pushNotification, GaAction.OPEN_PROFILE);

        builder.addAction(R.drawable.ic_stat_user, username, pendingIntentProfile);
    }

}
