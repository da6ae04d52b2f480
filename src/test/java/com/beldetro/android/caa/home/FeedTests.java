package com.beldetro.android.caa.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;
import java.util.function.BooleanSupplier;


import backend.BackendServer;

/** What the feed part's tests share: the back end started and a new user signed up through the app. */
public final class FeedTests {

    private FeedTests() {
    }

    /** Starts the back-end stand-in and signs a new user up the way the sign-up screen does. */
    public static void signUp() throws IOException {
        BackendServer.start();
        // A first launch has started once its config is applied and the default provider's location saved, which
        // resets the managers (the current user's among them); a user signs up only after that.
        assertTrue("app started", AppDriver.waitFor(() -> BeldetroApplication.get(ConfigServiceManager.class).isLoaded()
                && !"default".equals(BeldetroApplication.get(AppPreferences.class).getMacroRegion()), 15000));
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

    /**
     * Runs the main looper, its clock moving a frame at a time so that views lay out what changed, until the
     * condition holds; false if it still doesn't after the timeout.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        return AppDriver.waitFor(condition, timeoutMs);
    }

    /** The first view of this type under root (root itself included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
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
