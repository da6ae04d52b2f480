// Stand-in for the Swrve SDK (not served): only the members the app calls.
package com.swrve.sdk;

public final class SwrveInstance {

    private static Swrve sInstance;

    private SwrveInstance() {
    }

    public static synchronized Swrve getInstance() {
        if (sInstance == null) {
            sInstance = new Swrve();
        }
        return sInstance;
    }
}
