/*
 * Shows a single paired device: an enable checkbox, a forget button, and one row for each pairing
 * field. onStart resolves the device from the intent id every time the screen becomes visible and
 * finishes if the id is unknown. Otherwise it refreshes the title and checkbox and rebuilds the
 * field rows. Checking the box makes the device preferred and starts it. Unchecking stops it and
 * may clear the preferred device. Forget deletes the stored pairing and closes the screen.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 * Allows viewing the pairing data for the current device.
 */
public class SettingsRemoteDeviceActivity extends ZeeActivityBase {
    public static final String DEVICEID_INTENT_KEY = "deviceid";

    private CheckBox chkEnabled;
    private LinearLayout list;
    private RemoteControllableDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_remotecontrol_device);
        list = (LinearLayout)findViewById(R.id.settings_remotecontrol_device_fields);
        chkEnabled = (CheckBox)findViewById(R.id.settings_remotecontrol_device_enabledchk);
        // Fires for setChecked calls in onStart as well as for taps, whenever the checked state
        // actually changes. So refreshing the box can start or stop the device.
        chkEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                if (enabled) {
                    device.setPreferredDevice();
                    device.start();
                } else {
                    // The preferred device is cleared only when the device still reports being
                    // enabled.
                    if (SettingsRemoteDeviceActivity.this.device.isEnabled())
                        BeldetroApplication.get(AppPreferences.class).setRemotePreferredDevice(null);
                    device.stop();
                }
            }
        });

        Button btnForget = (Button)findViewById(R.id.settings_remotecontrol_device_forget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // device is null until onStart resolves it.
                if (SettingsRemoteDeviceActivity.this.device != null) {
                    // Removes the pairing by the device's unique id, then leaves the screen.
                    BeldetroApplication.get(AppPreferences.class).removePairingForDevice(device.getUniqueIdentifier());
                    finish();
                }
            }
        });

        TypefaceUtil.setRobotoMedium(((TextView)findViewById(R.id.settings_remotecontrol_device_pairing)));
        TypefaceUtil.setRobotoMedium(((TextView)findViewById(R.id.settings_remotecontrol_device_settings)));
        TypefaceUtil.setRobotoMedium(((TextView)findViewById(R.id.settings_remotecontrol_device_enabled)));
        TypefaceUtil.setRobotoMedium(btnForget);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String deviceId = getIntent().getStringExtra(DEVICEID_INTENT_KEY);
        // Looked up on every start, so a device that was forgotten or removed closes this screen
        // when the user returns to it.
        device = remoteControlManager.getDevice(deviceId);
        if (device == null)
            finish();
        else {
            actionBar.setTitle(device.getFriendlyName());
            chkEnabled.setChecked(device.isEnabled());
            // Cleared before re-adding so that each return to the screen does not duplicate the
            // field rows.
            list.removeAllViews();

            // The cast requires the looked-up device to implement PairableDevice.
            PairableDevice.PairingField[] fields = ((PairableDevice) device).getPairingFields();
            for (PairableDevice.PairingField field : fields) {
                addField(field);
            }
        }
    }

    private void addField(PairableDevice.PairingField field) {
        String title = field.getTitle();
        // Each value is read from the device using the field it belongs to.
        String value = ((PairableDevice)device).getPairingValue(field);

        View view = View.inflate(this, R.layout.settings_remotecontrol_device_field, null);
        TextView titleView = (TextView)view.findViewById(R.id.settings_remotecontrol_device_field_name);
        TextView valueView = (TextView)view.findViewById(R.id.settings_remotecontrol_device_field_value);

        titleView.setText(title);
        // A null value is shown as an empty string, so the row still appears with its title.
        valueView.setText(value == null ? "" : value);

        TypefaceUtil.setRobotoMedium(titleView);
        TypefaceUtil.setRobotoRegular(valueView);
        list.addView(view);
    }
}
