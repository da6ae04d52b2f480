/*
 * A callback the gateway runs to drop one network's local session during a disconnect.
 */
package com.beldetro.android.caa.authentication;

import com.beldetro.android.caa.authentication.callbacks.OnLogoutCallback;

interface ExternalNetworkLogoutTask {

    void disconnect(OnLogoutCallback callback);
}
