package com.beldetro.android.caa.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.screen.BaseSetupFragment;
import com.beldetro.android.caa.setup.screen.ChooseLoginTypeFragment;
import com.beldetro.android.caa.setup.screen.EmailSigninFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;
import com.beldetro.android.caa.ui.splashscreen.SplashScreenActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Drives the setup screens as a user does: the app's launch, the screen SetupActivity shows, typing, taps and
 * the action bar's next button.
 */
public final class SetupScreens {

    private SetupScreens() {
    }

    /** Launches the app as the launcher does and follows it into setup. */
    public static SetupActivity launchIntoSetup() throws Exception {
        Activity splash = AppDriver.start(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = AppDriver.awaitStarted(splash, 15000);
        assertNotNull("the splash screen started nothing", next);
        // signing up runs in the full-screen setup activity
        assertEquals(SetupActivityFullScreen.class.getName(), next.getComponent().getClassName());
        return (SetupActivity) AppDriver.startNamed(next);
    }

    /** From the first launch, the e-mail log-in screen (welcome, log in, e-mail). */
    public static SetupActivity openEmailLogin() throws Exception {
        SetupActivity setup = launchIntoSetup();
        await(setup, WelcomeFragment.class);
        tap(setup, R.id.log_in_button);
        await(setup, ChooseLoginTypeFragment.class);
        tap(setup, R.id.signup_email_button);
        await(setup, EmailSigninFragment.class);
        return setup;
    }

    /** Logs in by e-mail from the first launch, as a user does, and checks that it ends at home; returns that intent. */
    public static Intent logInByEmail(String email, String password) throws Exception {
        SetupActivity setup = openEmailLogin();
        type(setup, R.id.email_edit, email);
        type(setup, R.id.pwd_edit, password);
        tap(setup, R.id.login_create_button);
        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertNotNull("logging in did not end", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** An account made earlier (on another device): signed up straight at the gateway stand-in. */
    public static void register(String email, String password, String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/zgateway/signup").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(String.format("{\"email_address\":\"%s\",\"password\":\"%s\",\"display_name\":\"%s\"}",
                    email, password, name).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        assertEquals("signing up " + email, 201, status);
    }

    /** The setup screen being shown. */
    public static BaseSetupFragment screen(SetupActivity setup) {
        return (BaseSetupFragment) setup.getSupportFragmentManager().findFragmentById(R.id.setup_screen_panel);
    }

    /** Waits until the screen of the given type shows, and returns it. */
    public static <T extends BaseSetupFragment> T await(SetupActivity setup, Class<T> type) {
        AppDriver.waitFor(() -> type.isInstance(screen(setup)) && screen(setup).isResumed(), 15000);
        BaseSetupFragment screen = screen(setup);
        assertEquals(type, screen == null ? null : screen.getClass());
        return type.cast(screen);
    }

    public static View view(SetupActivity setup, int id) {
        View view = screen(setup).getView().findViewById(id);
        assertNotNull("no view " + setup.getResources().getResourceEntryName(id), view);
        return view;
    }

    public static void type(SetupActivity setup, int id, String text) {
        ((TextView) view(setup, id)).setText(text);
        AppDriver.settle(100);
    }

    public static void tap(SetupActivity setup, int id) {
        view(setup, id).performClick();
        AppDriver.settle(200);
    }

    /** The action bar's next/skip/done button. */
    public static View nextButton(SetupActivity setup) {
        return setup.findViewById(R.id.setup_action_bar).findViewById(R.id.right_button);
    }

    public static void next(SetupActivity setup) {
        View button = nextButton(setup);
        if (!button.isEnabled()) {
            throw new AssertionError("the next button is disabled");
        }
        button.performClick();
        AppDriver.settle(200);
    }

    /** The texts of the dialog on top (message and buttons), or an empty string when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Taps the button with this text on the dialog on top. */
    public static void tapDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text + " on the dialog: " + dialogText(), button);
        button.performClick();
        AppDriver.settle(200);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
