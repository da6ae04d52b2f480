/*
 * Drives SetupActivity through its screens from a fresh launch, using the SetupScreens helpers
 * against a local backend started once for the class. One test follows the first-launch path from
 * welcome through genres, shows, celebrities and e-mail sign-up to home. It then checks the saved
 * setup flag, the current user, and that follows made before the account existed now belong to it.
 * Another picks the first provider and region and checks the saved ids, then sets the zip-code
 * preference and types a code on the keypad. The last pauses and resumes the activity during the
 * follow steps and checks that they still advance.
 */
package com.beldetro.android.caa.setup;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.next;
import static com.beldetro.android.caa.setup.SetupScreens.nextButton;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.screen.ChooseSignupTypeFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.FollowCelebritiesSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowShowsSetupFragment;
import com.beldetro.android.caa.setup.screen.TvMasterProviderFragment;
import com.beldetro.android.caa.setup.screen.TvOptionsFragment;
import com.beldetro.android.caa.setup.screen.TvProviderFragment;
import com.beldetro.android.caa.setup.screen.TvRegionFragment;
import com.beldetro.android.caa.setup.screen.TvZipCodeFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper.SharedPreferencesKey;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Setup from the first launch: welcome, following, signing up, home; and choosing a TV provider and region, or by
 * zip code where the country's config asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void firstLaunchGoesFromWelcomeThroughFollowingAndSignupToHome() throws Exception {
        SetupActivity setup = SetupScreens.launchIntoSetup();
        await(setup, WelcomeFragment.class);

        tap(setup, R.id.lets_go_button);
        await(setup, FollowGenresSetupFragment.class);
        // Next stays disabled until at least one genre is followed.
        assertFalse("next needs a followed genre", nextButton(setup).isEnabled());
        followFirst(setup, R.id.genres_list);
        // and a second genre: the next step lists the shows of both
        shadowOf((ListView) SetupScreens.view(setup, R.id.genres_list)).performItemClick(1);
        next(setup);

        await(setup, FollowShowsSetupFragment.class);
        assertTrue(AppDriver.texts(setup).toString(), AppDriver.waitFor(
                () -> AppDriver.texts(setup).containsAll(Arrays.asList("The Lighthouse Keepers", "Laugh Track")), 15000));
        followFirst(setup, R.id.followers_list);
        next(setup);

        await(setup, FollowCelebritiesSetupFragment.class);
        next(setup);

        await(setup, ChooseSignupTypeFragment.class);
        tap(setup, R.id.signup_email_button);
        await(setup, EmailSignupCompletionFragment.class);
        type(setup, R.id.full_name_edit, "Ada Lovelace");
        type(setup, R.id.email_edit, "ada@example.com");
        type(setup, R.id.pwd_edit, "analytical");
        // Name, e-mail and password alone leave next disabled; the date of birth is also required.
        assertFalse("no date of birth yet", nextButton(setup).isEnabled());
        // The date is typed in the default locale's long date format rather than as a fixed
        // string.
        type(setup, R.id.date_of_birth_edit, DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                .format(new GregorianCalendar(1990, Calendar.DECEMBER, 10).getTime()));
        tap(setup, R.id.create_button);

        // awaitStarted gives the intent that setup started, or null after 15 seconds, which the
        // next line reports.
        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertNotNull("setup ended without starting home", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(setup.isFinishing());
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        assertTrue(prefs.isSetupCompleted());
        assertEquals("Ada Lovelace", BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getName());
        // what was followed before there was an account is followed by the new account
        FollowManager follows = BeldetroApplication.get(FollowManager.class);
        // Genres followed during setup already show in the follow cache once the account exists.
        assertFalse(follows.getCachedFollowedEntitesByType(FollowableType.GENRE).isEmpty());
        // the refresh that sign-in starts may answer before the batch follow lands: the next one has the shows
        AppDriver.settle(500);
        follows.getFollowedShows(null, null);
        assertTrue(AppDriver.waitFor(() -> !follows.getCachedFollowedEntitesByType(FollowableType.SHOW).isEmpty(), 10000));
    }

    @Test
    public void tvGuideSetupSavesTheChosenProviderAndRegion() throws Exception {
        SetupActivity setup = SetupScreens.launchIntoSetup();
        SetupActivityLauncher.startSetupTVGuide(setup);
        // The launcher starts a new activity from setup; its intent is captured and started by
        // class name to get the TV setup instance.
        SetupActivity tvSetup = (SetupActivity) AppDriver.startNamed(AppDriver.awaitStarted(setup, 5000));

        await(tvSetup, TvProviderFragment.class);
        ListView providers = (ListView) SetupScreens.view(tvSetup, R.id.setup_provider_list);
        // The result of this wait is not asserted; reading position 0 below fails if the list is
        // still empty.
        AppDriver.waitFor(() -> providers.getCount() > 0, 15000);
        // The id of row 0 is kept so it can be compared with the saved provider preference after
        // setup finishes.
        long providerId = providers.getItemIdAtPosition(0);
        shadowOf((AdapterView) providers).performItemClick(0);

        await(tvSetup, TvRegionFragment.class);
        ListView regions = (ListView) SetupScreens.view(tvSetup, R.id.setup_list);
        AppDriver.waitFor(() -> regions.getCount() > 0, 15000);
        long regionId = regions.getItemIdAtPosition(0);
        shadowOf((AdapterView) regions).performItemClick(0);

        await(tvSetup, TvOptionsFragment.class);
        next(tvSetup);
        // Saving ends the activity, so this waits for it to finish before reading the preferences.
        AppDriver.waitFor(tvSetup::isFinishing, 15000);
        assertTrue(tvSetup.isFinishing());
        AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        assertEquals(providerId, prefs.getUserProviderId());
        assertEquals(regionId, prefs.getUserRegionId());

        // where the country's config finds providers by zip code: the typed code is looked up, then its master
        // providers are listed
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveBoolean(SharedPreferencesKey.SCHEDULE_FIND_PROVIDER_BY_ZIPCODE, true, false);
        SetupActivityLauncher.startSetupTVGuide(setup);
        SetupActivity zipSetup = (SetupActivity) AppDriver.startNamed(AppDriver.awaitStarted(setup, 5000));
        await(zipSetup, TvZipCodeFragment.class);
        // The pads tapped in order are 2, 0, 0, 0, 1, which is the code 20001 checked at the end.
        for (int pad : new int[]{R.id.setup_zipcodepad_2, R.id.setup_zipcodepad_0, R.id.setup_zipcodepad_0,
                R.id.setup_zipcodepad_0, R.id.setup_zipcodepad_1}) {
            tap(zipSetup, pad);
        }
        // A complete code is looked up and leads to the master provider list, which must fill from
        // the backend.
        await(zipSetup, TvMasterProviderFragment.class);
        ListView masterProviders = (ListView) SetupScreens.view(zipSetup, R.id.setup_list);
        assertTrue(AppDriver.waitFor(() -> masterProviders.getCount() > 0, 15000));
        assertEquals("20001", zipSetup.getSetupState().getTvSetupController().getZipCode());
    }

    @Test
    public void followStepsStillWorkAfterTheScreenIsPausedAndResumed() throws Exception {
        SetupActivity setup = SetupScreens.launchIntoSetup();
        await(setup, WelcomeFragment.class);
        tap(setup, R.id.lets_go_button);
        await(setup, FollowGenresSetupFragment.class);
        followFirst(setup, R.id.genres_list);
        next(setup);

        // a dialog or a window partly covering the screen pauses it without stopping it
        await(setup, FollowShowsSetupFragment.class);
        // Pauses and resumes without stopping, as a dialog or a partial cover would, then checks
        // that following still enables next.
        pauseAndResume(setup);
        followFirst(setup, R.id.followers_list);
        assertTrue("following a show enables next", nextButton(setup).isEnabled());
        next(setup);

        await(setup, FollowCelebritiesSetupFragment.class);
        pauseAndResume(setup);
        // A second pause and resume in a row, to check that repeated cycles leave next working.
        pauseAndResume(setup);
        next(setup);
        await(setup, ChooseSignupTypeFragment.class);
    }

    private static void pauseAndResume(SetupActivity setup) {
        // Uses Robolectric's activity thread instrumentation to call the pause and resume
        // callbacks directly, with no stop between them.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(setup);
        instrumentation.callActivityOnResume(setup);
        AppDriver.settle(200);
    }

    /** Follows the first item of a follow list inside the step's follow panel (a row tap, or its follow button). */
    private static void followFirst(SetupActivity setup, int listId) {
        // The follow list is looked up inside the step's follow panel, not across the whole
        // screen.
        ViewGroup panel = (ViewGroup) SetupScreens.view(setup, R.id.follow_container);
        AppDriver.waitFor(() -> {
            View list = panel.findViewById(listId);
            // An AdapterView is ready once it has rows; any other list is ready once it holds a
            // view with the button id.
            return list instanceof AdapterView ? ((AdapterView<?>) list).getCount() > 0
                    : list != null && list.findViewById(R.id.button) != null;
        }, 15000);
        View list = panel.findViewById(listId);
        assertNotNull("no follow list", list);
        // A ListView is followed by clicking its first row; any other list is followed by clicking
        // its first follow button.
        if (list instanceof ListView) {
            shadowOf((ListView) list).performItemClick(0);
        } else {
            View button = list.findViewById(R.id.button);
            assertNotNull("nothing to follow in the list", button);
            button.performClick();
        }
        // Waits for next to become enabled but does not assert it; callers check it or call next,
        // which throws if it is still disabled.
        AppDriver.waitFor(() -> nextButton(setup).isEnabled(), 10000);
    }
}
