package com.beldetro.android.caa.externalnetworks.twitter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A Gson request to Twitter's REST API, signed with OAuth 1.0a: the app's consumer key and secret
 * (AppGlobals) and the user's access token and secret. Built from a CurrentUserManager, it carries
 * the stored token only while the current user's Twitter connection is valid; built from a token
 * pair, it carries that pair (used to verify fresh credentials before they are stored).
 */
public class TwitterGsonZeeRequest<T> extends GsonZeeRequest<T> {

    private final String mToken;
    private final String mTokenSecret;

    public TwitterGsonZeeRequest(CurrentUserManager currentUserManager, Object tag, Request.Priority priority, int method, String url,
            Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, clazz, listener, errorListener);
        AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
        boolean loggedIn = currentUserManager != null && currentUserManager.isLoggedInToTwitter();
        mToken = loggedIn ? appPreferences.getTwitterToken() : null;
        mTokenSecret = loggedIn ? appPreferences.getTwitterSecret() : null;
    }

    public TwitterGsonZeeRequest(CurrentUserManager currentUserManager, Object tag, Request.Priority priority, int method, String url,
            Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, type, listener, errorListener);
        AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
        boolean loggedIn = currentUserManager != null && currentUserManager.isLoggedInToTwitter();
        mToken = loggedIn ? appPreferences.getTwitterToken() : null;
        mTokenSecret = loggedIn ? appPreferences.getTwitterSecret() : null;
    }

    public TwitterGsonZeeRequest(String token, String tokenSecret, Object tag, Request.Priority priority, int method, String url,
            Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, clazz, listener, errorListener);
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("Authorization", createAuthorizationHeader());
        return headers;
    }

    /**
     * Signs a copy of this request (method and final URL, whose query parameters are part of the
     * signature) and returns the OAuth header signpost put on it.
     */
    private String createAuthorizationHeader() throws AuthFailureError {
        AppGlobals appGlobals = BeldetroApplication.get(AppGlobals.class);
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(appGlobals.getTwitterConsumerKey(), appGlobals.getTwitterConsumerSecret());
        consumer.setTokenWithSecret(mToken, mTokenSecret);
        try {
            HttpUriRequest signed = getMethod() == Request.Method.POST ? new HttpPost(getUrl()) : new HttpGet(getUrl());
            consumer.sign(signed);
            return signed.getFirstHeader("Authorization").getValue();
        } catch (OAuthException e) {
            throw new AuthFailureError("Twitter request signing failed", e);
        } catch (IllegalArgumentException e) {
            throw new AuthFailureError("Twitter request URL is not valid", e);
        }
    }

    /**
     * Twitter answers 429 (420 in API 1.0) when the rate limit is exceeded.
     */
    public static boolean rateLimited(int statusCode) {
        return statusCode == 429 || statusCode == 420;
    }

    /**
     * Any other 4xx: a malformed query, or missing or rejected credentials.
     */
    public static boolean badRequest(int statusCode) {
        return statusCode >= 400 && statusCode < 500 && !rateLimited(statusCode);
    }

    public static boolean serverError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }
}
