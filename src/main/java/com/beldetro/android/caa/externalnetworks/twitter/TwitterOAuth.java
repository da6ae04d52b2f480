/*
 * Runs Twitter's OAuth 1.0a sign-in with the signpost library and can fetch the signed-in
 * account's profile. authorize stores the activity and callback, then a background task gets a
 * request token and the authorize URL. A TwitterDialog shows that URL, and the verifier it reports
 * starts a second task that trades it for an access token. Both tasks work on the shared consumer,
 * which ends up holding the token and secret passed to onAuthorized. getTwitterData stands apart
 * from this flow: it queues a signed verify-credentials request on the shared Volley queue.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import android.app.Activity;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.externalnetworks.twitter.entities.VerifyCredentialsResponse;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.JsonRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.AsyncTask;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class TwitterOAuth {

    private static final String TAG = TwitterOAuth.class.getSimpleName();

    public static final String REQUEST_TOKEN_URL_EXTRASKEY = "requestTokenUrl";
    public static final String OAUTH_VERIFIER_EXTRASKEY = "oauthVerifier";

    /**
     * Read only when the dialog is built, so it must be set before the request-token task
     * finishes.
     */
    public boolean wantProgressDialog;
    /**
     * Holds the three fixed Twitter OAuth endpoints and performs the token exchanges.
     */
    private final CommonsHttpOAuthProvider provider;
    /**
     * Starts with the app's key and secret. After the first task it holds the request token, which
     * the second task needs, and after success it holds the user's access token and secret.
     */
    private final CommonsHttpOAuthConsumer consumer;
    /**
     * May be null; every notification checks it first.
     */
    private TwitterOAuthCallback callback;
    private Activity activity;

    private RequestTokenTask requestTokenTask;
    private AccessTokenTask accessTokenTask;

    /**
     * Sets each task's cancelled flag so its onPostExecute delivers nothing, and drops the
     * references. A later authorize call builds fresh tasks, so this object can be reused.
     */
    public void cancel() {
        if (requestTokenTask != null ) {
            requestTokenTask.cancel();
            requestTokenTask = null;
        }
        if (accessTokenTask != null ) {
            accessTokenTask.cancel();
            accessTokenTask = null;
        }
    }



    /**
     * The consumer key and secret come from AppGlobals and are fixed for this object's lifetime.
     */
    public TwitterOAuth() {
        AppGlobals appGlobals = BeldetroApplication.get(AppGlobals.class);
        this.provider = new CommonsHttpOAuthProvider(
                "https://api.twitter.com/oauth/request_token",
                "https://api.twitter.com/oauth/access_token",
                "https://api.twitter.com/oauth/authorize");
        consumer = new CommonsHttpOAuthConsumer(appGlobals.getTwitterConsumerKey(), appGlobals.getTwitterConsumerSecret());
    }

    /**
     * Starts the flow. Nothing stops an earlier request-token task; a second call replaces the
     * reference that cancel uses.
     */
    public void authorize(Activity activity, TwitterOAuthCallback callback) {
        this.activity = activity;
        this.callback = callback;

        requestTokenTask = new RequestTokenTask();
        requestTokenTask.execute();
    }

    /**
     * A null URL goes straight to onError. Otherwise the dialog's results are forwarded: a
     * verifier starts the access-token step, while error and dismiss reach the callback directly.
     * Any exception thrown while building or showing the dialog is logged and reported as onError.
     */
    private void onGotRequestTokenUrl(String requestTokenUrl) {
        if (requestTokenUrl != null) {
            try {
                new TwitterDialog(activity, requestTokenUrl, new TwitterDialog.DialogListener() {
                    @Override
                    public void onComplete(String verifier) {
                        verify(verifier);
                    }

                    @Override
                    public void onError() {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onDismiss(boolean didAttemptLogin) {
                        if (callback != null) {
                            callback.onDismiss(didAttemptLogin);
                        }
                    }
                }, wantProgressDialog).show();
            } catch(Exception ex) {
                Logger.e(TAG, "Error opening TwitterDialog", ex);
                if (callback != null) {
                    callback.onError();
                }
            }
        }
        else if (callback != null) {
            callback.onError();
        }
    }

    /**
     * The verifier becomes params[0] of the access-token task.
     */
    private void verify(String verifier) {
        accessTokenTask = new AccessTokenTask();
        accessTokenTask.execute(verifier);
    }


    /**
     * Success needs both the token and the secret in the consumer. If either is null the result is
     * reported as onError, even though the exchange threw nothing.
     */
    private void onGotAccessToken() {
        if (callback != null) {
            if (consumer.getToken() != null && consumer.getTokenSecret() != null) {
                callback.onAuthorized(consumer.getToken(), consumer.getTokenSecret());
            } else {
                callback.onError();
            }
        }
    }

    private void onError() {
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Empty or null token or secret fails at once with code -1, before any request is made.
     * Otherwise the result arrives later through the Volley listeners below.
     */
    public void getTwitterData(String token, String tokenSecret, final JsonRequest.RequestCompleteCallback<VerifyCredentialsResponse> callback) {
        String requestUrl = "https://api.twitter.com/1.1/account/verify_credentials.json";

        if (TextUtils.isEmpty(tokenSecret) || TextUtils.isEmpty(token)) {
            callback.onError(-1, "Twitter authentication failed");
            return ;
        }

        TwitterGsonZeeRequest<VerifyCredentialsResponse> verifyCredentialsRequest = new TwitterGsonZeeRequest<VerifyCredentialsResponse>(
                    token ,tokenSecret, TAG, Request.Priority.IMMEDIATE, Request.Method.GET,requestUrl, VerifyCredentialsResponse.class,
                    new Response.Listener<VerifyCredentialsResponse>() {
                        @Override
                        public void onResponse(VerifyCredentialsResponse verifyCredentialsResponse) {
                            // Reports 200 whatever the actual status, because Volley only reaches
                            // this listener for a successful, parsed response.
                            if (callback!=null) {
                                callback.onSuccess(200, verifyCredentialsResponse);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback!=null) {
                                // With a network response, the status code and the body are passed
                                // on, the body decoded by new String with the platform default
                                // charset. Without one, the failure is treated as having no
                                // connection.
                                if(error.networkResponse != null)
                                    callback.onError(error.networkResponse.statusCode,new String(error.networkResponse.data));
                                else
                                {
                                    // no network connection
                                    callback.onNoInternetConnectionError();
                                }

                            }
                        }
                    });

        // Queued on the application's shared Volley queue, so this method returns before any
        // callback runs.
        BeldetroApplication.get(VolleyRequestQueue.class).add(verifyCredentialsRequest);
    }

    /**
     * onAuthorized receives the user's access token and secret. onDismiss passes on the dialog's
     * flag saying whether a login was attempted.
     */
    public interface TwitterOAuthCallback {
        void onError();
        void onAuthorized(String token, String tokenSecret);
        void onDismiss(boolean didAttemptLogin);
    }

    /**
     * Fetches the authorize URL on NETWORK_EXECUTOR_HI. Each of the four signpost exceptions is
     * logged and leaves the result null, which onPostExecute turns into onError.
     */
    private class RequestTokenTask extends AsyncTask<Void, Void, String> {

        private boolean cancelled;

        public RequestTokenTask() {
            super(NETWORK_EXECUTOR_HI);
        }

        @Override
        protected String doInBackground(Void... params) {
            String requestTokenUrl = null;
            try {
                // The second argument is the OAuth callback URL. Signpost keeps the request token
                // in the consumer and returns the authorize URL for the dialog to load.
                requestTokenUrl = provider.retrieveRequestToken(consumer, "beldetro://twitt");
            }
            catch (OAuthMessageSignerException e) {
                Logger.e(TAG, "Auth exception", e);
            }
            catch (OAuthNotAuthorizedException e) {
                Logger.e(TAG, "Auth exception", e);
            }
            catch (OAuthExpectationFailedException e) {
                Logger.e(TAG, "Auth exception", e);
            }
            catch (OAuthCommunicationException e) {
                Logger.e(TAG, "Auth exception", e);
            }
            return requestTokenUrl;
        }

        @Override
        protected void onPostExecute(String requestTokenUrl) {
            // The flag, not the executor's own cancel state, decides whether anything is
            // delivered.
            if (!cancelled) {
                if (requestTokenUrl != null) {
                    onGotRequestTokenUrl(requestTokenUrl);
                }
                else {
                    onError();
                }
            }
        }

        /**
         * The flag is set before the cancel request, so a result that is already on its way is
         * still dropped.
         */
        public void cancel() {
            cancelled = true;
            super.cancel(true);
        }
    }

    private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {

        private boolean cancelled;

        public AccessTokenTask() {
            super(NETWORK_EXECUTOR_HI);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success;
            try {
                // Depends on the request token left in the consumer by RequestTokenTask. On
                // success signpost stores the access token and secret there.
                provider.retrieveAccessToken(consumer, params[0]);
                success = true;
            }
            catch (OAuthMessageSignerException e) {
                Logger.e(TAG, "Auth exception", e);
                success = false;
            }
            catch (OAuthNotAuthorizedException e) {
                Logger.e(TAG, "Auth exception", e);
                success = false;
            }
            catch (OAuthExpectationFailedException e) {
                Logger.e(TAG, "Auth exception", e);
                success = false;
            }
            catch (OAuthCommunicationException e) {
                Logger.e(TAG, "Auth exception", e);
                success = false;
            }
            return Boolean.valueOf(success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!cancelled) {
                // A null result counts as failure, like false.
                if (result != null && result.booleanValue()) {
                    onGotAccessToken();
                }
                else {
                    onError();
                }
            }
        }

        public void cancel() {
            cancelled = true;
            super.cancel(true);
        }
    }
}
