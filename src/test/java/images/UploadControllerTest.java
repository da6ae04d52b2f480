package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ProgressBar;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContentPreviewResponse;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.comms.ImageUploader;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import epg.GuideFixture;

/** Job 10: a photo taken for a post is uploaded once the user is connected, and the back end keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadControllerTest {

    @Test
    public void aPhotoFromTheCameraReachesTheBackEnd() throws Exception {
        GuideFixture.useWifi();
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bus bus = BeldetroApplication.get(Bus.class);
        UploadController<UserGeneratedContentPreviewResponse> controller = new UploadController<UserGeneratedContentPreviewResponse>(
                activity, UploadController.ImageType.UGC, UserGeneratedContentPreviewResponse.class, bus);
        final Button picker = new Button(activity);
        controller.initViews(picker, new ProgressBar(activity));
        final UserGeneratedContentPreviewResponse[] uploaded = new UserGeneratedContentPreviewResponse[1];
        controller.setOnUploadCompleteListener((response, rawJson) -> uploaded[0] = response);

        picker.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The camera writes its photo to the file the chooser was given.
        File photo = ImageUploader.getTmpImagePath();
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        controller.onActivityResult(700, Activity.RESULT_OK, null);
        // Nothing is sent until the user is connected.
        AppDriver.settle(300);
        assertTrue(uploaded[0] == null && picker.isEnabled());

        bus.post(new UserStatusChangedEvent(CurrentUserManager.UserStatus.CONNECTED));
        assertTrue(AppDriver.waitFor(() -> uploaded[0] != null, 10000));
        assertTrue(picker.isEnabled());
        String uri = uploaded[0].getUGC().getImage().getUri();
        assertNotNull(uri);
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentLength() > 0);
    }
}
