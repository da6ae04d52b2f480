package images;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The app's image loader: Volley's ImageLoader on the app's request queue, so downloaded images
 * are kept in the queue's disk cache as their HTTP caching allows, with the decoded bitmaps kept
 * in memory as well (an eighth of the app's heap at most, least recently used dropped first).
 * Must be used on the main thread.
 */
public class ZeeImageLoader {

    private static ZeeImageLoader sInstance;

    /**
     * Told about one image: onResponse(container, true) at once when the bitmap is in memory;
     * otherwise onCacheMiss() at once, then onResponse(container, false) or onErrorResponse when
     * the download ends.
     */
    public interface ZeeImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer container, boolean isImmediate);

        void onCacheMiss();
    }

    /** One image being (or already) loaded. */
    public static class ImageContainer {
        private final ImageLoader.ImageContainer mContainer;

        ImageContainer(ImageLoader.ImageContainer container) {
            mContainer = container;
        }

        /** Null until the bitmap is there. */
        public Bitmap getBitmap() {
            return mContainer.getBitmap();
        }

        public String getRequestUrl() {
            return mContainer.getRequestUrl();
        }

        /** No listener is told about this image any more; the download stops if nobody else waits for it. */
        public void cancelRequest() {
            mContainer.cancelRequest();
        }
    }

    private static class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapMemoryCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    private final ImageLoader mImageLoader;
    private final BitmapMemoryCache mMemoryCache;

    ZeeImageLoader(RequestQueue requestQueue) {
        mMemoryCache = new BitmapMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        mImageLoader = new ImageLoader(requestQueue, mMemoryCache);
    }

    public static synchronized ZeeImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ZeeImageLoader(BeldetroApplication.get(VolleyRequestQueue.class));
        }
        return sInstance;
    }

    public ImageContainer get(String url, final ZeeImageListener listener) {
        final ImageContainer[] container = new ImageContainer[1];
        ImageLoader.ImageContainer volleyContainer = mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && response.getBitmap() == null) {
                    listener.onCacheMiss();
                } else {
                    listener.onResponse(container[0] != null ? container[0] : new ImageContainer(response), isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        container[0] = new ImageContainer(volleyContainer);
        return container[0];
    }

    /** Drops the bitmaps kept in memory (the request queue's disk cache is cleared on its own). */
    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
