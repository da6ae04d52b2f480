package com.beldetro.android.caa.profile;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.user.CurrentUserManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import epg.GuideFixture;

/**
 * What the social part's tests share: a user signed up through the app, other users made on the back end
 * (as another phone would), calls to the back end as those users, and looking a screen's views up by text.
 */
public final class SocialTests {

    /** A phone's width and a screen tall enough that a list shows its rows under a big header. */
    public static final String TALL_SCREEN = "w360dp-h1600dp";
    public static final String BASE = "http://127.0.0.1:" + BackendServer.PORT;

    private SocialTests() {
    }

    /** Starts the back end and signs a new user up the way the sign-up screen does, over Wi-Fi; returns its id. */
    public static String signUp(String displayName) throws IOException {
        BackendServer.start();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // the app starts on the config's provider and region, which restarts its services: sign up after that
        GuideFixture.loadGuide();
        String name = "soc" + UUID.randomUUID().toString().substring(0, 8);
        Calendar born = Calendar.getInstance();
        born.set(1988, Calendar.JUNE, 9);
        BeldetroApplication.get(AuthenticationFacade.class).signupWithEmail(name, name + "@example.com", displayName,
                "secret123", born, null, null, null, null, new ZGatewayCallback<SignupResponse>() {
                    @Override
                    public void onResponse(SignupResponse response) {
                    }

                    @Override
                    public void onError(ZGatewayError zError) {
                        throw new AssertionError("sign-up failed: " + zError.getProblemType() + " " + zError.getTitle());
                    }
                });
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        boolean in = AppDriver.waitFor(() -> users.isLoggedIn() && users.getCurrentUser() != null, 15000);
        assertTrue("signed in " + users.isLoggedIn() + " " + users.getCurrentUser(), in);
        return users.getCurrentUser().getId();
    }

    /**
     * Stops the app's services, as the end of its process would: its event stream and polls stop holding the back
     * end's connections (the app's HTTP client is shared by every test of the JVM).
     */
    public static void stopApp() {
        try {
            BeldetroApplication.get(com.beldetro.android.caa.ServiceLifecycle.class).stopAll();
        } catch (RuntimeException e) {
            // already stopped
        }
    }

    /** Another user, signed up on the back end directly: {user id, access token}. */
    public static String[] otherUser(String displayName) throws IOException {
        String name = "oth" + UUID.randomUUID().toString().substring(0, 8);
        JsonObject body = new JsonObject();
        body.addProperty("email_address", name + "@example.com");
        body.addProperty("display_name", displayName);
        body.addProperty("password", "secret123");
        JsonObject session = call("POST", "/zgateway/signup", null, body.toString());
        return new String[] {session.get("user_id").getAsString(), session.get("access_token").getAsString()};
    }

    /** Calls the back end as the user with this token; the answer's JSON object (empty when there is none). */
    public static JsonObject call(String method, String path, String token, String body) throws IOException {
        String text = text(method, path, token, body);
        return text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
    }

    /** Calls the back end as the user with this token; the answer's text. */
    public static String text(String method, String path, String token, String body) throws IOException {
        String url = BASE + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "access_token=" + token);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            String text = bytes.toString(StandardCharsets.UTF_8.name());
            if (status >= 400) {
                throw new IOException(method + " " + path + ": " + status + " " + text);
            }
            return text;
        }
    }

    /** The first visible view under the activity's window showing exactly this text, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows this text. */
    public static View rowOf(Activity activity, String text) {
        View row = rowOf(activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row shows " + text + ": " + AppDriver.texts(activity));
        }
        return row;
    }

    private static View rowOf(View root, String text) {
        if (root instanceof android.widget.AdapterView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list that shows this text, as a finger on it would. */
    public static void tapRow(Activity activity, String text) {
        View view = rowOf(activity, text);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** Taps the clickable view that shows this text (a button, or a row part holding the text). */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits until the activity shows the text. */
    public static boolean shows(Activity activity, String text, long timeoutMs) {
        return AppDriver.waitFor(() -> AppDriver.texts(activity).contains(text), timeoutMs);
    }
}
