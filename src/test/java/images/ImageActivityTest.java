package images;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** Job 10: the full-screen viewer loads the image it is given from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void showsTheImageItIsGiven() throws Exception {
        BackendServer.start();
        String url = "http://127.0.0.1:" + BackendServer.PORT + "/epgImages/{width}x{height}/shows/101.png";
        final ImageActivity activity = AppDriver.start(ImageActivity.class,
                new ImageActivity.IntentBuilder(BeldetroApplication.getInstance(), url).getIntent());
        final ZoomableZeeNetworkImageView image = (ZoomableZeeNetworkImageView) activity.findViewById(R.id.image_activity_image);
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1, 10000));
        assertTrue(activity.getTitle().toString(), activity.getString(R.string.image).contentEquals(activity.getTitle()));
    }
}
