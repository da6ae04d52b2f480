/*
 * Wraps Volley's ImageLoader and keeps its own reference to the request queue, so callers can
 * start and stop the queue that serves sticker image loads.
 */
package com.beldetro.android.caa.stickers.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * The image cache passed in goes to the ImageLoader superclass.
 */
public class StickersVolleyImageLoader extends ImageLoader {

    private static final String LOG_TAG = StickersVolleyImageLoader.class.getSimpleName();
    private final RequestQueue mQueue;
    private final ImageCache mImageCache;


    public StickersVolleyImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        mQueue = queue;
        mImageCache = imageCache;
    }

    public void startQueue() {
        mQueue.start();
    }

    public void stopQueue() {
        mQueue.stop();
    }

}
