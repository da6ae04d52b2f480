/*
 * A settings list row for one device, showing its name and, optionally, an enable checkbox. Only
 * the (Context, boolean) constructor runs init. setDevice needs init to have run, because it uses
 * the views that init looks up. When the box is toggled, the device becomes the preferred one and
 * is started, or the preferred device is cleared and the device is stopped. Manager listeners are
 * then told to reload.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;

/**
 * Shows the settings for a single device.
 */
public class RemoteDeviceView extends LinearLayout {

    private TextView txtDeviceName;
    private CheckBox chkEnabled;
    /**
     * Fixed at construction. When it is false, no click listeners are attached and the box stays
     * hidden.
     */
    private boolean checkboxVisible;
    private RemoteControlManager remoteControlManager;
    private RemoteControllableDevice device;

    public RemoteDeviceView(Context context, boolean checkboxVisible) {
        super(context);
        this.checkboxVisible = checkboxVisible;
        init();
    }

    public RemoteDeviceView(Context context) {
        super(context);
    }

    public RemoteDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        inflate(getContext(), R.layout.settings_remote_list_item, this);
        this.remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
        this.txtDeviceName = (TextView)findViewById(R.id.settings_remotecontrol_listitem_tvname);
        this.chkEnabled = (CheckBox)findViewById(R.id.settings_remotecontrol_listitem_checkbox);
        if (checkboxVisible) {
            chkEnabled.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean enabled = chkEnabled.isChecked();

                    // device is null until setDevice is called, so a tap before then has no
                    // effect.
                    if (device != null) {
                        if (enabled) {
                            device.setPreferredDevice();
                        } else {
                            // Passing null clears the stored preferred device, whichever device it
                            // was.
                            BeldetroApplication.get(AppPreferences.class).setRemotePreferredDevice(null);
                        }
                        if (enabled) {
                            device.start();
                        } else {
                            device.stop();
                        }

                        // Lets other views that listen to the manager refresh after this change.
                        remoteControlManager.notifyLoadListeners();
                    }
                }
            });

            // A tap anywhere on the row goes through performClick while the box is enabled and
            // shown, so the checkbox listener above runs as if the box itself was tapped.
            findViewById(R.id.settings_remotecontrol_listitem).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkEnabled.isEnabled() && chkEnabled.getVisibility() == View.VISIBLE) {
                        chkEnabled.performClick();
                    }
                }
            });

            chkEnabled.setVisibility(View.VISIBLE);
        } else {
            chkEnabled.setVisibility(View.GONE);
        }
    }

    public void setDevice(RemoteControllableDevice device) {
        this.device = device;

        // This one flag controls both whether the name appears enabled and whether the checkbox
        // can be used.
        boolean enabled = device.isControllable();
        // Example: a device that supports recording but not channel change, with the name "Den",
        // shows as "Den (Record only)".
        String displayName = device.isRecordSupported() && !device.isChannelChangeSupported() ? String.format("%s (Record only)", device.getFriendlyName()) : device.getFriendlyName();
        this.txtDeviceName.setText(displayName);
        this.txtDeviceName.setEnabled(enabled);

        if (checkboxVisible) {
            // A device that is not controllable always shows unchecked, even if it reports being
            // enabled.
            this.chkEnabled.setChecked(enabled && device.isEnabled());
            this.chkEnabled.setEnabled(enabled);

            // Devices that need pairing hide the box, overriding the VISIBLE set in init.
            if (device.requiresPairing())
                chkEnabled.setVisibility(GONE);
            else
                chkEnabled.setVisibility(VISIBLE);
        }
    }
}
