package com.beldetro.android.caa.home;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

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

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** What the feed part's tests share: the back end started and a new user signed up through the app. */
public final class FeedTests {

    private FeedTests() {
    }

    /** Starts the back-end stand-in and signs a new user up the way the sign-up screen does, over Wi-Fi. */
    public static void signUp() throws IOException {
        BackendServer.start();
        // every request names the connection it goes over, as a device's network info does
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        String name = "feed" + UUID.randomUUID().toString().substring(0, 8);
        Calendar born = Calendar.getInstance();
        born.set(1990, Calendar.MAY, 4);
        BeldetroApplication.get(AuthenticationFacade.class).signupWithEmail(name, name + "@example.com", "Feed Tester",
                "secret123", born, null, null, null, null, new ZGatewayCallback<SignupResponse>() {
                    @Override
                    public void onResponse(SignupResponse response) {
                    }

                    @Override
                    public void onError(ZGatewayError zError) {
                        throw new AssertionError("sign-up failed: " + zError.getProblemType() + " " + zError.getTitle() + " " + zError.getMessage());
                    }
                });
        assertTrue("signed in", AppDriver.waitFor(() -> BeldetroApplication.get(CurrentUserManager.class).isLoggedIn(), 15000));
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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
}
