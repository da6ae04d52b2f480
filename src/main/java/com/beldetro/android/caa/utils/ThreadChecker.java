package com.beldetro.android.caa.utils;

import android.os.Looper;

/**
 * Guards for code that must run on a given thread.
 */
public class ThreadChecker {

    private ThreadChecker() {
    }

    /** Throws IllegalStateException when called off the main (UI) thread. */
    public static void assertIsOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread, not on " + Thread.currentThread().getName());
        }
    }
}
