/*
 * Opens the full-screen image screen with a templated URL served by the local back end. It checks
 * that a bitmap ends up in the zoomable view and that the screen is titled with the image string
 * resource. Native graphics mode lets real bitmaps be decoded.
 */
package images;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The full-screen viewer loads the image it is given from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    /** The loaded bitmap, also while it fades in over the placeholder. */
    private static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A fade-in shows as a TransitionDrawable whose layer 1 is the incoming image and layer 0
        // the placeholder.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Null while only a placeholder or nothing is set, which is what the poll below waits
        // past.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void showsTheImageItIsGiven() throws Exception {
        // {width} and {height} are left unfilled for the view to replace with its own size.
        String url = "http://127.0.0.1:" + BackendServer.PORT + "/epgImages/{width}x{height}/shows/101.png";
        final ImageActivity activity = AppDriver.start(ImageActivity.class,
                new ImageActivity.IntentBuilder(BeldetroApplication.getInstance(), url).getIntent());
        final ZoomableZeeNetworkImageView image = (ZoomableZeeNetworkImageView) activity.findViewById(R.id.image_activity_image);
        assertTrue(AppDriver.waitFor(() -> bitmapOf(image) != null, 10000));
        // The expected title is read from resources, so the check holds in any locale.
        assertTrue(activity.getTitle().toString(), activity.getString(R.string.image).contentEquals(activity.getTitle()));
    }
}
