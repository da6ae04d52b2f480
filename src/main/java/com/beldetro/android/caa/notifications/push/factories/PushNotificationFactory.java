/*
 * Turns a PushNotification into an Android Notification and hands it to a NotificationCallback.
 * newInstance picks a subclass by type. The public build drops empty, foreground and past-reminder
 * pushes, then prepares a builder with shared defaults. It then either stacks the text into an
 * inbox summary or passes the builder to the subclass's build, which may load data asynchronously
 * before calling notifyCallback. A static id-to-text map, shared by all factories, records shown
 * notifications so later ones can stack them. The Volley queue is started on build and may be
 * stopped once the notification is delivered.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.notifications.push.PushNotificationBuilder;
import com.beldetro.android.caa.notifications.push.PushNotificationDeleteReceiver;
import com.beldetro.android.caa.ui.notifications.NotificationsActivity;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import images.ZeeImageLoader;

import java.util.Map;
import java.util.Random;

import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.event.AppLaunchEvent;

/**
 * Base class for the push notification factories. All extending factory classes can be instantiated
 * using newInstance.
 * <p/>
 * The factories are responsible of the following:
 * <ul>
 * <li>Build a {@link NotificationCompat.Builder} object with some basic properties (icon, ticker,
 * auto cancel, content, sound param, lights param etc) and callback to the caller so as to issue a
 * new notification with the supplied notification id.</li>
 * <li>Load all resources that are required. For example a notification may require an image and at
 * the same the description of a beldetro user. The caller should not know anything about all these
 * requests. Once every request is completed the
 * {@link com.beldetro.android.caa.notifications.push.factories.PushNotificationFactory.NotificationCallback#onNotificationCreated(int, android.app.Notification)}
 * is called.</li>
 * </ul>
 * The factories extending classes override the method
 * {@link #build(NotificationCompat.Builder, PushNotification, NotificationCallback)} to perform
 * custom actions and call the
 * {@link com.beldetro.android.caa.notifications.push.factories.PushNotificationFactory.NotificationCallback#onNotificationCreated(int, android.app.Notification)}
 * once all the asynchronous requests are completed.
 */
public abstract class PushNotificationFactory {

    /**
     * Shared request-code source, so each PendingIntent made with it is a separate entry and does
     * not match an earlier one whose extras would be kept.
     */
    static final Random mRandom = new Random();
    /**
     * Ids and texts of notifications already shown. Every factory instance reads it when stacking,
     * and only clearNotifications empties it. As a hash map it does not keep insertion order.
     */
    static final Map<Integer, String> mNotifications = Maps.newHashMap();
    final BeldetroApplication mApplication = BeldetroApplication.getInstance();
    final AppGlobals mAppGlobals = BeldetroApplication.get(AppGlobals.class);
    final AppPreferences mAppPreferences = BeldetroApplication.get(AppPreferences.class);
    final BeldetroURIRouter mBeldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
    final VolleyRequestQueue mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
    final ZeeImageLoader mImageLoader = ZeeImageLoader.getInstance();

    PushNotificationFactory() {
    }

    /**
     * Returns a new factory on each call; subclasses keep per-notification state in fields. A null
     * type, or a type without its own case, gets a PlainTextNotificationFactory.
     */
    public static PushNotificationFactory newInstance(PushNotification pushNotification) {
        final PushNotification.Type notificationType = pushNotification.getType();
        final PushNotificationFactory factory;

        if (notificationType == null) {
            factory = new PlainTextNotificationFactory();
        } else {
            switch (notificationType) {
                case BOOKINGS_REMINDER:
                    factory = new BookingNotificationFactory();
                    break;

                case USER_FOLLOW:
                    factory = new UserFollowNotificationFactory();
                    break;

                case USER_MENTIONED:
                    factory = new UserMentionedNotificationFactory();
                    break;

                case FRIEND_JOINED:
                    factory = new FriendJoinedNotificationFactory();
                    break;

                case FRIEND_INVITE_TO_WATCH:
                    factory = new FriendInviteToWatchNotificationFactory();
                    break;

                case FRIEND_INVITE_TO_WATCH_LATER:
                    factory = new FriendInviteToWatchLaterNotificationFactory();
                    break;

                case CONTENT_REPLY:
                    factory = new ContentReplyNotificationFactory();
                    break;

                case CONTENT_LIKE:
                    factory = new ContentLikeNotificationFactory();
                    break;

                case TV_ROOM_INVITE:
                    factory = new TvRoomInviteNotificationFactory();
                    break;

                case TV_ROOM_USER_JOINED:
                    factory = new TvRoomUserJoinedNotificationFactory();
                    break;

                case TV_ROOM_PING:
                    factory = new PingNotificationFactory();
                    break;

                default:
                    factory = new PlainTextNotificationFactory();
                    break;
            }
        }

        return factory;
    }

