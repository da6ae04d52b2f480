/*
 * Runs the app without a device. It starts the back-end server and launches SplashScreenActivity,
 * with the launcher intent or, when the start.uri property is set, a VIEW intent for that link. It
 * then follows the activities the app starts one by one, printing each screen's visible texts and
 * saving its screenshot. The walk ends after MAX_SCREENS screens, when no activity is started
 * within five seconds, or when an activity class comes back.
 */
package com.beldetro.android.caa;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.android.caa.ui.splashscreen.SplashScreenActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The app's start (not a test): starts the back-end stand-in, launches the launcher activity under Robolectric,
 * follows each activity the app starts, prints each screen's visible texts and saves a screenshot of it under
 * app/target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps the walk, so a chain of screens longer than eight stops after the eighth.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // The screens.dir property overrides the output directory; the default is relative to the
        // working directory.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String deepLink = System.getProperty("start.uri", "");
        if (!deepLink.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(deepLink));
        }
        Activity activity = AppDriver.start(SplashScreenActivity.class, intent);
        // Class names already started; a repeat ends the loop, so two screens that start each
        // other stop at once.
        Set<String> seen = new HashSet<String>();
        for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
            // Gives the screen 1.5 seconds of looper time for its loads before its texts are read.
            AppDriver.settle(1500);
            String name = activity.getClass().getSimpleName();
            System.out.println("=== screen " + screen + ": " + name);
            for (String text : AppDriver.texts(activity)) {
                System.out.println("    " + text);
            }
            // Zero-padded, for example "03-HomeActivity.png", so the files sort in visiting order.
            File shot = new File(dir, String.format("%02d-%s.png", screen, name));
            AppDriver.screenshot(activity, shot);
            System.out.println("    (screenshot " + shot.getPath() + ")");
            Intent next = AppDriver.awaitStarted(activity, 5000);
            // An intent with no component can't be followed, since startNamed loads the class its
            // component names.
            if (next == null || next.getComponent() == null || !seen.add(next.getComponent().getClassName())) {
                break;
            }
            System.out.println("--> starts " + next.getComponent().getClassName());
            activity = AppDriver.startNamed(next);
        }
    }
}
