/*
 * Edits the signed-in user's profile from home's Me tab through the Edit menu item, with the
 * results checked against both the local current user and the back end. A camera photo is
 * simulated by writing a JPEG to ImageUploader's temporary path and returning RESULT_OK to the
 * chooser request; the new image URL must then appear locally and as the server's profile_pic.
 * Saving a blank name must show a SimpleDialogFragment and leave the server's name unchanged.
 * Saving a real name must finish the screen and update both copies. Native graphics mode lets the
 * written image be handled like a real bitmap.
 */
package com.beldetro.android.caa.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.ImageUploader;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** My profile's Edit: a new photo goes up and onto the profile, a new name is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest {

    /**
     * The back end is shared by the class; each test signs up its own user.
     */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void newPhotoAndName() throws Exception {
        String me = SocialTests.signUp("Eve Editor");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The Edit menu item belongs to the Me panel, so that tab is shown first.
        SocialTests.tap(home.getWindow().getDecorView(), "Me");
        assertTrue(shadowOf(home).clickMenuItem(R.id.edit));
        Activity edit = AppDriver.startNamed(AppDriver.awaitStarted(home, 5000));
        EditText name = edit.findViewById(R.id.full_name_edit);
        // The name field is filled asynchronously from the signed-up user, so it is polled until
        // it shows the sign-up name.
        assertTrue(AppDriver.waitFor(() -> name.getText().toString().equals("Eve Editor"), 5000));

        // a photo from the camera
        edit.findViewById(R.id.photo_upload).performClick();
        // The photo button must start a chooser for a result; its intent is later used to deliver
        // the result.
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result below carries null data, so the only photo available is the file written at
        // this path.
        File photo = ImageUploader.getTmpImagePath();
        // The parent directory may not exist yet in a fresh test environment, and ImageIO.write
        // needs it.
        photo.getParentFile().mkdirs();
        // A plain 48 by 48 black RGB image is written in JPEG format.
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        // The URL is empty until the upload completes and the current user is updated, so it is
        // polled for up to 10000 ms.
        assertTrue(AppDriver.waitFor(() -> !users.getCurrentUser().getProfileImageUrl(false).isEmpty(), 10000));
        String pic = users.getCurrentUser().getProfileImageUrl(false);
        // The server's profile_pic is read without a token and must equal the locally stored URL.
        assertEquals(pic, SocialTests.call("GET", "/connector/1/user/" + me, null, null).get("profile_pic").getAsString());

        // a name is needed: a blank one isn't sent
        name.setText("");
        SocialTests.tap(edit.getWindow().getDecorView(), edit.getString(R.string.edit_profile_save));
        // Gives the dialog time to be attached before the fragment list is inspected.
        AppDriver.settle(300);
        assertTrue(((FragmentActivity) edit).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SimpleDialogFragment));
        // The server still holds the sign-up name, which shows the blank name was not sent.
        assertEquals("Eve Editor", SocialTests.call("GET", "/connector/1/user/" + me, null, null).get("display_name").getAsString());

        // a new name, saved
        name.setText("Eve Edited");
        // the action bar's Save
        SocialTests.tap(edit.getWindow().getDecorView(), edit.getString(R.string.edit_profile_save));
        // The screen finishes only after a successful save, so the following checks run after the
        // update.
        assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
        assertEquals("Eve Edited", users.getCurrentUser().getName());
        assertEquals("Eve Edited", SocialTests.call("GET", "/connector/1/user/" + me, null, null).get("display_name").getAsString());
    }
}