    public void build(PushNotification pushNotification, NotificationCallback callback) {
        build(pushNotification, callback, false);
    }

    /**
     * With isDebugBuild true, the foreground and past-reminder checks are skipped and the
     * notification is not auto-cancelled on tap.
     */
    public void build(PushNotification pushNotification, NotificationCallback callback, boolean isDebugBuild) {
        // Subclasses load users, rooms and images through this queue; stopIfAppPaused is called
        // once the notification is delivered.
        if (!mVolleyRequestQueue.isRunning()) { // start volley queue just in case
            mVolleyRequestQueue.start();
        }

        final String notificationText = pushNotification.getText();

        // Each of the first three branches drops the push silently, and the callback is then never
        // called.
        if (TextUtils.isEmpty(notificationText)) {
            // Do not build a notification with no text
        } else if (mApplication.isRunningInForeground() && !showIfAppIsInForeground() && !isDebugBuild) {
            // Do not show a notification while the app is in the foreground
        } else if (pushNotification.getType() == PushNotification.Type.BOOKINGS_REMINDER && pushNotification.getTemporalTo().before(ServerTime.getInstance().getNowDate()) && !isDebugBuild) {
            // Do not show a notification if the reminder is already in the past
        } else {
            // Reached only with non-empty text, which createBuilder hashes.
            final NotificationCompat.Builder builder = createBuilder(pushNotification, !isDebugBuild);

            // Before Jelly Bean nothing is stacked or recorded.
            if (!isExpandedNotificationsSupported()) {
                build(builder, pushNotification, callback);
            } else {
                final PushNotification.Type type = pushNotification.getType();
                // Stacks once anything is recorded: with two texts stored, a third push becomes a
                // three-line summary. Booking reminders always take the subclass build, and the
                // stacked path loads no per-type data.
                if (type != PushNotification.Type.BOOKINGS_REMINDER && !mNotifications.isEmpty()) {
                    buildInboxStyle(builder, pushNotification, callback);
                } else {
                    build(builder, pushNotification, callback);
                }

                // Recorded after building, so a push is not part of its own summary but the next
                // one stacks it. A repeated id replaces its earlier text.
                if (type != PushNotification.Type.BOOKINGS_REMINDER) {
                    mNotifications.put(pushNotification.getId(), pushNotification.getText());
                }
            }
        }
    }

    boolean isExpandedNotificationsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Subclasses return true to be shown while the app is in the foreground.
     */
    boolean showIfAppIsInForeground() {
        return false;
    }

    /**
     * Subclasses add type-specific content and must end with notifyCallback, possibly from an
     * asynchronous response, or the callback never fires.
     */
    abstract void build(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback);

