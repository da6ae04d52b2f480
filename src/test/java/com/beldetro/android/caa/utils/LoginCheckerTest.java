/*
 * Checks LoginChecker in two ways. The first test sets stored state directly and reads
 * getSignupTypeNeeded: no token gives NEW_INSTALL, and a token gives NONE unless the user is
 * flagged legacy. A legacy user without a session skip or an upgrade gets LEGACY_UPGRADE. The
 * second test calls checkUserConnected while signed out, drives the in-app sign-up screens to
 * create an account and records what the callback hears. Then checkUserHasSocialNetwork opens the
 * Connect screen, where only the Facebook and Twitter buttons show.
 */
package com.beldetro.android.caa.utils;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.ConnectFragment;
import com.beldetro.android.caa.setup.screen.EmailSigninFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.InAppSignupBeldetroFragment;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Who must sign up before using the app (what the splash screen routes on), and a feature that needs a
 * signed-in user: signed out, it opens the in-app sign-up screens and hears how they ended; signed in without a
 * social network, the Connect screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckerTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void signupNeededFollowsTokenAndLegacyState() {
        // All three come from the app's shared instances, so the checker sees a token saved
        // through stored directly.
        LoginChecker checker = BeldetroApplication.get(LoginChecker.class);
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        SharedPreferencesWrapper stored = BeldetroApplication.get(SharedPreferencesWrapper.class);

        assertEquals(LoginChecker.SignupType.NEW_INSTALL, checker.getSignupTypeNeeded());
        // Saving any access token moves the answer from NEW_INSTALL to NONE.
        stored.saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "token-1");
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());

        // a user of the old app is asked to create an account until he skips it or has one
        checker.setLegacyBeldetroUser(true);
        assertEquals(LoginChecker.SignupType.LEGACY_UPGRADE, checker.getSignupTypeNeeded());
        // A session skip hides the legacy prompt. Clearing the skip again shows that the next NONE
        // comes from setUpgradingLegacyUserToFalse, which also clears the stored legacy flag.
        checker.setLegacyUserSkipSession(true);
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());
        checker.setLegacyUserSkipSession(false);
        checker.setUpgradingLegacyUserToFalse();
        assertFalse(prefs.isLegacyBeldetroUser());
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());

        // After onLogout the answer is back to NEW_INSTALL, as with no token.
        prefs.onLogout();
        assertEquals(LoginChecker.SignupType.NEW_INSTALL, checker.getSignupTypeNeeded());
    }

    @Test
    public void signedOutUserSignsUpInAppThenIsOfferedTheNetworksToConnect() throws Exception {
        // A plain Activity is enough as the caller; its shadow records the activities the checker
        // starts.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginChecker checker = BeldetroApplication.get(LoginChecker.class);
        // Every callback is recorded, so the test can count how many times setup reported back.
        List<String> heard = new ArrayList<String>();
        LoginChecker.LoginCheckerCallback feature = new LoginChecker.LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                heard.add("connected");
            }

            @Override
            public void onUserDoesNotHaveConnections() {
                heard.add("not connected");
            }
        };
        checker.checkUserConnected(screen, feature);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());
        // The launch configuration is static state read back from SetupActivityLauncher, showing
        // that the checker asked for the in-app sign-up mode.
        assertTrue(SetupActivityLauncher.getLaunchConfiguration().isInMode(SetupActivityLauncher.SetupMode.IN_APP_SIGNUP));
        // startNamed runs the recorded intent, so the sign-up screens actually appear.
        SetupActivity signup = (SetupActivity) AppDriver.startNamed(started);
        await(signup, InAppSignupBeldetroFragment.class);
        tap(signup, R.id.signup_email_button);
        await(signup, EmailSigninFragment.class);
        type(signup, R.id.email_edit, "ivy@example.com");
        type(signup, R.id.pwd_edit, "in-app-pass");
        // The tap goes on to the completion screen and not to a sign-in error, because no account
        // uses this address yet.
        tap(signup, R.id.login_create_button);
        // the address is free: the account is made on the completion screen, e-mail and password carried over
        await(signup, EmailSignupCompletionFragment.class);
        type(signup, R.id.full_name_edit, "Ivy In-App");
        // The date of birth is typed as the default locale's long date format renders it, so the
        // text follows the test's locale.
        type(signup, R.id.date_of_birth_edit, DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                .format(new GregorianCalendar(1985, Calendar.MAY, 1).getTime()));
        tap(signup, R.id.create_button);
        // Setup finishing its activity marks the end of sign-up; the signed-in user and NONE are
        // checked only after that.
        assertTrue("sign-up did not end", AppDriver.waitFor(signup::isFinishing, 15000));
        assertEquals("Ivy In-App", BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getName());
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());
        // the feature hears once how setup ended (SetupActivity reports the Facebook/Twitter connections only)
        assertEquals(1, heard.size());

        // signed in without a social network: the Connect screen offers Facebook and Twitter
        checker.checkUserHasSocialNetwork(screen, feature);
        // The second check starts its own SetupActivity, taken from the same shadow.
        SetupActivity connect = (SetupActivity) AppDriver.startNamed(shadowOf(screen).getNextStartedActivity());
        await(connect, ConnectFragment.class);
        assertTrue(SetupScreens.view(connect, R.id.connect_facebook_button).isShown());
        assertTrue(SetupScreens.view(connect, R.id.connect_twitter_button).isShown());
        // The Google button is in the layout, since the lookup returns a view, but it is not
        // shown.
        assertFalse(SetupScreens.view(connect, R.id.connect_google_button).isShown());
        // The button labels are checked as text too.
        assertTrue(AppDriver.texts(connect).containsAll(List.of("Connect Facebook", "Connect Twitter")));
    }
}
