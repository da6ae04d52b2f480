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
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.EmailSigninFragment;
import com.beldetro.android.caa.setup.screen.ForgotPasswordFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandler;
import backend.BackendServer;

/** Logging in by e-mail from the welcome screen, with the form's checks, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class EmailSigninTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void logsInWithARegisteredAddressAfterTheFieldChecks() throws Exception {
        SetupScreens.register("grace@example.com", "cobol-1959", "Grace Hopper");
        SetupActivity setup = SetupScreens.openEmailLogin();

        // an empty field keeps the log-in buttons off
        type(setup, R.id.email_edit, "grace@example.com");
        assertFalse(view(setup, R.id.login_create_button).isEnabled());
        assertFalse(nextButton(setup).isEnabled());

        // a malformed address is refused on the form, before anything is sent
        type(setup, R.id.email_edit, "grace.example.com");
        type(setup, R.id.pwd_edit, "cobol-1959");
        tap(setup, R.id.login_create_button);
        assertNotNull(((EditText) view(setup, R.id.email_edit)).getError());
        assertTrue(SetupScreens.screen(setup) instanceof EmailSigninFragment);

        type(setup, R.id.email_edit, "grace@example.com");
        tap(setup, R.id.login_create_button);
        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(AuthenticationFacade.getAccessToken());
    }

    @Test
    public void aWrongPasswordOffersTheResetWhichIsSentToTheAddress() throws Exception {
        SetupScreens.register("alan@example.com", "enigma", "Alan Turing");
        SetupActivity setup = SetupScreens.openEmailLogin();
        type(setup, R.id.email_edit, "alan@example.com");
        type(setup, R.id.pwd_edit, "bombe");
        tap(setup, R.id.login_create_button);
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.login_error_dialog_msg)), 15000);
        assertNull(AuthenticationFacade.getAccessToken());

        tapDialogButton(setup.getString(R.string.login_error_dialog_forgot_btn));
        await(setup, ForgotPasswordFragment.class);
        assertEquals("alan@example.com", ((EditText) view(setup, R.id.username_edit)).getText().toString());
        SetupScreens.next(setup);
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.forgot_email_sent_dialog_msg)), 15000);
        assertTrue(AuthHandler.passwordResetsSent().contains("alan@example.com"));

        // closing it goes back to the log-in form; an address with no account is told so
        tapDialogButton(setup.getString(R.string.updatereminder_close));
        await(setup, EmailSigninFragment.class);
        tap(setup, R.id.forgotPasswordLink);
        await(setup, ForgotPasswordFragment.class);
        type(setup, R.id.username_edit, "nobody@example.com");
        SetupScreens.next(setup);
        AppDriver.waitFor(() -> dialogText().contains(setup.getString(R.string.forgot_incorrect_dialog_msg)), 15000);
        assertFalse(AuthHandler.passwordResetsSent().contains("nobody@example.com"));
    }
}
