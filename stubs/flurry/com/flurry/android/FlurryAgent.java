// Stand-in for the Flurry Analytics SDK (not served): only the members the app calls. It keeps the
// open sessions in memory; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

    private static final List<Context> sSessions = new ArrayList<Context>();
    private static boolean sCaptureUncaughtExceptions = true;
    private static String sApiKey;

    private FlurryAgent() {
    }

    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        sCaptureUncaughtExceptions = capture;
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Null context");
        }
        sApiKey = apiKey;
        sSessions.add(context);
    }

    /** Ends the session opened for this context; a context with none open is ignored. */
    public static synchronized void onEndSession(Context context) {
        sSessions.remove(context);
    }

    public static synchronized boolean isSessionActive() {
        return !sSessions.isEmpty();
    }
}