    /**
     * Applies the shared defaults: app name as title and ticker, push text as content, vibration
     * and sound from preferences, lights, the push's own intent on tap, and
     * PushNotificationDeleteReceiver on dismiss.
     */
    private NotificationCompat.Builder createBuilder(PushNotification pushNotification, boolean autoCancel) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplication);

        final String title = mApplication.getString(R.string.app_name);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_stat_notify_bmy);
        builder.setAutoCancel(autoCancel);

        final String text = pushNotification.getText();
        builder.setContentText(text);

        final long[] pattern = getVibratePattern();
        builder.setVibrate(pattern);

        final Uri soundUri = getSoundUri();
        builder.setSound(soundUri);

        // sets argb to #FFFF4433
        builder.setLights(0xFFFF4433, 2500, 2500);

        final Intent source = pushNotification.getIntent();
        // Using the text's hash as request code keeps pushes with different texts from sharing one
        // content PendingIntent.
        final PendingIntent pendingIntentContent = PendingIntent.getActivity(mApplication, text.hashCode(), source, 0);
        builder.setContentIntent(pendingIntentContent);

        final Intent deleteIntent = new Intent(mApplication, PushNotificationDeleteReceiver.class);
        final PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(mApplication, pushNotification.hashCode(), deleteIntent, 0);
        builder.setDeleteIntent(pendingDeleteIntent);

        return builder;
    }

    /**
     * Durations in ms: start at once, vibrate 500, pause 250, vibrate 400. The empty pattern used
     * when vibration is disabled means none.
     */
    long[] getVibratePattern() {
        final boolean vibrate = mAppPreferences.isVibrateEnabled();
        return vibrate ? new long[]{0, 500, 250, 400} : new long[]{};
    }

    /**
     * Null when sounds are disabled in preferences, which leaves the notification silent; getSound
     * may be overridden.
     */
    Uri getSoundUri() {
        final Uri result;

        final boolean notificationsSoundsEnabled = mAppPreferences.isSoundsEnabled();
        if (!notificationsSoundsEnabled) {
            result = null;
        } else {
            final String sound = getSound();
            result = Uri.parse(sound);
        }

        return result;
    }

    String getSound() {
        return mAppPreferences.getSoundsGeneral();
    }

    /**
     * Fills {width} and {height} from a pixel dimension, halving the height when widescreen: 200
     * px gives 200 by 100, otherwise 200 by 200.
     */
    String getImageUrl(String template, int dimenResourceId, boolean widescreen) {
        final int size = mApplication.getResources().getDimensionPixelSize(dimenResourceId);
        final String width = Integer.toString(size);
        final String height = Integer.toString(widescreen ? size / 2 : size);

        return template.replace("{width}", width).replace("{height}", height);
    }

    /**
     * Used for action buttons; the random request code keeps each action's tracking extra from
     * being merged with an earlier PendingIntent's.
     */
    PendingIntent getPendingIntent(Intent target, PushNotification pushNotification, GaAction gaAction) {
        final Intent intent = addTrackingExtra(target, pushNotification, gaAction);
        return PendingIntent.getActivity(mApplication, mRandom.nextInt(), intent, 0);
    }

    /**
     * Mutates and returns the given intent. The label is the type's key, or null for untyped
     * pushes.
     */
    private Intent addTrackingExtra(Intent target, PushNotification pushNotification, GaAction gaAction) {
        final PushNotification.Type type = pushNotification.getType();
        final String label = type != null ? type.getKey() : null;
        final AppLaunchEvent event = new AppLaunchEvent(AppLaunchEvent.Source.NOTIFICATION, label, pushNotification.getAction(), gaAction);
        target.putExtra("appLaunchEvent", event);
        return target;
    }

    void setBigTextStyle(NotificationCompat.Builder builder, String bigText) {
        final NotificationCompat.Style style = new NotificationCompat.BigTextStyle()
                .bigText(bigText);
        builder.setStyle(style);
    }

    void setBigPictureStyle(NotificationCompat.Builder builder, String summaryText) {
        setBigPictureStyle(builder, summaryText, null);
    }

    /**
     * A null bitmap still sets the style, so the expanded view shows only the summary text.
     */
    void setBigPictureStyle(NotificationCompat.Builder builder, String summaryText, Bitmap bigPicture) {
        final NotificationCompat.Style style = new NotificationCompat.BigPictureStyle()
                .setSummaryText(summaryText)
                .bigPicture(bigPicture);
        builder.setStyle(style);
    }

    /**
     * Called by notifyCallback before building; without an override the ticker stays the app name.
     */
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
    }

    /**
     * Action-button hook, also run before building; adds nothing by default.
     */
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
    }

    /**
     * Every subclass build ends here: both hooks run, the notification is built and delivered
     * under the push's id, then the queue may stop.
     */
    void notifyCallback(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        setTicker(builder, pushNotification);

        addActions(builder, pushNotification);

        final int notificationId = pushNotification.getId();
        final Notification notification = builder.build();

        callback.onNotificationCreated(notificationId, notification);

        mVolleyRequestQueue.stopIfAppPaused();
    }

    /**
     * Replaces single notifications with one summary: new text first, then each recorded text, a
     * count, a title naming it and a tap target to NotificationsActivity. It runs synchronously
     * and skips setTicker and addActions.
     */
    private void buildInboxStyle(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().addLine(pushNotification.getText());

        for (String notification : mNotifications.values()) {
            style.addLine(notification);
        }

        builder.setStyle(style);

        // Counts the new push, not yet recorded: three stored texts give 4.
        final int number = mNotifications.size() + 1;
        builder.setNumber(number);

        final String title = mApplication.getString(R.string.push_notifications_ticker_stacked_notifications, number);
        builder.setContentTitle(title);
        builder.setTicker(title);

        // CLEAR_TOP with SINGLE_TOP reuses an open NotificationsActivity; NEW_TASK is needed to
        // start it from outside an activity.
        final Intent contentIntent = new Intent(Intent.ACTION_MAIN);
        contentIntent.setClass(mApplication, NotificationsActivity.class);
        contentIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        final AppLaunchEvent event = new AppLaunchEvent(AppLaunchEvent.Source.NOTIFICATION, "stack");
        contentIntent.putExtra("appLaunchEvent", event);

        final PendingIntent pendingContentIntent = PendingIntent.getActivity(mApplication, mRandom.nextInt(), contentIntent, 0);
        builder.setContentIntent(pendingContentIntent);

        // Removes the separately shown notifications so only the summary remains.
        PushNotificationBuilder.cancelNotifications(mNotifications.keySet());

        final int pushNotificationId = pushNotification.getId();
        final Notification notification = builder.build();
        callback.onNotificationCreated(pushNotificationId, notification);

        mVolleyRequestQueue.stopIfAppPaused();
    }

    public interface NotificationCallback {
        void onNotificationCreated(int notificationId, Notification notification);
    }

    /**
     * Lets the next push be shown on its own.
     */
    public static void clearNotifications() {
        mNotifications.clear();
    }

}
