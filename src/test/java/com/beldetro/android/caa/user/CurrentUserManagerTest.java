/*
 * Drives the app under Robolectric against a local back end: accounts are registered and signed in
 * through SetupScreens, then CurrentUserManager is reset to act as a restart and must bring back
 * the stored user and saved privacy settings. Signing out is triggered by clicking the profile
 * editor's edit_profile_zee_button. After that, the setup screen must start, the access token and
 * current user must be cleared, and the back end must refuse the old token with 401. A second test
 * cuts the network with setConnected before signing out and checks that the status stays
 * NOT_CONNECTED once the network returns.
 */
package com.beldetro.android.caa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivityFullScreen;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.ui.profile.detail.EditProfileActivity;
import com.beldetro.android.caa.user.connector.user.UserPrivacy;
import com.beldetro.android.caa.user.connector.user.UserPrivacyManager;
import com.beldetro.android.caa.ui.splashscreen.SplashScreenActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/**
 * The signed-in user, with the privacy choices saved in the user's settings, is kept across a restart of the app,
 * until signing out from the profile editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserManagerTest {

    /**
     * Runs once before any test in the class, so the registration and sign-in requests have a
     * server to reach.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    /**
     * Starts the splash activity as the home-screen launcher would, with the MAIN action and
     * LAUNCHER category, and returns the intent it goes on to start. It fails the test if nothing
     * starts before the 15000 wait ends; callers read the intent's component to see where the
     * launcher routed.
     */
    private static Intent launch() {
        Activity splash = AppDriver.start(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = AppDriver.awaitStarted(splash, 15000);
        assertNotNull("the launcher started nothing", next);
        return next;
    }

    /**
     * Fakes a network change: sets or clears the active network on the shadowed
     * ConnectivityManager, then broadcasts CONNECTIVITY_ACTION so receivers in the app re-read it.
     */
    private static void setConnected(boolean connected) {
        Context app = BeldetroApplication.getInstance();
        // A null active network means offline; the connected case is a Wi-Fi network in the
        // CONNECTED state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the app process the broadcast before the caller goes on.
        AppDriver.settle(100);
    }

    @Test
    public void signingOutOfflineStaysSignedOutWhenTheNetworkIsBack() throws Exception {
        SetupScreens.register("mary@example.com", "orbit-63", "Mary Jackson");
        SetupScreens.logInByEmail("mary@example.com", "orbit-63");
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        // waitFor returns true once isLoggedIn holds, so a slow or failed sign-in fails here and
        // not in the later checks.
        assertTrue(AppDriver.waitFor(users::isLoggedIn, 15000));

        // The network is off before the profile editor opens, so the whole sign-out runs offline.
        setConnected(false);
        EditProfileActivity profile = AppDriver.start(EditProfileActivity.class, new Intent());
        profile.findViewById(R.id.edit_profile_zee_button).performClick();
        assertNotNull("signing out did not go back to setup", AppDriver.awaitStarted(profile, 15000));
        // Bringing the network back fires the connectivity broadcast again; the asserts below
        // check that this does not sign the user back in.
        setConnected(true);
        assertFalse(users.isLoggedIn());
        assertEquals(CurrentUserManager.UserStatus.NOT_CONNECTED, users.getUserStatus());
    }

    @Test
    public void theUserIsKeptAcrossARestartUntilSigningOut() throws Exception {
        SetupScreens.register("katherine@example.com", "orbit-62", "Katherine Johnson");
        SetupScreens.logInByEmail("katherine@example.com", "orbit-62");
        String token = AuthenticationFacade.getAccessToken();
        assertNotNull(token);

        // the app starts again: the user comes back from what was saved, and the launcher goes home
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        // Calling reset() on the same manager takes the place of a fresh start of the app: the
        // user has to come back from what was stored at sign-in.
        users.reset();
        AppDriver.waitFor(users::isLoggedIn, 15000);
        assertEquals("Katherine Johnson", users.getCurrentUser().getName());
        // With a stored user, the launcher routes to HomeActivity.
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());

        // a privacy choice is saved with the user's settings and comes back with the user
        assertEquals(UserPrivacy.Level.EVERYONE, users.getCurrentUser().getSettings().getPrivacy().getProfileVisibilty());
        // Only profile visibility changes; settle gives the save time to finish before the next
        // reset reloads the user.
        BeldetroApplication.get(UserPrivacyManager.class).setProfileVisibility(UserPrivacy.Level.FRIENDS);
        AppDriver.settle(1000);
        users.reset();
        // The wait ends only when the reloaded user carries FRIENDS, so a reload that still shows
        // the old level keeps waiting.
        AppDriver.waitFor(() -> users.isLoggedIn() && users.getCurrentUser().getSettings().getPrivacy().getProfileVisibilty()
                == UserPrivacy.Level.FRIENDS, 15000);
        UserPrivacy privacy = users.getCurrentUser().getSettings().getPrivacy();
        assertEquals(UserPrivacy.Level.FRIENDS, privacy.getProfileVisibilty());
        // The other privacy setting keeps its EVERYONE default, so the save changed one field
        // only.
        assertEquals(UserPrivacy.Level.EVERYONE, privacy.getShareViewingWith());

        // signing out ends the session here and at the back end, and sends the app back to setup
        EditProfileActivity profile = AppDriver.start(EditProfileActivity.class, new Intent());
        profile.findViewById(R.id.edit_profile_zee_button).performClick();
        Intent setup = AppDriver.awaitStarted(profile, 15000);
        assertNotNull("signing out did not go back to setup", setup);
        assertEquals(SetupActivityFullScreen.class.getName(), setup.getComponent().getClassName());
        assertNull(AuthenticationFacade.getAccessToken());
        assertNull(users.getCurrentUser());
        assertEquals(CurrentUserManager.UserStatus.NOT_CONNECTED, users.getUserStatus());
        // Calls the back end's me endpoint directly with the token taken before sign-out. A 401
        // shows that the session ended on the server too, not only in the app.
        HttpURLConnection me = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/connector/1/me?access_token=" + token).openConnection();
        assertEquals(401, me.getResponseCode());
        me.disconnect();
        // startsWith accepts SetupActivityFullScreen or any class whose name begins with it.
        assertTrue(launch().getComponent().getClassName().startsWith(SetupActivityFullScreen.class.getName()));
    }
}
