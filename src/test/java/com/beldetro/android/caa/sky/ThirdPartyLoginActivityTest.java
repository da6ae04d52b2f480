package com.beldetro.android.caa.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The TV provider's sign-in screen, as the Sky recording asks for it: the form the provider's view shows, and
 * leaving it without signing in, which the asker hears as a cancel (once).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

    @Test
    public void showsTheProvidersFormAndReportsLeavingAsACancel() {
        Activity programme = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        ThirdPartyLoginActivity.start(new SkyLoginView(programme), new ThirdPartyLoginView.LoginCallback() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onError(String message) {
                heard.add("error " + message);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        Intent intent = shadowOf(programme).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ThirdPartyLoginActivity> login = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup();
        ThirdPartyLoginActivity screen = login.get();
        AppDriver.settle(100);
        assertTrue(AppDriver.texts(screen).contains(screen.getString(R.string.sky_login_to_record)));
        assertEquals(screen.getString(R.string.sky_login_username_hint),
                ((EditText) screen.findViewById(R.id.third_party_login_username)).getHint().toString());
        assertEquals(screen.getString(R.string.sky_login),
                ((Button) screen.findViewById(R.id.third_party_login_button)).getText().toString());

        screen.onBackPressed();
        login.pause().stop().destroy();
        assertEquals(List.of("cancel"), heard);
    }
}
