package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play Services (not served): a client that connects to a Play Services API
 * and reports the outcome to its callbacks.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
