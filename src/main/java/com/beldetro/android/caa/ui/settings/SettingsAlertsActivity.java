/*
 * Shows the alerts settings screen by setting the action bar title and inflating the alerts
 * layout, with no other behaviour of its own.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class SettingsAlertsActivity extends ZeeActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.settings_alerts);
        setContentView(R.layout.settings_alerts_activity);
    }

}
