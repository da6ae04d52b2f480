/*
 * Singleton Volley request queue for stickers, built on the disk image cache that the
 * application's object graph provides. It keeps a running flag so callers can ask whether the
 * queue has been started.
 */
package com.beldetro.android.caa.stickers.volley;

import android.content.Context;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

@Singleton
public class StickersVolleyRequestQueue extends RequestQueue {
    private static final String LOG_TAG = StickersVolleyRequestQueue.class.getSimpleName();
    private boolean mIsRunning = false;

    @Inject
    public StickersVolleyRequestQueue(@AppModule.ForApplication Context context, Network network) {
        // The cache comes from the application graph rather than from a constructor parameter.
        super(BeldetroApplication.get(StickersVolleyDiskImageCache.class), network);
    }

    @Override
    public void start(){
        super.start();
        // The flag is set only after super.start returns.
        mIsRunning = true;
    }

    @Override
    public void stop(){
        // The flag is cleared before the queue stops.
        mIsRunning = false;
        super.stop();
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
