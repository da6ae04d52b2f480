/*
 * Sets the remote-control settings title, then inflates the screen's layout. It adds no other
 * behavior of its own.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class SettingsRemoteControlActivity extends ZeeActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_remotecontrol);
        setContentView(R.layout.settings_remotecontrol_activity);
    }
}
