/*
 * Shows the user's notifications in a list backed by the notification manager's model list, and
 * keeps it current by listening for change events on the bus while the activity is resumed.
 * Tapping a row marks that notification read, may send an analytics event, and starts the
 * notification's own intent if it has one. All notifications are marked read when the activity is
 * destroyed.
 */
package com.beldetro.android.caa.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.NotificationManager;
import com.beldetro.android.caa.notifications.models.Notification;
import com.beldetro.android.caa.notifications.models.NotificationsChangedEvent;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class NotificationsActivity extends ZeeActivityBase {

    private NotificationsAdapter mNotificationsAdapter;
    /**
     * Looked up from the application when the activity object is built, so it is ready before
     * onCreate uses its model.
     */
    protected final NotificationManager mNotificationManager =
            BeldetroApplication.get(NotificationManager.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        setTitle(R.string.menu_notifications);
        // The adapter keeps the manager's list itself, so changes to that list show up once the
        // adapter is told to refresh.
        mNotificationsAdapter = new NotificationsAdapter(this, mNotificationManager.getModel());
        setNotificationsListAdapter(mNotificationsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means change events are received only while the list is
        // on screen.
        mBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marking everything read here, rather than on pause, keeps rows unread while the user
        // moves to a notification's target and back.
        mNotificationManager.markAllAsRead();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean showMenu = true;

        // Returning false with zero unread means no options menu is shown, so the badge never
        // reads 0.
        if (mUnreadNotificationCount == 0) {
            showMenu = false;
        } else {
            getMenuInflater().inflate(R.menu.notifications_badge, menu);

            final MenuItem notificationsItem = menu.findItem(R.id.notifications);
            NotificationManager.populateActionViewWithCount(notificationsItem,
                    mUnreadNotificationCount, -1);
        }

        return showMenu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.shared.ZeeActivityBase#shouldShowOptionsMenu()
     */
    @Override
    public boolean shouldShowOptionsMenu() {
        // This activity has its own menu
        return false;
    }

    private void setNotificationsListAdapter(final NotificationsAdapter adapter) {

        final View emptyView = findViewById(R.id.notifications_empty_view);
        final ListView notificationsList = (ListView) findViewById(R.id.notifications_list);
        // The empty view is shown by the ListView whenever the adapter reports a count of 0.
        notificationsList.setEmptyView(emptyView);
        notificationsList.setAdapter(adapter);

        notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Notification clickedNotification = adapter.getItem(position);

                mNotificationManager.markNotificationAsRead(clickedNotification);

                // analytics for socialAccept
                trackSocialAccept(clickedNotification);

                final Intent intent = clickedNotification.getOnClickIntent(NotificationsActivity.this);

                // A notification with no click intent only gets marked read and tracked; nothing
                // is opened.
                if (intent != null) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any failure to launch is logged and reported, and the user sees a
                        // generic error toast instead of a crash.
                        Logger.e(TAG, "Cannot start activity", e);
                        BeldetroApplication.handleSilentException(e);
                        toastManager.showGenericClientError();
                    }
                }
            }
        });
    }

    /**
     * Event on when notification read status / count changes
     * Rebind the list.
     */
    @Subscribe
    public void onNotificationsChangedEventListener(NotificationsChangedEvent event) {
        // Redraws the visible rows from the shared model list; it does not fetch new data.
        mNotificationsAdapter.notifyDataSetChanged();
    }

    private void trackSocialAccept(Notification clickedNotification) {

        // Only an unread TV room invite sends the social-accept event; any other click, or an
        // invite already read, sends nothing.
        if (!clickedNotification.isRead() && clickedNotification.getType().equals("tv_room.invite")) {
            final Map<String, Object> gaParams = Maps.newHashMap();
            gaParams.put("typ", "tvroom");
            gaParams.put("sid", "-1");

            List<Notification.NotificationActor> actors = clickedNotification.getActors();
            // With no actors, the event is sent without a "uid" entry.
            if (!actors.isEmpty()) {
                gaParams.put("uid", actors.get(0).getZuid());
            }

            Notification.NotificationObject target = clickedNotification.getTarget();
            // "TVRoomId" is added only when a target exists and its type is "tv-room".
            if (target != null && target.getType().equals("tv-room")) {
                gaParams.put("TVRoomId", target.getId());
            }

            mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_ACCEPT, gaParams);
        }
    }
}
