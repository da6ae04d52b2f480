/*
 * Drives the login-type chooser's Facebook and Google buttons and answers, by hand, each activity
 * the app starts for a result, using Robolectric's shadow of the setup activity. Each user is
 * first added to the back end's AuthHandler, which returns the token or code that the device hands
 * back later. Facebook sign-in needs the Facebook app's proxy-auth activity registered with the
 * package manager. Google sign-in needs a Play Services package and an account in the
 * AccountManager. Every successful sign-in is checked by assertSignedInAs, which waits for
 * HomeActivity to start and compares the current user's display name.
 */
package com.beldetro.android.caa.authentication;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.ChooseLoginTypeFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;
import com.beldetro.android.caa.user.CurrentUserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.AuthHandler;
import backend.BackendServer;

/**
 * Signing in through Facebook and Google: their stand-ins sign in only a user the test puts on the device (the
 * Facebook app's answer, a Google account with its token); a first sign-in makes the account. Without the Facebook
 * app, or when the user turns it down, nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSigninTest {

    /**
     * Runs once for the class, before any test adds users to the back end.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Before
    public void facebookGraphOnTheBackEnd() {
        // Set before every test, this system property names the local back end's facebook-graph
        // path on BackendServer.PORT as the graph URL.
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + BackendServer.PORT + "/facebook-graph/");
    }

    /**
     * Each await waits for its screen before the next tap, so the log-in tap lands on the welcome
     * screen and the caller gets the chooser.
     */
    private static SetupActivity openLogin() throws Exception {
        SetupActivity setup = SetupScreens.launchIntoSetup();
        await(setup, WelcomeFragment.class);
        tap(setup, R.id.log_in_button);
        await(setup, ChooseLoginTypeFragment.class);
        return setup;
    }

    /**
     * Fails unless HomeActivity is started within 15 s and the current user then carries the given
     * name.
     */
    private static void assertSignedInAs(SetupActivity setup, String name) {
        // the sign-in screens' own requests (Facebook's, the account picker's) come first
        Intent[] home = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent started = AppDriver.nextStarted(setup);
            // Intents without a component, or for any other activity, are passed over; each poll
            // takes the next started intent, so those are used up and not seen again.
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                home[0] = started;
            }
            // Once the home intent is found it stays in the slot, so the wait ends even though
            // later polls return other intents or null.
            return home[0] != null;
        }, 15000);
        assertNotNull("sign-in did not end at home", home[0]);
        assertEquals(name, BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getName());
    }

    @Test
    public void facebookSignsInTheUserTheFacebookAppAnswersFor() throws Exception {
        // The returned token is handed back below as the Facebook app's access_token extra.
        String token = AuthHandler.addFacebookUser("Mary Somerville", "mary@example.com", "12/26/1980");
        SetupActivity setup = openLogin();
        // Registering the proxy-auth activity makes the Facebook app look installed, so the tap
        // starts it for a result instead of failing as in the next test.
        shadowOf(setup.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));

        tap(setup, R.id.signup_facebook_button);
        ShadowActivity.IntentForResult login = shadowOf(setup).getNextStartedActivityForResult();
        assertNotNull("the Facebook app was not asked", login);
        assertEquals("com.facebook.katana.ProxyAuth", login.intent.getComponent().getClassName());
        // A RESULT_OK carrying the token answers the app's request as the Facebook app would.
        shadowOf(setup).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", token));

        assertSignedInAs(setup, "Mary Somerville");
    }

    @Test
    public void turningFacebookDownLeavesTheUserSignedOut() throws Exception {
        SetupActivity setup = openLogin();
        // without the Facebook app there is nobody to ask
        tap(setup, R.id.signup_facebook_button);
        // With no Facebook app registered, the tap shows the failure toast and leaves the button
        // enabled for another try.
        assertEquals(setup.getString(R.string.toast_facebook_login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(view(setup, R.id.signup_facebook_button).isEnabled());

        shadowOf(setup.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        tap(setup, R.id.signup_facebook_button);
        ShadowActivity.IntentForResult login = shadowOf(setup).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data is the user turning the request down; after a 500 ms settle
        // there is still no token and the chooser still shows.
        shadowOf(setup).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle(500);
        assertNull(AuthenticationFacade.getAccessToken());
        assertTrue(SetupScreens.screen(setup) instanceof ChooseLoginTypeFragment);
        assertTrue(view(setup, R.id.signup_facebook_button).isEnabled());
    }

    @Test
    public void googleSignsInTheAccountPickedOnTheDevice() throws Exception {
        // The returned code is later stored as the account's auth token, under the scope the
        // consent request names.
        String code = AuthHandler.addGoogleUser("Emmy Noether", "emmy@example.com");
        // the device has Play Services and the user's Google account
        Context device = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(device.getPackageManager()).installPackage(playServices);
        Account account = new Account("emmy@example.com", "com.google");
        AccountManager accounts = AccountManager.get(device);
        // The account is added with no password and no extras, and its displayName user data is
        // the name that assertSignedInAs expects.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setUserData(account, "displayName", "Emmy Noether");
        SetupActivity setup = openLogin();

        // (whether the button shows is decided once per process, so it is tapped as it is)
        tap(setup, R.id.signup_google_button);
        // The first activity started for a result is the account picker, answered with the
        // account's name under KEY_ACCOUNT_NAME.
        ShadowActivity.IntentForResult picker = shadowOf(setup).getNextStartedActivityForResult();
        assertNotNull("no account was asked for", picker);
        // no token for the app yet: the user is asked to consent, then it is asked again
        shadowOf(setup).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "emmy@example.com"));
        ShadowActivity.IntentForResult consent = null;
        // Polls every 100 ms for up to 10 s, settling the app between polls, until another
        // activity is started for a result: the consent screen.
        for (long end = System.currentTimeMillis() + 10000; consent == null && System.currentTimeMillis() < end; ) {
            AppDriver.settle(100);
            consent = shadowOf(setup).getNextStartedActivityForResult();
        }
        assertNotNull("no consent was asked for", consent);
        assertNull(AuthenticationFacade.getAccessToken());
        // The token is stored under the scope read from the consent intent's "scope" extra, so the
        // app's repeated token request finds it.
        accounts.setAuthToken(account, consent.intent.getStringExtra("scope"), code);
        shadowOf(setup).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

        assertSignedInAs(setup, "Emmy Noether");
    }
}
