package com.beldetro.android.caa.stickers.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldetro.android.caa.AppModule;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

/**
 * Disk cache of the stickers: the stickers request queue keeps its responses in it and the stickers
 * image loader its decoded bitmaps, both in the "cacheStickers" folder of the app's cache dir.
 */
@Singleton
public class StickersVolleyDiskImageCache extends DiskBasedCache implements ImageLoader.ImageCache {

    public static final String STICKERS_CACHE_FOLDER_NAME = "cacheStickers";

    @Inject
    public StickersVolleyDiskImageCache(@AppModule.ForApplication Context context) {
        super(new File(context.getCacheDir(), STICKERS_CACHE_FOLDER_NAME));
    }

    private boolean mInitialized;

    @Override
    public synchronized void initialize() {
        super.initialize();
        mInitialized = true;
    }

    /**
     * The image loader's cache is read before any queue has started, so the folder is scanned on
     * the first read.
     */
    @Override
    public Bitmap getBitmap(String url) {
        if (!mInitialized) {
            initialize();
        }
        Cache.Entry entry = get(url);
        if (entry == null || entry.data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Cache.Entry entry = new Cache.Entry();
        entry.data = out.toByteArray();
        entry.serverDate = System.currentTimeMillis();
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        put(url, entry);
    }
}
