/*
 * Shows the pre-pairing instructions for one device and then opens the pairing screen for that
 * same device. The device id comes from the launching intent. onStart looks the device up again
 * each time the screen becomes visible and closes the screen if the id no longer resolves.
 * onCreate sets up the layout, fonts and the continue button. The button's handler reads the
 * device that onStart stored.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 * Displays instructions to the user about pairing with the current device.
 */
public class RemoteDevicePrePairingActivity extends ZeeActivityBase {
    /**
     * The same key is used to read the id from the incoming intent and to pass it on to
     * RemoteDevicePairingActivity.
     */
    public static final String DEVICEID_INTENT_KEY = "deviceid";

    private RemoteControllableDevice device;
    private RemoteControlManager remoteControlManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
        setContentView(R.layout.settings_remotecontrol_prepairing);

        TypefaceUtil.setRobotoRegular(((TextView)findViewById(R.id.settings_remotecontrol_prepairing)));

        Button btnContinue = (Button)findViewById(R.id.settings_remotecontrol_prepairing_continue);
        TypefaceUtil.setRobotoMedium(btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RemoteDevicePrePairingActivity.this, RemoteDevicePairingActivity.class);
                // device is set in onStart, which runs before the button can be tapped.
                intent.putExtra(DEVICEID_INTENT_KEY, device.getUniqueIdentifier());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        String deviceId = getIntent().getStringExtra(DEVICEID_INTENT_KEY);
        // Repeated on every start, so a device that has been removed in the meantime makes the
        // screen finish instead of showing stale data.
        device = remoteControlManager.getDevice(deviceId);
        if (device == null)
            finish();
        else {
            // The cast on the next line requires the looked-up device to implement PairableDevice.
            actionBar.setTitle(device.getFriendlyName());
            ((TextView)findViewById(R.id.settings_remotecontrol_prepairing)).setText(((PairableDevice)device).getPrePairingInstructions());
        }
    }
}
