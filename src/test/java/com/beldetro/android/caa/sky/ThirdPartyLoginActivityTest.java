/*
 * Drives the TV provider's sign-in screen against a local backend. A plain activity asks
 * ThirdPartyLoginActivity.start for the screen with a provider view and a callback. Robolectric
 * only records the intent that start sends, so each test reads that intent back and builds the
 * real activity from it. The callback writes each report into a list, so the reports' order and
 * count can both be checked. The first test backs out of the form and then signs in; the second
 * pauses, resumes and recreates the screen before signing in.
 */
package com.beldetro.android.caa.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper.SharedPreferencesKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.AuthHandler;
import backend.BackendServer;

/**
 * The TV provider's sign-in screen, as the Sky recording asks for it: the form the provider's view shows, and
 * leaving it without signing in, which the asker hears as a cancel (once); then signing in at Sky, which keeps
 * Sky's ids for recording and is heard as a success once the screen has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

    /**
     * Started once for the class, before any test, since both sign-ins and the user set-up go
     * through it.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    /**
     * Each callback method adds one entry to the shared list: "success", "error " followed by the
     * message, or "cancel". A list equal to cancel then success therefore proves one of each, in
     * that order, with nothing else heard.
     */
    private static ThirdPartyLoginView.LoginCallback heardBy(final List<String> heard) {
        return new ThirdPartyLoginView.LoginCallback() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onError(String message) {
                heard.add("error " + message);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }

    @Test
    public void showsTheProvidersFormReportsLeavingAsACancelAndKeepsASignIn() {
        // the user records from a programme screen, signed in to the app (else the screen closes for sign-up)
        BeldetroApplication.get(SharedPreferencesWrapper.class).saveString(SharedPreferencesKey.ACCESS_TOKEN, "token-1");
        Activity programme = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        ThirdPartyLoginView.LoginCallback asker = heardBy(heard);
        // start returns without a screen; the next line reads the intent it fired from the view's
        // activity and checks that it targets this activity class.
        ThirdPartyLoginActivity.start(new SkyLoginView(programme), asker);
        Intent intent = shadowOf(programme).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ThirdPartyLoginActivity> login = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup();
        ThirdPartyLoginActivity screen = login.get();
        // Gives the screen's posted work time to run before the checks that it stayed open and
        // filled in its texts.
        AppDriver.settle(100);
        assertFalse(screen.isFinishing());
        assertTrue(AppDriver.texts(screen).contains(screen.getString(R.string.sky_login_to_record)));
        assertEquals(screen.getString(R.string.sky_login_username_hint),
                ((EditText) screen.findViewById(R.id.third_party_login_username)).getHint().toString());
        assertEquals(screen.getString(R.string.sky_login),
                ((Button) screen.findViewById(R.id.third_party_login_button)).getText().toString());

        // Backing out and then taking the lifecycle down to destroy must give exactly one cancel,
        // not one for each step.
        screen.onBackPressed();
        login.pause().stop().destroy();
        assertEquals(List.of("cancel"), heard);

        // The backend now knows this user, so the second start, with the same callback and list,
        // can sign in; the earlier cancel stays in the list.
        AuthHandler.addSkyUser("sam.sky", "pa&ss=word");
        ThirdPartyLoginActivity.start(new SkyLoginView(programme), asker);
        login = Robolectric.buildActivity(ThirdPartyLoginActivity.class, shadowOf(programme).getNextStartedActivity()).setup();
        ThirdPartyLoginActivity signIn = login.get();
        ((EditText) signIn.findViewById(R.id.third_party_login_username)).setText("sam.sky");
        ((EditText) signIn.findViewById(R.id.third_party_login_password)).setText("pa&ss=word");
        signIn.findViewById(R.id.third_party_login_button).performClick();
        // The sign-in answers asynchronously; the screen finishing is the sign that it has
        // answered, waited on for up to fifteen seconds.
        assertTrue("Sky's sign-in did not answer", AppDriver.waitFor(signIn::isFinishing, 15000));
        login.pause().stop().destroy();
        // The success has to be there once the screen is destroyed, after the earlier cancel and
        // with no error.
        assertEquals(List.of("cancel", "success"), heard);
        // The ids from the backend's answer are read back from app preferences. The profile id is
        // the username prefixed with "p-", the bouquet id is "4101", and the token id has the
        // "sky-" prefix.
        SkyLoginData kept = BeldetroApplication.get(AppPreferences.class).getSkyLoginData();
        assertEquals("p-sam.sky", kept.profileid);
        assertEquals("4101", kept.bouquetid);
        assertTrue(kept.tokenid.startsWith("sky-"));
    }

    @Test
    public void leavingForAMomentOrTurningTheScreenKeepsTheFormAndTheSignInIsHeardOnce() {
        BeldetroApplication.get(SharedPreferencesWrapper.class).saveString(SharedPreferencesKey.ACCESS_TOKEN, "token-1");
        Activity programme = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        AuthHandler.addSkyUser("kim.sky", "secret");
        ThirdPartyLoginActivity.start(new SkyLoginView(programme), heardBy(heard));
        ActivityController<ThirdPartyLoginActivity> login =
                Robolectric.buildActivity(ThirdPartyLoginActivity.class, shadowOf(programme).getNextStartedActivity()).setup();
        // the user glances at another app, comes back, then turns the phone
        login.pause().resume();
        login.recreate();
        // recreate replaces the activity instance, so the screen is fetched again from the
        // controller before its fields are filled.
        ThirdPartyLoginActivity screen = login.get();
        assertFalse(screen.isFinishing());
        assertEquals(List.of(), heard);

        ((EditText) screen.findViewById(R.id.third_party_login_username)).setText("kim.sky");
        ((EditText) screen.findViewById(R.id.third_party_login_password)).setText("secret");
        screen.findViewById(R.id.third_party_login_button).performClick();
        assertTrue("Sky's sign-in did not answer", AppDriver.waitFor(screen::isFinishing, 15000));
        login.pause().stop().destroy();
        // A single success shows that the recreate left neither a second report nor a cancel.
        assertEquals(List.of("success"), heard);
    }
}
