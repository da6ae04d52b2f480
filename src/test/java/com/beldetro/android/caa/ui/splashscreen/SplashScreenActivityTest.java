/*
 * Tests where SplashScreenActivity routes the user, against the backend started once for the
 * class. The launch helper starts the splash with a given intent, waits up to 15 seconds for the
 * activity it starts next, checks that the splash is finishing, and returns that intent for the
 * test to inspect. The cases are a fresh launch, a signed-in user with and without a deep link,
 * and a signed-out deep link. RestartActivity is checked separately for clearing the task.
 */
package com.beldetro.android.caa.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivityFullScreen;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The launch routes on once the config has loaded; RestartActivity restarts at home. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        // Started once before any test, because the splash waits on the config it loads from the
        // backend.
        BackendServer.start();
    }

    private static Intent launch(Intent intent) {
        Activity splash = AppDriver.start(SplashScreenActivity.class, intent);
        Intent next = AppDriver.awaitStarted(splash, 15000);
        // The message names the failure directly if the splash never moved on within the wait.
        assertNotNull("the splash screen started nothing", next);
        assertTrue(splash.isFinishing());
        return next;
    }

    private static Intent launcher() {
        // This is the same intent the home-screen launcher sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstLaunchWaitsForTheConfigThenGoesToSignUp() {
        Intent next = launch(launcher());
        // By the time the splash moves on, the config service must report the config as loaded.
        assertTrue(BeldetroApplication.get(ConfigServiceManager.class).isLoaded());
        assertEquals(SetupActivityFullScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserGoesHomeAndADeepLinkToItsScreen() throws Exception {
        SetupScreens.register("splash@example.com", "secret12", "Splash");
        // Registering and then logging in leaves a signed-in user before the splash starts.
        SetupScreens.logInByEmail("splash@example.com", "secret12");

        assertEquals(HomeActivity.class.getName(), launch(launcher()).getComponent().getClassName());

        // The same splash routes a view intent carrying a deep link to the programme screen.
        Intent link = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("beldetro://tv/show/4001")));
        assertEquals(ProgrammeActivity.class.getName(), link.getComponent().getClassName());
    }

    @Test
    public void aSignedOutUsersDeepLinkWaitsForSignUp() {
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("beldetro://tv/show/4001")));
        // Without a signed-in user, even a deep link leads to the sign-up screen first.
        assertEquals(SetupActivityFullScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void restartOpensHomeAsTheOnlyScreen() {
        Activity restart = AppDriver.start(RestartActivity.class, new Intent());
        Intent home = AppDriver.nextStarted(restart);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks that this one bit is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
