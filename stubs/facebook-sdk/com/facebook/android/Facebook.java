package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK (not served): the old Facebook class the app signs in and posts
 * through. Sign-in is single sign-on through the Facebook app (com.facebook.katana): authorize
 * starts its login activity for a result and authorizeCallback reads the access token it returns;
 * when that app is not installed the login dialog fails with a DialogError. Nobody is signed in
 * unless that activity (or a test standing for it) answers with a token. Graph API calls go over
 * HTTP to the Graph base, https://graph.facebook.com/ (the system property facebook.graph.url
 * points it elsewhere). A dialog (feed, apprequests) asks the user to confirm and then sends the
 * same call to the Graph API, answering with the fields Facebook returns.
 */
public class Facebook {

    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    public static final String FB_APP_PACKAGE = "com.facebook.katana";
    public static final String FB_APP_LOGIN_ACTIVITY = "com.facebook.katana.ProxyAuth";

    private static final String DEFAULT_GRAPH_URL = "https://graph.facebook.com/";

    private final String mAppId;
    private String mAccessToken = null;
    private long mAccessExpires = 0;

    private int mAuthActivityCode;
    private DialogListener mAuthDialogListener;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        mAppId = appId;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public boolean isSessionValid() {
        return getAccessToken() != null && (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
    }

    /**
     * Asks the Facebook app to sign the user in; its answer comes to the activity's
     * onActivityResult, which must hand it to authorizeCallback.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(FB_APP_PACKAGE, FB_APP_LOGIN_ACTIVITY));
        intent.putExtra("client_id", mAppId);
        if (permissions != null && permissions.length > 0) {
            intent.putExtra("scope", TextUtils.join(",", permissions));
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new DialogError("The Facebook app is not installed", -1, null));
            return;
        }
        mAuthActivityCode = activityCode;
        mAuthDialogListener = listener;
        activity.startActivityForResult(intent, activityCode);
    }

    /**
     * Reads the Facebook app's answer: RESULT_OK with an access token signs in; an "error" extra is
     * Facebook refusing; anything else is a cancel.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != mAuthActivityCode || mAuthDialogListener == null) {
            return;
        }
        DialogListener listener = mAuthDialogListener;
        mAuthDialogListener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String error = data.getStringExtra("error");
            if (error == null) {
                error = data.getStringExtra("error_type");
            }
            if (error != null) {
                if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                    listener.onCancel();
                } else {
                    listener.onFacebookError(new FacebookError(error, data.getStringExtra("error_type"), 0));
                }
                return;
            }
            String token = data.getStringExtra(TOKEN);
            if (TextUtils.isEmpty(token)) {
                listener.onFacebookError(new FacebookError("Failed to receive access token."));
                return;
            }
            setAccessToken(token);
            long expiresIn = data.getLongExtra(EXPIRES, 0);
            mAccessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000L;
            Bundle values = data.getExtras() != null ? new Bundle(data.getExtras()) : new Bundle();
            listener.onComplete(values);
        } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getStringExtra("error") != null) {
            listener.onError(new DialogError(data.getStringExtra("error"), data.getIntExtra("error_code", -1),
                    data.getStringExtra("failing_url")));
        } else {
            listener.onCancel();
        }
    }

    /**
     * Extending a token goes through the Facebook app's token refresh service. Returns false, with
     * no callback, when that service can't be reached, as the SDK does.
     */
    public boolean extendAccessToken(Context context, ServiceListener serviceListener) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(FB_APP_PACKAGE, "com.facebook.katana.platform.TokenRefreshService"));
        return context.getPackageManager().resolveService(intent, 0) != null
                && context.bindService(intent, new android.content.ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, android.os.IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
    }

    /** Signs out: forgets the token. */
    public String logout(Context context) throws MalformedURLException, IOException {
        setAccessToken(null);
        mAccessExpires = 0;
        return "true";
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return request(graphPath, parameters, "GET");
    }

    /**
     * A Graph API call; returns the body (an error body too: Util.parseJson turns it into a
     * FacebookError).
     */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        Bundle parameters = params != null ? new Bundle(params) : new Bundle();
        parameters.putString("format", "json");
        if (isSessionValid()) {
            parameters.putString(TOKEN, getAccessToken());
        }
        return Util.openUrl(graphUrl() + graphPath, httpMethod, parameters);
    }

    /**
     * Shows a Facebook dialog ("feed", "apprequests"): the user confirms or cancels; on confirm the
     * same call goes to the Graph API (me/feed, me/apprequests) and the listener gets the fields
     * Facebook answers.
     */
    public void dialog(final Context context, final String action, final Bundle parameters, final DialogListener listener) {
        StringBuilder message = new StringBuilder();
        for (String key : new String[]{"message", "name", "caption", "description", "link"}) {
            String value = parameters.getString(key);
            if (!TextUtils.isEmpty(value)) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(value);
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("Facebook")
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(action, parameters, listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private void send(final String action, final Bundle parameters, final DialogListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle values = null;
                FacebookError facebookError = null;
                DialogError dialogError = null;
                try {
                    values = Util.toBundle(Util.parseJson(request("me/" + action, parameters, "POST")));
                    if (values.containsKey("id") && !values.containsKey("post_id")) {
                        // the feed dialog answers with the new post's id as post_id
                        values.putString("post_id", values.getString("id"));
                    }
                } catch (FacebookError e) {
                    facebookError = e;
                } catch (IOException | JSONException e) {
                    dialogError = new DialogError(e.getMessage(), -1, graphUrl() + "me/" + action);
                }
                final Bundle result = values;
                final FacebookError fbError = facebookError;
                final DialogError dlgError = dialogError;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onComplete(result);
                        } else if (fbError != null) {
                            listener.onFacebookError(fbError);
                        } else {
                            listener.onError(dlgError);
                        }
                    }
                });
            }
        }, "facebook-dialog").start();
    }

    private static String graphUrl() {
        return System.getProperty("facebook.graph.url", DEFAULT_GRAPH_URL);
    }

    public String getAppId() {
        return mAppId;
    }
}
