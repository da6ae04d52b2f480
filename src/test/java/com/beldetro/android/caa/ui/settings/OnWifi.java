/*
 * Helper for tests that makes a connected Wi-Fi network the device's active network, through
 * Robolectric's shadow of the ConnectivityManager.
 */
package com.beldetro.android.caa.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldetro.android.caa.BeldetroApplication;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Puts the device on Wi-Fi: the requests name the connection type, which Robolectric's default network lacks. */
public final class OnWifi {

    /**
     * Static helper only, so it is never instantiated.
     */
    private OnWifi() {
    }

    public static void connect() {
        ConnectivityManager connectivity = (ConnectivityManager) BeldetroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // NetworkInfo.getTypeName returns the private mTypeName field, so that field is written by
        // reflection to give the type name WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // From here on, getActiveNetworkInfo on the app's ConnectivityManager returns this Wi-Fi
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }
}
