/*
 * Signs up one user, creates a second user and opens HomeActivity on the Me panel, where the
 * following counter starts at 0. A follow of the second user is then made straight against the
 * back end with the first user's access token. Without any tap in the app, the counter must reach
 * 1. The app is stopped after each test.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** What the user does on another device reaches this one through the event stream: a new friend is counted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class RemoteEventsTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void aFriendAddedElsewhereIsCounted() throws Exception {
        SocialTests.signUp("Rae Remote");
        String[] bob = SocialTests.otherUser("Bob Elsewhere");
        // HomeActivity is built and set up directly from an explicit intent, not reached through
        // the launcher.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        View following = home.getCurrentPanel().getFragment().getView().findViewById(R.id.following);
        // The following view is looked up once; the waits poll it for the shown count, for up to
        // 10000 each.
        assertTrue(AppDriver.waitFor(() -> SocialTests.findText(following, "0") != null, 10000));

        // the same user follows Bob from another device
        SocialTests.call("PUT", "/connector/1/me/follows/" + bob[0], AuthenticationFacade.getAccessToken(), null);
        // The PUT went around the app, so the count can only change through the app hearing of the
        // follow from the back end.
        assertTrue(AppDriver.waitFor(() -> SocialTests.findText(following, "1") != null, 10000));
    }
}
