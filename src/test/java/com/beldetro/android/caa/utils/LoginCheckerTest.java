package com.beldetro.android.caa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Who must sign up before using the app (what the splash screen routes on), and a feature that needs a
 * signed-in user: signed out, it opens the sign-up screens and hears how they ended.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckerTest {

    @Test
    public void signupNeededFollowsTokenAndLegacyState() {
        LoginChecker checker = BeldetroApplication.get(LoginChecker.class);
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        SharedPreferencesWrapper stored = BeldetroApplication.get(SharedPreferencesWrapper.class);

        assertEquals(LoginChecker.SignupType.NEW_INSTALL, checker.getSignupTypeNeeded());
        stored.saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "token-1");
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());

        // a user of the old app is asked to create an account until he skips it or has one
        checker.setLegacyBeldetroUser(true);
        assertEquals(LoginChecker.SignupType.LEGACY_UPGRADE, checker.getSignupTypeNeeded());
        checker.setLegacyUserSkipSession(true);
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());
        checker.setLegacyUserSkipSession(false);
        checker.setUpgradingLegacyUserToFalse();
        assertFalse(prefs.isLegacyBeldetroUser());
        assertEquals(LoginChecker.SignupType.NONE, checker.getSignupTypeNeeded());

        prefs.onLogout();
        assertEquals(LoginChecker.SignupType.NEW_INSTALL, checker.getSignupTypeNeeded());
    }

    @Test
    public void signedOutUserIsSentToSignUpAndHearsTheOutcome() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] heard = new boolean[2];
        BeldetroApplication.get(LoginChecker.class).checkUserConnected(screen, new LoginChecker.LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                heard[0] = true;
            }

            @Override
            public void onUserDoesNotHaveConnections() {
                heard[1] = true;
            }
        });

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());
        SetupActivityLauncher.LaunchConfiguration config = SetupActivityLauncher.getLaunchConfiguration();
        assertTrue(config.isInMode(SetupActivityLauncher.SetupMode.IN_APP_SIGNUP));
        config.getLoginForFeatureCallback().onConnectCompleted(false, false);
        assertTrue(heard[1]);
        assertFalse(heard[0]);
    }
}
