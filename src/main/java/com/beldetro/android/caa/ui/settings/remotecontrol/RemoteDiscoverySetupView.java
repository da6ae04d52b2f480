/*
 * Contract for a discovery setup view that reports completion through a callback and gives a
 * page-view path.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

public interface RemoteDiscoverySetupView {
    public static interface RemoteDiscoverySetupViewCallback {
        void onComplete();
    }

    void setCallback(RemoteDiscoverySetupViewCallback callback);

    public String getPageViewPath();
}
