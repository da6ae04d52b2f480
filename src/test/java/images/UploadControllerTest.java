/*
 * Exercises the upload controller from the picker button to the back end. A click records a
 * chooser intent, and the test writes a JPEG to the controller's temporary photo path as the
 * camera would. The test then delivers an OK result and posts a CONNECTED status on the bus, after
 * which the upload goes out and the completion listener receives the response. The image URI in
 * that response is fetched back and compared byte for byte with the file. The other tests cover an
 * OK result with neither a file nor a data Uri, which must raise a toast, and a controller created
 * after the screen was recreated, which must still find the photo.
 */
package images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContentPreviewResponse;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.comms.ImageUploader;
import com.squareup.otto.Bus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A photo taken for a post is uploaded once the user is connected, and the back end keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadControllerTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    @Test
    public void aPhotoFromTheCameraReachesTheBackEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bus bus = BeldetroApplication.get(Bus.class);
        // The response class is passed in so the controller can parse the upload answer into it.
        UploadController<UserGeneratedContentPreviewResponse> controller = new UploadController<UserGeneratedContentPreviewResponse>(
                activity, UploadController.ImageType.UGC, UserGeneratedContentPreviewResponse.class, bus);
        final Button picker = new Button(activity);
        controller.initViews(picker, new ProgressBar(activity));
        // One-slot array so the listener lambda can hand the response out, since lambdas capture
        // only effectively final locals.
        final UserGeneratedContentPreviewResponse[] uploaded = new UserGeneratedContentPreviewResponse[1];
        controller.setOnUploadCompleteListener((response, rawJson) -> uploaded[0] = response);

        // The click must start a chooser for result; Robolectric only records the intent, so no
        // camera runs.
        picker.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The camera writes its photo to the file the chooser was given.
        File photo = ImageUploader.getTmpImagePath();
        // The parent directory may not exist yet in the test sandbox, and ImageIO.write would fail
        // without it.
        photo.getParentFile().mkdirs();
        // A 64 by 48 RGB image written as JPEG, small enough to be uploaded unchanged.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Bytes kept to compare with what the back end serves back.
        byte[] taken = Files.readAllBytes(photo.toPath());
        // Request code 700 with a null intent: with no data Uri, the controller has to read the
        // file at the temporary path.
        controller.onActivityResult(700, Activity.RESULT_OK, null);
        // The photo goes up once the user is connected.
        bus.post(new UserStatusChangedEvent(CurrentUserManager.UserStatus.CONNECTED));
        // The upload waits for the connected status, so the listener can fire only after the post
        // above.
        assertTrue(AppDriver.waitFor(() -> uploaded[0] != null, 10000));
        // The picker is enabled again once the upload has ended.
        assertTrue(picker.isEnabled());
        String uri = uploaded[0].getUGC().getImage().getUri();
        assertNotNull(uri);
        // A photo this small goes up as it is; the back end serves back what it was sent.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // The returned URI must be served by the back end, not just be well formed.
        assertEquals(200, connection.getResponseCode());
        assertArrayEquals(taken, connection.getInputStream().readAllBytes());
    }

    @Test
    public void aCameraThatReturnsNeitherPhotoNorUriGetsAToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UploadController<UserGeneratedContentPreviewResponse> controller = new UploadController<UserGeneratedContentPreviewResponse>(
                activity, UploadController.ImageType.UGC, UserGeneratedContentPreviewResponse.class, BeldetroApplication.get(Bus.class));
        Button picker = new Button(activity);
        controller.initViews(picker, new ProgressBar(activity));
        // The click puts the controller in the state it has when the camera answers.
        picker.performClick();

        // The camera answers OK with an intent that has no data Uri and wrote no file.
        controller.onActivityResult(700, Activity.RESULT_OK, new Intent());
        // The toast text is read from resources so the check does not depend on the locale.
        assertEquals(activity.getString(R.string.ugc_cant_get_image_from_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsStillFound() throws Exception {
        Bus bus = BeldetroApplication.get(Bus.class);
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        Button picker = new Button(before);
        new UploadController<UserGeneratedContentPreviewResponse>(before, UploadController.ImageType.UGC,
                UserGeneratedContentPreviewResponse.class, bus).initViews(picker, new ProgressBar(before));
        // Clicked on the first controller, which is then dropped; only the temporary photo path
        // carries over to the next one.
        picker.performClick();

        // While the camera runs the screen is destroyed; the result reaches the new screen's controller.
        Activity after = Robolectric.buildActivity(Activity.class).setup().get();
        UploadController<UserGeneratedContentPreviewResponse> controller = new UploadController<UserGeneratedContentPreviewResponse>(
                after, UploadController.ImageType.UGC, UserGeneratedContentPreviewResponse.class, bus);
        // This controller is never clicked, so finding the photo cannot rest on state a click set
        // on this instance.
        controller.initViews(new Button(after), new ProgressBar(after));
        final UserGeneratedContentPreviewResponse[] uploaded = new UserGeneratedContentPreviewResponse[1];
        controller.setOnUploadCompleteListener((response, rawJson) -> uploaded[0] = response);
        File photo = ImageUploader.getTmpImagePath();
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A null intent again, so the photo can only be found through the shared temporary path.
        controller.onActivityResult(700, Activity.RESULT_OK, null);
        bus.post(new UserStatusChangedEvent(CurrentUserManager.UserStatus.CONNECTED));
        assertTrue(AppDriver.waitFor(() -> uploaded[0] != null, 10000));
    }
}
