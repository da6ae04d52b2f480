package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (not served): the install-attribution call the app makes when a
 * screen opens. It is analytics for Facebook's ad tracking, so the stand-in publishes nothing.
 */
public final class Settings {

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
        // Nothing to publish to: install attribution is Facebook's own analytics.
    }
}
