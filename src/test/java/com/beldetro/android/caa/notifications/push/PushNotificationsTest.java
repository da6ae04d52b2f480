/*
 * Drives pushes end to end on a local back end. A user signed up through the app must register the
 * device with the back end, and buttons on the push test screen then raise pushes, which
 * Robolectric's notification manager records. A second push while the first is still up replaces
 * it with one summary titled with the count. Once the summary's delete intent is sent, as a swipe
 * away would send it, the next push stands alone again. The app's services are stopped after each
 * test so they release the back end's connections.
 */
package com.beldetro.android.caa.notifications.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.settings.SettingsPushNotificationsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendServer;

/**
 * A signed-in device registers for pushes; pushes (raised from the push test screen) are shown, stacked while
 * earlier ones are still up, and shown on their own again once the user dismissed them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * One back end serves the whole class.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void pushesAreShownStackedAndDismissed() throws Exception {
        SocialTests.signUp("Pia Pushed");
        // Polls the back end's list of the user's connections, for up to 10 s, until one holds a
        // registration id with the prefix shown.
        assertTrue(AppDriver.waitFor(() -> registration().contains("\"registration_id\":\"gcm:"), 10000));

        Activity screen = Robolectric.buildActivity(SettingsPushNotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsPushNotificationsActivity.class)).setup().get();
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps the notifications currently posted, so its size counts what the user
        // would see.
        ShadowNotificationManager shown = shadowOf(manager);
        // The plain-text button raises the first push.
        screen.findViewById(R.id.plain_text).performClick();
        assertTrue(AppDriver.waitFor(() -> shown.size() == 1, 5000));
        Notification first = shown.getAllNotifications().get(0);
        assertTrue(first.extras.getString(Notification.EXTRA_TEXT).startsWith("This is a plain old text notification"));

        // a second push while the first is up: one notification listing both
        screen.findViewById(R.id.tv_room_ping).performClick();
        // A size of 1 means the second push replaced the first instead of adding a second entry,
        // and comparing against the first tells the new notification apart.
        assertTrue(AppDriver.waitFor(() -> shown.size() == 1 && !shown.getAllNotifications().get(0).equals(first), 5000));
        Notification stacked = shown.getAllNotifications().get(0);
        assertEquals("2 new notifications", stacked.extras.getString(Notification.EXTRA_TITLE));

        // dismissed: the next push stands alone
        manager.cancelAll();
        stacked.deleteIntent.send();
        // settle gives the app time to handle the delete intent before the next push arrives.
        AppDriver.settle(200);
        screen.findViewById(R.id.plain_text).performClick();
        assertTrue(AppDriver.waitFor(() -> shown.size() == 1, 5000));
        // A lone push carries the plain title instead of a count.
        assertEquals("Beldetro", shown.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * An IOException returns an empty string, so waitFor keeps polling instead of the test failing
     * on one bad call.
     */
    private static String registration() {
        try {
            return SocialTests.text("GET", "/mspGlobal/push/1/connections", AuthenticationFacade.getAccessToken(), null);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
