/*
 * A single test loads a templated image from the local back end into a view laid out at 120 by 80,
 * and the bitmap must have exactly that size. The disk cache must then hold a non-empty PNG entry
 * for the filled URL. A second view of the same size must show a plain BitmapDrawable at once,
 * with the same pixels as the first.
 */
package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.toolbox.DiskBasedCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Image loading: a view fills its image template with its own size and loads it through
 * Volley; the answer is kept in the request queue's disk cache and the bitmap in memory, so the next
 * view with that image shows it at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZeeNetworkImageViewTest {

    private static Bitmap bitmapOf(ZeeNetworkImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // While fading in, layer 1 of the transition is the loaded image.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * layout() gives the view a real size without a parent or a measure pass; that size fills the
     * URL template.
     */
    private static ZeeNetworkImageView sizedView(int width, int height) {
        ZeeNetworkImageView view = new ZeeNetworkImageView(BeldetroApplication.getInstance());
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void loadsTheSizedImageKeepsItOnDiskAndShowsItAgainAtOnce() throws Exception {
        // Started inside the test rather than in a class-level setup.
        BackendServer.start();
        String template = "http://127.0.0.1:" + BackendServer.PORT + "/epgImages/{width}x{height}/shows/102.png";

        final ZeeNetworkImageView first = sizedView(120, 80);
        first.setImageUrl(template);
        assertTrue(AppDriver.waitFor(() -> bitmapOf(first) != null, 10000));
        assertEquals(120, bitmapOf(first).getWidth());
        assertEquals(80, bitmapOf(first).getHeight());

        // The cache key uses the filled URL, so the template is filled the way the view filled it,
        // here 120x80.
        String url = template.replace("{width}x{height}", "120x80");
        DiskBasedCache.CacheHeader cached = null;
        for (DiskBasedCache.CacheHeader header : BeldetroApplication.get(VolleyRequestQueue.class).getCacheEntries().values()) {
            // endsWith rather than equals, so a key with anything before the URL still matches.
            if (header.key.endsWith(url)) {
                cached = header;
            }
        }
        assertNotNull(cached);
        assertTrue(cached.size > 0);
        // The stored headers must show a PNG content type; the message prints them on failure.
        assertTrue(cached.responseHeaders.toString(), cached.responseHeaders.containsValue("image/png"));

        ZeeNetworkImageView second = sizedView(120, 80);
        second.setImageUrl(template);
        // No TransitionDrawable here: a bitmap already in memory is set directly, with no fade and
        // before setImageUrl returns, so no wait is needed.
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        // sameAs compares size, configuration and pixels.
        assertTrue(bitmapOf(second).sameAs(bitmapOf(first)));
    }
}
