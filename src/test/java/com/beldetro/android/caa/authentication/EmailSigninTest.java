/*
 * Drives the setup activity's e-mail log-in screens against a local back end, typing and tapping
 * through the static SetupScreens helpers. Each test that needs an account registers it first,
 * then opens the form with SetupScreens.openEmailLogin. Results are read from four places: the
 * intent the setup activity starts, the access token AuthenticationFacade holds, the current
 * user's name, and the addresses AuthHandler records as having been sent a reset. Each test uses
 * its own addresses, so no test relies on an account made by another.
 */
package com.beldetro.android.caa.authentication;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.dialogText;
import static com.beldetro.android.caa.setup.SetupScreens.nextButton;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.tapDialogButton;
import static com.beldetro.android.caa.setup.SetupScreens.type;
import static com.beldetro.android.caa.setup.SetupScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.EmailSigninFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.ForgotPasswordFragment;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandler;
import backend.BackendServer;

/**
 * Logging in by e-mail from the welcome screen, with the form's checks; an address with no account going on to sign
 * up; resetting a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSigninTest {

    /**
     * Runs once before every test in the class, so the back end is up before any register or
     * log-in request is made.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void logsInWithARegisteredAddressAfterTheFieldChecks() throws Exception {
        // The account exists before the form opens, so this log-in finds it instead of going on to
        // sign-up as in the second test.
        SetupScreens.register("grace@example.com", "cobol-1959", "Grace Hopper");
        SetupActivity setup = SetupScreens.openEmailLogin();

        // an empty field keeps the log-in buttons off
        type(setup, R.id.email_edit, "grace@example.com");
        // Only the e-mail field holds text and the password is still empty, so both the form's own
        // button and the setup's Next button must be disabled.
        assertFalse(view(setup, R.id.login_create_button).isEnabled());
        assertFalse(nextButton(setup).isEnabled());

        // a malformed address is refused on the form, before anything is sent
        type(setup, R.id.email_edit, "grace.example.com");
        // With a password now typed, the tap reaches the address check, and the address without an
        // '@' is the only thing that can stop it.
        type(setup, R.id.pwd_edit, "cobol-1959");
        tap(setup, R.id.login_create_button);
        assertNotNull(((EditText) view(setup, R.id.email_edit)).getError());
        // The screen is still the sign-in fragment after the tap, which shows the error kept the
        // form from moving on.
        assertTrue(SetupScreens.screen(setup) instanceof EmailSigninFragment);

        type(setup, R.id.email_edit, "grace@example.com");
        tap(setup, R.id.login_create_button);
        // A null intent fails the next assertion; otherwise its component must be HomeActivity.
        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A held token shows that the log-in itself succeeded, not only that the screens moved on.
        assertNotNull(AuthenticationFacade.getAccessToken());
    }

    @Test
    public void anAddressWithNoAccountGoesOnToSignUpWithWhatWasTyped() throws Exception {
        // Nothing is registered for this address, so the log-in attempt leads on to the sign-up
        // completion screen instead of home.
        SetupActivity setup = SetupScreens.openEmailLogin();
        type(setup, R.id.email_edit, "hedy@example.com");
        type(setup, R.id.pwd_edit, "frequency-hop");
        tap(setup, R.id.login_create_button);

        await(setup, EmailSignupCompletionFragment.class);
        // The completion screen arrives already filled with the address and password typed on the
        // log-in form.
        assertEquals("hedy@example.com", ((EditText) view(setup, R.id.email_edit)).getText().toString());
        assertEquals("frequency-hop", ((EditText) view(setup, R.id.pwd_edit)).getText().toString());
        type(setup, R.id.full_name_edit, "Hedy Lamarr");
        // younger than 13 is refused
        Calendar child = Calendar.getInstance();
        // Both dates are typed in the default locale's long date format. A date ten years back
        // keeps Create disabled.
        child.add(Calendar.YEAR, -10);
        type(setup, R.id.date_of_birth_edit, DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(child.getTime()));
        assertFalse(view(setup, R.id.create_button).isEnabled());
        // A fixed birth date well over the age limit enables Create.
        type(setup, R.id.date_of_birth_edit, DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                .format(new GregorianCalendar(1985, Calendar.NOVEMBER, 9).getTime()));
        tap(setup, R.id.create_button);

        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The name typed on the completion screen is the one the signed-in user carries.
        assertEquals("Hedy Lamarr", BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getName());
    }

    @Test
    public void aWrongPasswordOffersTheResetWhichIsSentToTheAddress() throws Exception {
        // Registered with one password and then logged in with another, so the back end refuses
        // the credentials.
        SetupScreens.register("alan@example.com", "enigma", "Alan Turing");
        SetupActivity setup = SetupScreens.openEmailLogin();
        type(setup, R.id.email_edit, "alan@example.com");
        type(setup, R.id.pwd_edit, "bombe");
        tap(setup, R.id.login_create_button);
        // Waits up to 15 s for a dialog showing the log-in error message.
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.login_error_dialog_msg)), 15000);
        assertNull(AuthenticationFacade.getAccessToken());

        // The dialog's forgot button opens the reset screen, carrying over the address typed on
        // the form.
        tapDialogButton(setup.getString(R.string.login_error_dialog_forgot_btn));
        await(setup, ForgotPasswordFragment.class);
        assertEquals("alan@example.com", ((EditText) view(setup, R.id.username_edit)).getText().toString());
        // Next sends the reset request for the pre-filled address, which AuthHandler then lists
        // among the resets sent.
        SetupScreens.next(setup);
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.forgot_email_sent_dialog_msg)), 15000);
        assertTrue(AuthHandler.passwordResetsSent().contains("alan@example.com"));

        // closing it goes back to the log-in form; an address with no account is told so
        tapDialogButton(setup.getString(R.string.updatereminder_close));
        await(setup, EmailSigninFragment.class);
        // The forgot link on the sign-in form reopens the reset screen, where the address is
        // replaced by one with no account.
        tap(setup, R.id.forgotPasswordLink);
        await(setup, ForgotPasswordFragment.class);
        type(setup, R.id.username_edit, "nobody@example.com");
        SetupScreens.next(setup);
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.forgot_incorrect_dialog_msg)), 15000);
        // The unknown address gets the incorrect-address message and never appears among the
        // resets sent.
        assertFalse(AuthHandler.passwordResetsSent().contains("nobody@example.com"));
    }
}
