package com.beldetro.android.caa.externalnetworks.twitter;

import static com.beldetro.android.caa.setup.SetupScreens.await;
import static com.beldetro.android.caa.setup.SetupScreens.tap;
import static com.beldetro.android.caa.setup.SetupScreens.view;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.setup.screen.ChooseLoginTypeFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Job 18: Twitter sign-in from the log-in screen, OAuth 1.0a (request token, Twitter's sign-in page in the dialog,
 * access token); a Twitter account with no Beldetro account goes on to sign up with the account's name.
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
    }
}
