// Stand-in for Google Play Services' GCM client (not served): a plain stand-in that lets the app's
// push registration run. register() hands out a registration id for this install and sender, kept
// in the app's preferences so that later calls give the same id; no message ever arrives.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm-stand-in";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Registers the app for the given senders and returns its registration id. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = "id:" + String.join(",", senderIds);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = "gcm:" + UUID.randomUUID();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
