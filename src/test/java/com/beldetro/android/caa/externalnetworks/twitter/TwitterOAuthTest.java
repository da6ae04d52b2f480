package com.beldetro.android.caa.externalnetworks.twitter;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.type;
import static com.beldetro.android.caa.setup.SetupScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.ChooseLoginTypeFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Twitter sign-in from the log-in screen, OAuth 1.0a (request token, Twitter's sign-in page in the dialog,
 * access token); a Twitter account with no Beldetro account goes on to sign up with the account's name, and the
 * new account has Twitter connected.
 */
@RunWith(TwitterOAuthTest.HttpClientRunner.class)
public class TwitterOAuthTest {

    /**
     * Robolectric's android-all carries a few classes of Android's own Apache HTTP client (org.apache.http.conn.ssl,
     * conn.scheme, params) that clash with the HttpClient the app's Twitter sign-in (signpost) is built on: this
     * runner lets the served HttpClient's classes load instead.
     */
    public static class HttpClientRunner extends RobolectricTestRunner {
        public HttpClientRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // the class named as well, because sandboxes are shared by configurations equal in their classes
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    @Test
    public void signsInThroughTwitterAndGoesOnToSignUp() throws Exception {
        BackendServer.start();
        // lets the app's start-up requests finish first (see TwitterTests.signUpWithTwitter)
        AppDriver.settle(3000);
        SetupActivity setup = SetupScreens.launchIntoSetup();
        await(setup, WelcomeFragment.class);
        tap(setup, R.id.log_in_button);
        await(setup, ChooseLoginTypeFragment.class);
        tap(setup, R.id.signup_twitter_button);
        TwitterTests.signInOnTheDialog("casey_watches");

        // the access token works: the sign-up screen has the account's name from Twitter's verify_credentials
        await(setup, EmailSignupCompletionFragment.class);
        assertEquals("Casey Morgan", ((TextView) view(setup, R.id.full_name_edit)).getText().toString());
        assertEquals("the connected panel", View.VISIBLE, view(setup, R.id.connected_social_panel).getVisibility());
        type(setup, R.id.email_edit, "casey@example.com");
        type(setup, R.id.pwd_edit, "watching");
        type(setup, R.id.date_of_birth_edit, DateFormat.getDateInstance(DateFormat.LONG)
                .format(new GregorianCalendar(1990, Calendar.DECEMBER, 10).getTime()));
        tap(setup, R.id.create_button);

        Intent home = AppDriver.awaitStarted(setup, 15000);
        assertEquals(HomeActivity.class.getName(), home == null ? null : home.getComponent().getClassName());
        // the back end has the token only from the sign-up, and the user shows Twitter connected only from there
        assertTrue("Twitter connected", BeldetroApplication.get(CurrentUserManager.class).isLoggedInToTwitter());
    }
}
