package com.beldetro.android.caa.externalnetworks.twitter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * What the twitter part's tests share: Twitter's sign-in page (the back end's Twitter stand-in) used as its user
 * does, and a user signed up with a Twitter account, as the app signs one up after Twitter's sign-in.
 */
public final class TwitterTests {

    public static final String CONSUMER_KEY = "caa-twitter-consumer-key";
    public static final String CONSUMER_SECRET = "caa-twitter-consumer-secret";

    private TwitterTests() {
    }

    /**
     * On the authorize page a request token opens, signs in as the Twitter user and allows the app; returns the
     * callback URL the page then sends the browser to.
     */
    public static String allow(String authorizeUrl, String screenName) throws IOException {
        String token = URLDecoder.decode(authorizeUrl.replaceFirst(".*[?&]oauth_token=([^&]*).*", "$1"), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitter.com/oauth/authorize").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("oauth_token=" + URLEncoder.encode(token, "UTF-8") + "&screen_name=" + screenName + "&allow=Authorize+app")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher callback = Pattern.compile("id=\"callback\" href=\"([^\"]+)\"").matcher(page);
        assertTrue("no callback on the page: " + page, callback.find());
        return callback.group(1).replace("&amp;", "&");
    }

    /** Waits for the Twitter sign-in dialog, signs in on its page as the user, and lets the page go on to the app. */
    public static void signInOnTheDialog(String screenName) throws IOException {
        assertTrue("no Twitter sign-in dialog", AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = FeedTests.find(dialog.getWindow().getDecorView(), WebView.class);
        assertNotNull(page);
        String callback = allow(shadowOf(page).getLastLoadedUrl(), screenName);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        AppDriver.settle(200);
    }

    /** An access token and secret of the Twitter user, as Twitter's sign-in gives them to an app. */
    public static String[] accessToken(String screenName) throws Exception {
        DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        DefaultOAuthProvider provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
                "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
        String callback = allow(provider.retrieveRequestToken(consumer, "beldetro://twitt"), screenName);
        provider.retrieveAccessToken(consumer, URLDecoder.decode(callback.replaceFirst(".*oauth_verifier=([^&]*).*", "$1"), "UTF-8"));
        return new String[] {consumer.getToken(), consumer.getTokenSecret()};
    }

    /**
     * Starts the back end and signs a new user up with the Twitter account, as the sign-up screen does after
     * Twitter's sign-in; returns the account's access token and secret.
     */
    public static String[] signUpWithTwitter(String screenName) throws Exception {
        BackendServer.start();
        // lets the app's start-up requests (config, server time) and what they restart finish first: a sign-up
        // racing them can lose its user request
        AppDriver.settle(3000);
        String[] token = accessToken(screenName);
        String name = "tw" + UUID.randomUUID().toString().substring(0, 8);
        Calendar born = Calendar.getInstance();
        born.set(1988, Calendar.MARCH, 2);
        BeldetroApplication.get(AuthenticationFacade.class).signupWithEmail(name, name + "@example.com", "Twitter Tester",
                "secret123", born, null, null, token[0], token[1], new ZGatewayCallback<SignupResponse>() {
                    @Override
                    public void onResponse(SignupResponse response) {
                    }

                    @Override
                    public void onError(ZGatewayError zError) {
                        throw new AssertionError("sign-up failed: " + zError.getProblemType() + " " + zError.getMessage());
                    }
                });
        assertTrue("signed in with Twitter", AppDriver.waitFor(() -> BeldetroApplication.get(CurrentUserManager.class).isLoggedInToTwitter(), 15000));
        return token;
    }

    /** What Twitter's API answers a GET signed with the access token, as another client of the account sees it. */
    public static String get(String[] token, String url) throws Exception {
        DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        consumer.setTokenWithSecret(token[0], token[1]);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        consumer.sign(connection);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
