/*
 * Application-wide Volley queue backed by a disk cache in the app's cache directory, with a flag
 * that records whether start or stop ran last. It adds helpers that stop the queue while the app
 * is paused and that invalidate, remove, list or clear cached entries. OkHttpStack is a Volley
 * HTTP stack that opens connections through OkHttp over default TLS, with platform response
 * caching turned off so that only Volley's cache stores responses.
 */
package com.beldetro.android.caa.utils.comms;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

@Singleton
public class VolleyRequestQueue extends RequestQueue {
    private static final String VOLLEY_CACHE_FOLDER_NAME = "dataCache";
    /**
     * Set after super.start() and cleared before super.stop(), so it already reads false while the
     * queue is shutting down.
     */
    private boolean mIsRunning = false;

    @Inject
    public VolleyRequestQueue(@AppModule.ForApplication Context context, Network network) {
        // Cached entries live under cacheDir/dataCache, a directory the system may clear when
        // storage runs low.
        super(new DiskBasedCache(new File(context.getCacheDir(), VOLLEY_CACHE_FOLDER_NAME)), network);
    }

    @Override
    public void start() {
        super.start();
        mIsRunning = true;
    }

    @Override
    public void stop() {
        mIsRunning = false;
        super.stop();
    }

    /**
     * Stops the queue only when the application reports that it is paused; otherwise the queue
     * keeps running.
     */
    public void stopIfAppPaused() {
        if (BeldetroApplication.getInstance().isAppPaused()) {
            stop();
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * fullExpire false marks the entry as only soft-expired, so Volley may still serve it while
     * fetching a fresh copy; removeCache deletes the entry outright.
     */
    public void invalidateCache(String url) {
        getCache().invalidate(url, false);
    }

    public void removeCache(String url) {
        getCache().remove(url);
    }

    public void clearCache() {
        getCache().clear();
    }

    public Map<String, DiskBasedCache.CacheHeader> getCacheEntries() {
        // The cast holds because the constructor always supplies a DiskBasedCache.
        DiskBasedCache cache = (DiskBasedCache) getCache();
        return cache.getEntries();
    }

    //NoResponseCache helps disabling caching responses on the os level, in favour of volley managed caching
    private static class NoResponseCache extends ResponseCache {
        /**
         * Returning null from both methods means no stored response is ever offered and nothing is
         * ever written.
         */
        @Override
        public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
            return null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection conn) throws IOException {
            return null;
        }
    }

    public static class OkHttpStack extends HurlStack {
        private final OkHttpClient client = new OkHttpClient();

        public OkHttpStack() {
            this.client.setResponseCache(new NoResponseCache());

            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
            } catch (GeneralSecurityException e) {
                throw new AssertionError(); // The system has no TLS. Just give up.
            }
            this.client.setSslSocketFactory(sslContext.getSocketFactory());
        }

        @Override protected HttpURLConnection createConnection(URL url) throws IOException {
            // OkHttp opens the HttpURLConnection, and HurlStack still sends the request and reads
            // the response through it.
            return client.open(url);
        }
    }
}
